// Stand-in for HockeyApp's CrashManager: a registration is recorded in the log under the tag
// "HockeyApp"; there is no crash-report server here.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager
{
	public static void register(Context context, String appIdentifier)
	{
		Constants.loadFromContext(context);
		Log.i("HockeyApp", "registered " + appIdentifier);
	}
}
