/*
 * Builds PlatformError values in one fixed domain from this module's own codes, from a
 * ConnectionResult or from a Status. The int codes are also indexes into m_messages, so the order
 * of the codes must match the order of the messages.
 */
package com.eltanix.bf_google_game;

import com.eltanix.bf_core.error.PlatformError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public class GoogleGameResponse
{
	private static final String m_domain = "google_game";

	public static final int REQUEST_IN_FLIGHT = 0;
	public static final int CANCELED = 1;
	public static final int NOT_LOGGED_IN = 2; // Returned for any request if the client is not connected
	public static final int CONNECTION_SUSPENDED = 3; // Returned for any request if the connection is temporarily suspended
	public static final int UNAVAILABLE = 4;
	public static final int PHOTO_UNAVAILABLE = 5;
	public static final int INTERNAL_ERROR = 6;
	public static final int PLATFORM_ERROR = 7;

	/**
	 * Splitting on '/' gives eight messages at indexes 0 to 7, one for each constant above.
	 * Example: createError(5) uses the sixth message.
	 */
	private static final String[] m_messages = "A request is in flight/User cancelled/Not logged in/Temporary suspension of connection/Unavailable/Photo unavailable/Internal Error/Plattform Error".split("/");

	public static PlatformError createError(int status)
	{
		return new PlatformError(m_domain, m_messages[status], status);
	}

	/**
	 * Appends the detail to the fixed message, with " - " between them.
	 */
	public static PlatformError createError(int status, String message)
	{
		return new PlatformError(m_domain, m_messages[status] + " - " + message, status);
	}

	/**
	 * Maps three connection error codes to this module's codes. Any other code becomes
	 * PLATFORM_ERROR with the numeric code and the result's message.
	 */
	public static PlatformError createError(ConnectionResult result)
	{
		switch (result.getErrorCode())
		{
			case ConnectionResult.API_UNAVAILABLE:
			{
				return createError(GoogleGameResponse.UNAVAILABLE);
			}

			case ConnectionResult.CANCELED:
			{
				return createError(GoogleGameResponse.CANCELED);				
			}

			case ConnectionResult.DEVELOPER_ERROR:
			{
				return createError(GoogleGameResponse.INTERNAL_ERROR, result.getErrorMessage());
			}
			
			default:
			{
				return createError(GoogleGameResponse.PLATFORM_ERROR, Integer.toString(result.getErrorCode()) + " - " + result.getErrorMessage());
			}
		}
	}

	public static PlatformError createError(Status result)
	{
		// Stays null for the accepted codes, so callers can pass the result straight on as "no
		// error".
		PlatformError error = null;

		// Status codes 0, 5 and 3 are not reported as errors.
		int statusCode = result.getStatusCode();
		if ((0 != statusCode) && (5 != statusCode) && (3 != statusCode))
		{
			error = createError(GoogleGameResponse.PLATFORM_ERROR, Integer.toString(statusCode) +  " - " + result.getStatusMessage());
		}
		return error;
	}
}
