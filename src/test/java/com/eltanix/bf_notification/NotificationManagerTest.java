/*
 * Exercises the static local-notification API: scheduling by delay or at a time, listing and
 * cancelling by id, and posting due notifications as simulated time passes. It also covers merging
 * a later one into one already shown, clearing shown ones on resume, and deleting channels. Shown
 * notifications are read from Robolectric's shadow of the system service. Scheduled ones are
 * flattened to sorted strings, so the order they are stored in does not matter.
 */
package com.eltanix.bf_notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.testing.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gamestub.Device;

public class NotificationManagerTest extends GameTestBase
{
	/**
	 * Shadow of the system notification service, used to count and inspect what was actually
	 * shown.
	 */
	private static ShadowNotificationManager posted()
	{
		return shadowOf((android.app.NotificationManager)ApplicationContext.getMainApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String scheduled()
	{
		List<String> entries = new ArrayList<String>();
		// Each entry reads id|message|category|sound|channel, and sorting gives a fixed order to
		// compare against.
		for (Notification n : NotificationManager.getScheduledLocalNotifications())
			entries.add(n.getIdentifier() + "|" + n.getMessage() + "|" + n.getCategory() + "|" + n.getSoundResourceFileName() + "|" + n.getChannelId());
		Collections.sort(entries);
		return entries.toString();
	}

	@Test
	public void scheduledNotificationsAreListedAsGivenAndCancelledById()
	{
		launch();
		// Going by the listing below, the arguments are id, sound, category, message, channel,
		// then the delay in milliseconds.
		assertNull(NotificationManager.notifyIn("feed", "chime", "dragons", "Your dragons are hungry", "default", 60000));
		// An empty channel is stored as default, as the gems entry shows.
		assertNull(NotificationManager.notifyAt("gems", "", "", "Gems are ready", "", System.currentTimeMillis() + 120000));
		// Only default appears among the channel ids, and this request naming promo fails with
		// code 3 (the same code a delete of a missing channel gets); nothing is scheduled.
		assertEquals(3, NotificationManager.notifyIn("promo", "", "", "Sale", "promo", 1000).getCode());
		assertEquals("[feed|Your dragons are hungry|dragons|chime|default, gems|Gems are ready|||default]", scheduled());

		NotificationManager.cancelScheduledLocalNotification("feed");
		NotificationManager.cancelScheduledLocalNotification("feed"); // already gone: nothing to cancel
		assertEquals("[gems|Gems are ready|||default]", scheduled());
	}

	@Test
	public void dueNotificationsArePostedWhenTheAlarmFiresAndLaterOnesWait()
	{
		launch();
		NotificationManager.notifyIn("feed", "", "dragons", "Your dragons are hungry", "", 60000);
		NotificationManager.notifyIn("hatch", "", "dragons", "An egg has hatched", "", 600000);

		// 61 seconds passes feed's 60-second delay but not hatch's 600 seconds, so exactly one
		// notification is posted and hatch stays scheduled.
		Device.passTime(61000);
		assertEquals(1, posted().size());
		android.app.Notification shown = posted().getAllNotifications().get(0);
		// No title was given, so the shown title does not come from these arguments.
		assertEquals("Dragon Game", shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
		assertEquals("Your dragons are hungry", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		assertEquals("default", shown.getChannelId());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(BFUnityActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("[hatch|An egg has hatched|dragons||default]", scheduled());

		// The later one joins the group of the one already shown.
		Device.passTime(600000);
		// Still one posted notification: hatch, with the same category dragons, joins the one
		// shown, and its text lines list the newer message first.
		assertEquals(1, posted().size());
		shown = posted().getAllNotifications().get(0);
		assertArrayEquals(new CharSequence[] { "An egg has hatched", "Your dragons are hungry" },
			shown.extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES));
		assertEquals("[]", scheduled());
	}

	@Test
	public void anInstanceClearsShownNotificationsOnResumeAndChannelsCanBeDeleted() throws Exception
	{
		launch();
		// The constructor is private, so reflection creates the instance that the resume below
		// relies on to clear shown notifications.
		Constructor<NotificationManager> create = NotificationManager.class.getDeclaredConstructor();
		create.setAccessible(true);
		create.newInstance();
		NotificationManager.notifyIn("feed", "", "", "Your dragons are hungry", "", 1000);
		Device.passTime(2000);
		assertEquals(1, posted().size());

		// Resuming removes the posted notification, and nothing is left scheduled since it had
		// already fired.
		activity.pause().resume();
		assertEquals(0, posted().size());
		assertEquals("[]", scheduled());

		// Only the default channel exists. Deleting it returns null, and deleting it again fails
		// with code 3.
		assertArrayEquals(new String[] { "default" }, NotificationManager.getNotificationChannelIds());
		assertNull(NotificationManager.deleteNotificationChannel("default"));
		assertEquals(0, NotificationManager.getNotificationChannelIds().length);
		assertEquals(3, NotificationManager.deleteNotificationChannel("default").getCode());
	}
}
