/*
 * Maps notification result codes to PlatformErrors in the "notification" domain, with each message
 * taken from a table indexed by the code.
 */
package com.eltanix.bf_notification;

import com.eltanix.bf_core.error.PlatformError;

public class NotificationResponse
{
	/**
	 * Success is index 0 and reads "OK", so even code 0 yields an error object when passed in.
	 */
	public final static int JavaResult_Success			= 0;
	public final static int JavaResult_RequestInFlight	= 1;
	public final static int JavaResult_NotAvailable		= 2;
	public final static int JavaResult_InvalidChannel	= 3;
	public final static int JavaResult_InternalError	= 4;
	public final static int JavaResult_PlatformError	= 5;

	/**
	 * Indexed by the JavaResult codes 0..5.
	 */
	private final static String [] m_platformErrorMessages	= ("" +
			"OK/" +
			"Request In Flight/" +
			"Not Available/" +
			"Channel Missing Or Invalid/" +
			"Internal Error/" +
			"Platform Error/").split("/");

	/**
	 * A code outside 0 to 5 throws ArrayIndexOutOfBoundsException at the lookup.
	 */
	public static PlatformError createPlatformError(int errorCode)
	{
		return (new PlatformError("notification", m_platformErrorMessages[errorCode], errorCode));
	}

	/**
	 * Joins with ": ", so code 3 with "no id" reads "Channel Missing Or Invalid: no id".
	 */
	public static PlatformError createPlatformError(int errorCode, String detailErrorMessage)
	{
		return (new PlatformError("notification", m_platformErrorMessages[errorCode] + ": " + detailErrorMessage, errorCode));
	}
}
