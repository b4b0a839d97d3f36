/*
 * Builds PlatformError values in the "iap" domain, either from one of the result codes declared
 * here, whose text comes from a parallel message table, or from a Samsung ErrorVo whose code is
 * mapped onto those result codes.
 */
package com.eltanix.bf_iap.samsung;

import com.eltanix.bf_core.error.PlatformError;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

import java.util.HashMap;
import java.util.Map;

public class IAPResponse 
{
	public final static int	JavaResult_Success 			= 0;
	public final static int	JavaResult_RequestInFlight 	= 1;
	public final static int	JavaResult_NotAvailable		= 2;
	public final static int	JavaResult_ItemDoesNotExist = 3;
	public final static int	JavaResult_UserCancelled	= 4;
	public final static int	JavaResult_ItemAlreadyOwned	= 5;
		
	public final static int JavaResult_InternalError	= 6;
	public final static int JavaResult_PlatformError	= 7;
	/**
	 * Splitting on "/" drops the trailing empty piece, leaving eight messages whose indexes match
	 * result codes 0 through 7.
	 */
	private final static String [] m_platformErrorMessages 	= ("" +
			"OK/" +
			"Request In Flight/" +
			"Not Available/" + 
			"Item Does Not Exist/" +
			"User Cancelled/" +
			"Item Already Owned/" +
			"Internal Error/" +
			"Platform Error/").split("/");	
	
	/**
	 * Filled on the first Samsung conversion; any code not present falls back to
	 * JavaResult_PlatformError.
	 */
	private static Map<Integer, Integer>	m_samsungErrorToPlatformError		= new HashMap<Integer, Integer>();
	
	public static PlatformError createPlatformError(int errorCode)
	{
		// errorCode indexes the message table, so a value outside 0 to 7 throws
		// ArrayIndexOutOfBoundsException.
		return (new PlatformError("iap", m_platformErrorMessages[errorCode], errorCode));
	}
	
	public static PlatformError createPlatformError(int errorCode, String detailErrorMessage)
	{
		// For example, code 4 with detail "x" gives the message "User Cancelled: x".
		return(new PlatformError("iap", m_platformErrorMessages[errorCode] + ": " + detailErrorMessage , errorCode));
	}
	
	public static PlatformError createPlatformErrorFromSamsungError(ErrorVo samsungResponseError)
	{
		if (m_samsungErrorToPlatformError.size() == 0)
		{
			// Initialize error map between Samsung IAP errors and our IAP errors
			m_samsungErrorToPlatformError.put(0, JavaResult_Success);
			m_samsungErrorToPlatformError.put(-1000, JavaResult_RequestInFlight);
			m_samsungErrorToPlatformError.put(-1013, JavaResult_NotAvailable);
			m_samsungErrorToPlatformError.put(-1005, JavaResult_ItemDoesNotExist);
			m_samsungErrorToPlatformError.put(1, JavaResult_UserCancelled);
			m_samsungErrorToPlatformError.put(-1003, JavaResult_ItemAlreadyOwned);
			m_samsungErrorToPlatformError.put(-1007, JavaResult_ItemDoesNotExist);
		}
		
		// The message keeps Samsung's own code and string rather than the table text; only the
		// numeric code is translated.
		String	samsungIAPErrorMessage = "Samsung IAP Error: error code: " + samsungResponseError.getErrorCode() + 
											" | error string: " + samsungResponseError.getErrorString();
		// Both -1005 and -1007 map to JavaResult_ItemDoesNotExist, while an unlisted code such as
		// -1002 becomes JavaResult_PlatformError below.
		Integer	platformPurchaseErrorCode = m_samsungErrorToPlatformError.get(samsungResponseError.getErrorCode());
		if (platformPurchaseErrorCode == null)
			platformPurchaseErrorCode = JavaResult_PlatformError;
		
		return (new PlatformError("iap", samsungIAPErrorMessage, platformPurchaseErrorCode));
	}	
}
