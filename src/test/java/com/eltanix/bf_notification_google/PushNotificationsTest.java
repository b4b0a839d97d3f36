/*
 * Tests the Firebase-backed push wrapper. After a sender id is set and remote notifications are
 * allowed, registration answers with the instance token through nativeOnPushTokenReceived and
 * tells lifecycle listeners with type google. Messages arrive as MESSAGING_EVENT service intents
 * and are posted as notifications. The tap intent carries the launch URL as data and the message
 * in a bundle. Messages of one category merge into one notification.
 */
package com.eltanix.bf_notification_google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.testing.GameTestBase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import gamestub.Device;
import gamestub.NativeCalls;

public class PushNotificationsTest extends GameTestBase
{
	private final List<String> m_tokens = new ArrayList<String>();

	@Before
	public void noSenderYet() throws Exception
	{
		// The sender id is static and survives between tests, so it is reset to null to start each
		// test without one.
		setStatic(PushNotificationRegistrationIntentService.class, "m_GCMNotificationSenderID", null);
	}

	private static ShadowNotificationManager posted()
	{
		return shadowOf((android.app.NotificationManager)ApplicationContext.getMainApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String tokenCalls()
	{
		List<String> calls = new ArrayList<String>();
		for (NativeCalls.Call call : NativeCalls.named("nativeOnPushTokenReceived"))
			calls.add(call.args[0] + " " + call.args[1] + " " + (call.args[2] == null ? "-" : ((PlatformError)call.args[2]).getCode()));
		return calls.toString();
	}

	@Test
	public void registrationAnswersTheTokenOrErrorOneWhilePending()
	{
		launch();
		ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener()
		{
			@Override public void onPushTokenReceived(String token, String type) { m_tokens.add(type + " " + token); }
		});
		PushNotifications push = new PushNotifications();
		push.setGCMNotificationSenderID("1234567890");
		push.setRemoteNotificationsAllowed(true);
		// Request 8, made while 7 is pending, fails at once with code 1, so it is recorded first.
		// 7 is answered with the token after settling.
		push.registerForRemoteNotifications(7);
		push.registerForRemoteNotifications(8);
		Device.settle();

		String token = FirebaseInstanceId.getInstance().getToken();
		assertNotNull(token);
		assertEquals("[null 8 1, " + token + " 7 -]", tokenCalls());
		// Listeners get the token tagged google.
		assertEquals("google " + token, m_tokens.get(0));

		// Once a token exists, request 9 is answered at once without settling.
		push.registerForRemoteNotifications(9);
		assertEquals("[null 8 1, " + token + " 7 -, " + token + " 9 -]", tokenCalls());
	}

	@Test
	public void withoutASenderIdOrOnLeavingTheAppAPendingRequestGetsErrorTwo()
	{
		launch();
		PushNotifications push = new PushNotifications();
		// Without a sender id, request 7 fails with code 2. Request 8, pending when the activity
		// is paused and stopped, fails with code 2 as well.
		push.registerForRemoteNotifications(7);
		Device.settle();
		push.registerForRemoteNotifications(8);
		activity.pause().stop();
		Device.settle();
		assertEquals("[null 7 2, null 8 2]", tokenCalls());
	}

	@Test
	public void aPushMessageIsPostedWithItsDataOnTheTapIntent()
	{
		launch();
		Context app = ApplicationContext.getMainApplicationInstance();
		// alert serves as the message text here, and launchUrl becomes the tap intent's data.
		app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
			.putExtra("alert", "Your egg has hatched").putExtra("category", "eggs").putExtra("launchUrl", "game://eggs"));
		Device.settle();

		assertEquals(1, posted().size());
		android.app.Notification shown = posted().getAllNotifications().get(0);
		assertEquals("Your egg has hatched", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals("game://eggs", tap.getDataString());
		assertEquals("Your egg has hatched", tap.getBundleExtra("notification").getString("alert"));

		// A second message of the same category joins it.
		app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
			.putExtra("message", "Another egg has hatched").putExtra("category", "eggs"));
		Device.settle();
		// The second message uses the message key instead of alert. Sharing category eggs, it
		// merges into the shown notification, giving two text lines.
		assertEquals(1, posted().size());
		shown = posted().getAllNotifications().get(0);
		assertEquals(2, shown.extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES).length);
	}
}
