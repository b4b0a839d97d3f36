// Stand-in for HockeyApp's Constants: where crash files of this app are kept, taken from a context.
package net.hockeyapp.android;

import android.content.Context;

public class Constants
{
	public static String FILES_PATH = null;

	public static void loadFromContext(Context context)
	{
		if (context != null)
			FILES_PATH = context.getFilesDir().getAbsolutePath();
	}
}
