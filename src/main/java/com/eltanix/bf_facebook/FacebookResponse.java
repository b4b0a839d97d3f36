/*
 * Maps Facebook result codes to PlatformErrors in the "facebook" domain, with each message taken
 * from a table indexed by the code.
 */
package com.eltanix.bf_facebook;

import com.eltanix.bf_core.error.PlatformError;

public class FacebookResponse
{
	/**
	 * These values double as indexes into the message table, so the order of the codes and the
	 * messages must match.
	 */
	public final static int JavaResult_NotLoggedIn			= 0;
	public final static int JavaResult_PermissionDeclined	= 1;
	public final static int JavaResult_UserCancelled		= 2;
	public final static int JavaResult_RequestInFlight		= 3;
	public final static int JavaResult_NotSupported			= 4;
	public final static int JavaResult_NoNetwork			= 5;
	public final static int JavaResult_InternalError		= 6;
	public final static int JavaResult_PlatformError		= 7;

	/**
	 * Indexed by the JavaResult codes 0..7.
	 */
	private final static String [] m_platformErrorMessages	= ("" +
			"Not Logged In/" +
			"Permission Declined/" +
			"User Cancelled/" +
			"Request In Flight/" +
			"Not Supported/" +
			"No Network/" +
			"Internal Error/" +
			"Platform Error/").split("/");

	/**
	 * A code outside 0 to 7 throws ArrayIndexOutOfBoundsException. split drops the empty string
	 * after the trailing slash, so the table holds exactly eight messages.
	 */
	public static PlatformError createPlatformError(int errorCode)
	{
		return (new PlatformError("facebook", m_platformErrorMessages[errorCode], errorCode));
	}

	/**
	 * Joins with ": ", so code 5 with "timeout" reads "No Network: timeout".
	 */
	public static PlatformError createPlatformError(int errorCode, String detailErrorMessage)
	{
		return (new PlatformError("facebook", m_platformErrorMessages[errorCode] + ": " + detailErrorMessage, errorCode));
	}
}
