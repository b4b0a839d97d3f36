// Part of the host stand-in: what the Android device does around the game, on Robolectric. The
// start (GameStart) and the tests launch the activity and let time pass through it.
package gamestub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.eltanix.android.dragonvale2.BFUnityActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class Device
{
	private static final Map<Integer, String> s_statusBar = new TreeMap<Integer, String>();
	private static Context s_statusBarOf = null;

	/** Creates, starts and resumes the main activity; due alarms fire from then on as time passes. */
	public static ActivityController<BFUnityActivity> launch()
	{
		ShadowAlarmManager.setAutoSchedule(true);
		PlayStore.install(RuntimeEnvironment.getApplication()); // the Play Store's billing service
		ActivityController<BFUnityActivity> controller = Robolectric.buildActivity(BFUnityActivity.class).setup();
		settle();
		return controller;
	}

	/**
	 * Lets work on other threads finish and runs what they and the main thread posted, and the
	 * services that were started; prints what the status bar shows.
	 */
	public static void settle()
	{
		long quietSince = System.nanoTime();
		int calls = NativeCalls.all().size();
		while (System.nanoTime() - quietSince < 150000000L)
		{
			boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			ran |= runStartedServices();
			showStatusBar();
			if (ran || NativeCalls.all().size() != calls)
			{
				calls = NativeCalls.all().size();
				quietSince = System.nanoTime();
			}
			sleep(10);
		}
	}

	/** Moves the clock on; posted work and alarms that fall due meanwhile run at their time. */
	public static void passTime(long milliseconds)
	{
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
		settle();
	}

	/**
	 * Runs each service started so far as the system would: created, handed its intent, and given
	 * time (up to 10 s) to stop itself, as an IntentService does when its work is done.
	 */
	private static boolean runStartedServices()
	{
		boolean ran = false;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
		{
			ComponentName component = intent.getComponent();
			ResolveInfo resolved = component == null ? RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) : null;
			if (resolved != null)
				component = new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
			// Other apps' services (the Play Store's billing service) are bound, not run here.
			if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				continue;
			ServiceController<? extends Service> service;
			try
			{
				service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException("no service " + component, e);
			}
			service.create().startCommand(0, 1);
			for (int i = 0; i < 2000 && !shadowOf(service.get()).isStoppedBySelf(); i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				sleep(5);
			}
			service.destroy();
			ran = true;
		}
		return ran;
	}

	/**
	 * Prints what the status bar newly shows, changed or cleared: per notification its id, channel,
	 * title, text and its lines.
	 */
	private static void showStatusBar()
	{
		if (s_statusBarOf != RuntimeEnvironment.getApplication())
		{
			s_statusBarOf = RuntimeEnvironment.getApplication();
			s_statusBar.clear();
		}
		NotificationManager manager = (NotificationManager)s_statusBarOf.getSystemService(Context.NOTIFICATION_SERVICE);
		Map<Integer, String> now = new TreeMap<Integer, String>();
		for (StatusBarNotification shown : manager.getActiveNotifications())
		{
			Bundle extras = shown.getNotification().extras;
			CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			now.put(shown.getId(), shown.getId() + " " + shown.getNotification().getChannelId() + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " - " + extras.getCharSequence(Notification.EXTRA_TEXT) + (lines != null ? " " + Arrays.toString(lines) : ""));
		}
		for (Integer id : s_statusBar.keySet())
			if (!now.containsKey(id))
				System.out.println("status bar: " + id + " cleared");
		for (Map.Entry<Integer, String> shown : now.entrySet())
			if (!shown.getValue().equals(s_statusBar.get(shown.getKey())))
				System.out.println("status bar: " + shown.getValue());
		s_statusBar.clear();
		s_statusBar.putAll(now);
	}

	/** Waits until a native callback whose name ends with the given text has arrived. */
	public static NativeCalls.Call await(String name)
	{
		for (int i = 0; i < 2000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			if (!NativeCalls.named(name).isEmpty())
				return NativeCalls.named(name).get(NativeCalls.named(name).size() - 1);
			sleep(5);
		}
		throw new AssertionError("no native callback " + name);
	}

	/** Hands an intent that carries a URL to the running activity, as the system does. */
	public static void openUrl(ActivityController<BFUnityActivity> controller, String url)
	{
		controller.pause();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		controller.resume();
		settle();
	}

	private static void sleep(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
