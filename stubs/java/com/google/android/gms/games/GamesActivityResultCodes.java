// Stand-in for Google Play Games services' result codes of its screens.
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	/** The player signed out on a Play Games screen; the client must connect again. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes()
	{
	}
}
