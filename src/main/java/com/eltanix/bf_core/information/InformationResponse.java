/*
 * Builds "information" PlatformErrors whose message is looked up in a table by status code.
 */
package com.eltanix.bf_core.information;

import com.eltanix.bf_core.error.PlatformError;

public class InformationResponse
{
	private static final String m_domain = "information";

	public static final int REQUEST_IN_FLIGHT = 0;
	public static final int PLAY_SERVICES_UNAVAILABLE = 1;
	public static final int ADVERTISING_ID_FAILED = 2;

	/**
	 * Indexed by the status constants 0 to 2.
	 */
	private static final String[] m_messages = "A request is in flight/Google Play services unavailable/Advertising id lookup failed".split("/");

	public static PlatformError createError(int status)
	{
		// The status must lie in 0 to 2, because any other value throws
		// ArrayIndexOutOfBoundsException at the lookup.
		return new PlatformError(m_domain, m_messages[status], status);
	}

	public static PlatformError createError(int status, String message)
	{
		// Adds the detail after " - ", so status 1 with "timeout" reads "Google Play services
		// unavailable - timeout".
		return new PlatformError(m_domain, m_messages[status] + " - " + message, status);
	}
}
