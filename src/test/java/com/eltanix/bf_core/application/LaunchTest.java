/*
 * Tests application startup and the order of lifecycle events a listener sees. It covers the run
 * count, build configuration and asset reads of ApplicationContext.onCreate, the events of launch,
 * pause and resume, stop and restart, and opened URLs, a single nativeStart, the posted create for
 * a late listener, and listeners that remove themselves during an event.
 */
package com.eltanix.bf_core.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.eltanix.bf_core.filesystem.BFSAssetFile;
import com.eltanix.testing.GameTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import gamestub.Device;
import gamestub.NativeCalls;

public class LaunchTest extends GameTestBase
{
	/**
	 * Each event is logged as a short string so that a whole sequence can be compared as one list.
	 */
	private final List<String> m_events = new ArrayList<String>();

	private final LifecycleListener m_listener = new LifecycleListener()
	{
		@Override public void onActivityCreate() { m_events.add("create"); }
		@Override public void onApplicationLaunch() { m_events.add("launch"); }
		@Override public void onActivityResume(boolean bFromPause) { m_events.add("resume " + bFromPause); }
		@Override public void onApplicationResignedActive() { m_events.add("resigned"); }
		@Override public void onApplicationBecameActive() { m_events.add("active"); }
		@Override public void onHandleIntent(Intent intent) { m_events.add("intent"); }
		@Override public void onHandleUrl(Url url) { m_events.add("url " + url); }
	};

	@Test
	public void launchStartsTheGameOnceAndHandsOutLifecycleEvents() throws Exception
	{
		int runs = ApplicationContext.getRunCount();
		// Resets the flag so that onCreate runs its start-up again, which must raise the run count
		// by exactly one.
		setStatic(ApplicationContext.class, "m_initialized", false);
		ApplicationContext.onCreate(ApplicationContext.getMainApplicationInstance(), null);
		assertEquals(runs + 1, ApplicationContext.getRunCount());
		assertEquals(ApplicationContext.Configuration.Release, ApplicationContext.getBuildConfiguration());
		assertNotNull(BFSAssetFile.readContentsOfFile("configuration.json"));
		// An asset that isn't there yields null rather than an exception.
		assertNull(BFSAssetFile.readContentsOfFile("absent.json"));

		ApplicationContext.getLifecycleProvider().addLifecycleListener(m_listener);
		launch();
		// The first resume reads false because no pause came before it.
		assertEquals("[create, launch, resume false, intent]", m_events.toString());

		m_events.clear();
		activity.pause().resume();
		activity.pause().stop().restart().resume();
		// Pause and resume gives "resume true". Pause and stop gives "resigned", restart gives
		// "active", and the resume after that reads false because a stop came between.
		assertEquals("[resume true, resigned, active, resume false]", m_events.toString());

		m_events.clear();
		Device.openUrl(activity, "game://open?x=1");
		Device.openUrl(activity, "game://open?x=2");
		activity.pause().resume();
		// Each opened URL gives a resume from pause, the intent and then the URL, and the last
		// pause and resume adds one more "resume true".
		assertEquals("[resume true, intent, url game://open?x=1, resume true, intent, url game://open?x=2, resume true]", m_events.toString());

		Robolectric.buildActivity(com.eltanix.android.dragonvale2.BFUnityActivity.class).setup();
		// Building the game activity must call nativeStart exactly once.
		assertEquals(1, NativeCalls.named("nativeStart").size());
	}

	@Test
	public void aListenerAddedWhileTheActivityRunsIsToldItWasCreated()
	{
		launch();
		ApplicationContext.getLifecycleProvider().addLifecycleListener(m_listener);
		// The create for a late listener is posted, so it only appears after the device settles.
		Device.settle();
		assertEquals("[create]", m_events.toString());
		activity.pause().stop().destroy();
		// Destroying the main activity must leave ApplicationContext without a main activity
		// instance.
		assertNull(ApplicationContext.getMainActivityInstance());
	}

	@Test
	public void aListenerMayLeaveWhileAnEventIsHandedOut()
	{
		final LifecycleProvider provider = ApplicationContext.getLifecycleProvider();
		for (int i = 0; i < 2; i++)
		{
			provider.addLifecycleListener(new LifecycleListener()
			{
				@Override
				public void onBackPressed()
				{
					// Removing itself mid-event doesn't stop the other listener, since both are in
					// the snapshot. The first press logs two "back" entries and the second press
					// none.
					provider.removeLifecycleListener(this);
					m_events.add("back");
				}
			});
		}
		provider.onBackPressed();
		provider.onBackPressed();
		assertEquals("[back, back]", m_events.toString());
	}
}
