// Stand-in for the Swrve SDK's SwrveHelper: its text check.
package com.swrve.sdk;

public class SwrveHelper
{
	public static boolean isNullOrEmpty(String text)
	{
		return text == null || text.isEmpty();
	}
}
