// Stand-in for the Facebook SDK's FacebookRequestError: why the stand-in's Graph could not answer.
package com.facebook;

public final class FacebookRequestError
{
	private final String m_errorMessage;

	public FacebookRequestError(String errorMessage)
	{
		m_errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return m_errorMessage;
	}

	@Override
	public String toString()
	{
		return "FacebookRequestError: " + m_errorMessage;
	}
}
