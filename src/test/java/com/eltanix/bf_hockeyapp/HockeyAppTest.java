/*
 * Checks the crash-reporting wrapper under Robolectric. Taking the instance with an app id, then
 * launching, installs breakpad natively into the app's files directory. Each resume logs a
 * registration under the HockeyApp tag, and a crash.dmp found there is handed over and deleted. A
 * platform crash is queued rather than thrown at once, so it only surfaces when the main looper is
 * idled.
 */
package com.eltanix.bf_hockeyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltanix.testing.GameTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import gamestub.NativeCalls;

public class HockeyAppTest extends GameTestBase
{
	@Test
	public void breakpadIsInstalledTheAppRegisteredOnResumeDumpsHandedOverAndACrashThrown() throws Exception
	{
		HockeyApp.getInstance("hockey-1");
		launch();
		String filesPath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		// The native install receives the absolute files directory path, the same place where a
		// dump is expected to be found later.
		assertEquals("[native HockeyApp.nativeInstallBreakpad(\"" + filesPath + "\")]", NativeCalls.named("nativeInstallBreakpad").toString());

		File dump = new File(filesPath, "crash.dmp");
		FileOutputStream out = new FileOutputStream(dump);
		out.write(new byte[16]);
		out.close();
		activity.pause().resume();
		assertFalse(dump.exists());
		// Two registrations are expected, one from launch and one from the pause/resume above. The
		// dump, written after launch, is handed over once with its 16-byte size.
		assertEquals("[registered hockey-1, registered hockey-1, dump crash.dmp (16 bytes) handed over for hockey-1]", logs().toString());

		HockeyApp.platformCrash();
		try
		{
			// Idling the main looper runs the queued crash, and fail() catches the case where it
			// never throws.
			shadowOf(Looper.getMainLooper()).idle();
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("HockeyApp Platform Crash", e.getMessage());
		}
	}

	private static List<String> logs()
	{
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HockeyApp"))
			logs.add(item.msg);
		return logs;
	}
}
