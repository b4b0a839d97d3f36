// Stand-in for HockeyApp's NativeCrashManager: the native crash dumps (*.dmp) found under
// Constants.FILES_PATH are handed over: each is logged under the tag "HockeyApp" and removed, as
// after an upload. There is no crash-report server here.
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

import java.io.File;

public class NativeCrashManager
{
	public static void handleDumpFiles(Activity activity, String identifier)
	{
		File[] files = Constants.FILES_PATH == null ? null : new File(Constants.FILES_PATH).listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isFile() && file.getName().endsWith(".dmp"))
			{
				Log.i("HockeyApp", "dump " + file.getName() + " (" + file.length() + " bytes) handed over for " + identifier);
				file.delete();
			}
		}
	}
}
