// Stand-in for Google Play services' ConnectionResult: the outcome of a connection to Play services
// on the device. Only the members that the project's code uses.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int DEVELOPER_ERROR = 10;
	public static final int CANCELED = 13;
	public static final int API_UNAVAILABLE = 16;

	private final int m_errorCode;
	private final String m_errorMessage;

	public ConnectionResult(int errorCode, String errorMessage)
	{
		m_errorCode = errorCode;
		m_errorMessage = errorMessage;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}

	public String getErrorMessage()
	{
		return m_errorMessage;
	}
}
