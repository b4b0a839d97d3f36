/*
 * Maps Swrve result codes to PlatformErrors in the "swrve" domain, with each message taken from a
 * table indexed by the code.
 */
package com.eltanix.bf_swrve;

import com.eltanix.bf_core.error.PlatformError;

public class SwrveResponse 
{
	/**
	 * These values double as indexes into the message table below.
	 */
	public final static int	JavaResult_ResourcesTimedOut		= 0;
	public final static int	JavaResult_SessionAlreadyStarted	= 1;
	public final static int	JavaResult_InvalidUserId			= 2;
	public final static int	JavaResult_UserSwitchFailed			= 3;
	/**
	 * Indexed by the JavaResult codes, so the order must match 0..3.
	 */
	private final static String [] m_platformErrorMessages 	= ("" +
			"Resource Refresh Timed Out/" +
			"Session Already Started/" +
			"Invalid User Id/" +
			"User Switch Failed/").split("/");	
	
	public static PlatformError createPlatformError(int errorCode)
	{
		// A code outside 0..3 throws ArrayIndexOutOfBoundsException.
		return (new PlatformError("swrve", m_platformErrorMessages[errorCode], errorCode));
	}
	
	/**
	 * Joins with ": ", so code 2 with "empty" reads "Invalid User Id: empty". A code out of range
	 * throws, as in the overload above.
	 */
	public static PlatformError createPlatformError(int errorCode, String detailErrorMessage)
	{
		return(new PlatformError("swrve", m_platformErrorMessages[errorCode] + ": " + detailErrorMessage , errorCode));
	}
}
