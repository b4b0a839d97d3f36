/*
 * Hands the application and main activity events out to every registered listener, each event in
 * its own loop over a copy-on-write list, so a listener may add or remove listeners from inside a
 * callback. Two flags remember whether the last step was a pause or a stop. Resume uses them to
 * tell a return from a bare pause apart from a return after a stop, and start uses them to
 * announce that the application became active again. The activity is expected to report pause,
 * stop, start and resume in the usual Android order. Of the Android activity lifecycle callbacks,
 * only onActivityDestroyed does any work.
 */
package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the application and main activity events to every registered LifecycleListener. Listeners
 * may be added and removed from any thread, also while an event is being handed out.
 */
public class LifecycleProvider implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Each for loop walks a snapshot of this list, so a listener removed during an event still
	 * gets that event. For example, two listeners that remove themselves in onBackPressed both
	 * hear the first back press and neither hears the second.
	 */
	private final CopyOnWriteArrayList<LifecycleListener> m_listeners = new CopyOnWriteArrayList<LifecycleListener>();
	/**
	 * Set by a pause and cleared only by resume.
	 */
	private boolean m_paused = false;
	/**
	 * Set by a stop and cleared only by resume, so it stays true through the start that follows a
	 * restart.
	 */
	private boolean m_stopped = false;

	public LifecycleProvider()
	{
	}

	/**
	 * A listener added while the main activity exists is told onActivityCreate on the main thread
	 * soon after, as if the activity had just been created.
	 */
	public void addLifecycleListener(final LifecycleListener listener)
	{
		// Adding a listener a second time changes nothing, so it never gets each event twice or a
		// second create.
		if (!m_listeners.addIfAbsent(listener))
			return;

		if (ApplicationContext.getMainActivityInstance() != null)
		{
			// The create is posted rather than called here, so it arrives later on the main
			// thread.
			ApplicationContext.post(new Runnable()
			{
				public void run()
				{
					// Skips the late create when the listener was removed before the posted task
					// ran.
					if (m_listeners.contains(listener))
						listener.onActivityCreate();
				}
			});
		}
	}

	public void removeLifecycleListener(LifecycleListener listener)
	{
		m_listeners.remove(listener);
	}

	public void onActivityCreate()
	{
		for (LifecycleListener listener : m_listeners)
			listener.onActivityCreate();
	}

	public void onApplicationLaunch()
	{
		for (LifecycleListener listener : m_listeners)
			listener.onApplicationLaunch();
	}

	public void onActivityStart()
	{
		// Read before any listener runs, while the stop flag still holds. After pause, stop and
		// start it is true, so onApplicationBecameActive follows the starts. On the first start it
		// is false.
		boolean becameActive = m_stopped;
		for (LifecycleListener listener : m_listeners)
			listener.onActivityStart();

		if (becameActive)
		{
			for (LifecycleListener listener : m_listeners)
				listener.onApplicationBecameActive();
		}
	}

	public void onActivityResume()
	{
		// True only when a pause with no stop came before. Pause then resume gives true, pause,
		// stop, start and resume gives false, and the first resume after create gives false.
		boolean fromPause = m_paused && !m_stopped;
		m_paused = false;
		m_stopped = false;
		for (LifecycleListener listener : m_listeners)
		{
			listener.onActivityResume();
			// Every listener gets both resume overloads, the one without arguments first.
			listener.onActivityResume(fromPause);
		}
	}

	public void onActivityPause()
	{
		m_paused = true;
		for (LifecycleListener listener : m_listeners)
			listener.onActivityPause();
	}

	public void onActivityStop()
	{
		m_stopped = true;
		for (LifecycleListener listener : m_listeners)
			listener.onActivityStop();
		// All stops go out before any resigned-active event, and every stop counts as resigning.
		for (LifecycleListener listener : m_listeners)
			listener.onApplicationResignedActive();
	}

	public void onActivityDestroy()
	{
		for (LifecycleListener listener : m_listeners)
			listener.onActivityDestroy();
	}

	public void onActivityConfigurationChanged(Configuration newConfig)
	{
		for (LifecycleListener listener : m_listeners)
			listener.onActivityConfigurationChanged(newConfig);
	}

	public void onActivityWindowFocusChanged(boolean hasFocus)
	{
		for (LifecycleListener listener : m_listeners)
			listener.onActivityWindowFocusChanged(hasFocus);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (LifecycleListener listener : m_listeners)
			listener.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed()
	{
		for (LifecycleListener listener : m_listeners)
			listener.onBackPressed();
	}

	public void onHandleIntent(Intent intent)
	{
		for (LifecycleListener listener : m_listeners)
			listener.onHandleIntent(intent);
	}

	public void onHandleUrl(Url url)
	{
		for (LifecycleListener listener : m_listeners)
			listener.onHandleUrl(url);
	}

	public void onPushTokenReceived(String pushToken, String pushTokenType)
	{
		for (LifecycleListener listener : m_listeners)
			listener.onPushTokenReceived(pushToken, pushTokenType);
	}

	/*
	 * Application.ActivityLifecycleCallbacks: the activities report their own events above, so only
	 * the destruction of the main activity is taken from here.
	 */
	@Override
	public void onActivityDestroyed(Activity activity)
	{
		// Hands the destroyed activity to ApplicationContext; LaunchTest expects no main activity
		// instance afterwards.
		ApplicationContext.clearMainActivityInstance(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	@Override
	public void onActivityStarted(Activity activity) {}
	@Override
	public void onActivityResumed(Activity activity) {}
	@Override
	public void onActivityPaused(Activity activity) {}
	@Override
	public void onActivityStopped(Activity activity) {}
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
