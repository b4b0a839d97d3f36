/*
 * Tests push registration and message handling over the Amazon Device Messaging stub.
 * registerForRemoteNotifications takes a request id and answers through nativeOnPushTokenReceived
 * with the id, that request id and an error. It also tells lifecycle listeners the token with type
 * amazon. Messages arrive as RECEIVE broadcasts. One with text and valid custom JSON is posted as
 * a notification whose tap intent carries the message, and is passed to native code with the
 * custom data as key and value strings.
 */
package com.eltanix.bf_notification_amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.testing.GameTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gamestub.Device;
import gamestub.NativeCalls;

public class PushNotificationsTest extends GameTestBase
{
	private final List<String> m_tokens = new ArrayList<String>();

	@Before
	public void noRequestPending() throws Exception
	{
		// A fresh NativeHandle in the static field drops any request left pending by an earlier
		// test, since statics outlive each test.
		setStatic(PushNotifications.class, "m_handle", new NativeHandle());
	}

	@After
	public void registrationWorks()
	{
		// Clears the stub's forced registration error so later tests register normally.
		System.clearProperty("stub.adm.registrationError");
	}

	private static ShadowNotificationManager posted()
	{
		return shadowOf((android.app.NotificationManager)ApplicationContext.getMainApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String tokenCalls()
	{
		List<String> calls = new ArrayList<String>();
		for (NativeCalls.Call call : NativeCalls.named("amazon.PushNotifications.nativeOnPushTokenReceived"))
			calls.add(call.args[0] + " " + call.args[1] + " " + (call.args[2] == null ? "-" : ((PlatformError)call.args[2]).getCode()));
		return calls.toString();
	}

	@Test
	public void registrationAnswersTheIdAndAMessageIsPostedAndHandedToTheGame()
	{
		launch();
		ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener()
		{
			@Override public void onPushTokenReceived(String token, String type) { m_tokens.add(type + " " + token); }
		});
		PushNotifications push = new PushNotifications();
		// The first request is accepted and left pending. A second while it waits fails at once
		// with code 1 and gets no callback.
		assertNull(push.registerForRemoteNotifications(5));
		assertEquals(1, push.registerForRemoteNotifications(6).getCode());
		Device.settle();
		String id = new ADM(ApplicationContext.getMainApplicationInstance()).getRegistrationId();
		assertNotNull(id);
		// Only request 5 is answered, with the stub's registration id and no error.
		assertEquals("[" + id + " 5 -]", tokenCalls());
		assertEquals("[amazon " + id + "]", m_tokens.toString());

		Context app = ApplicationContext.getMainApplicationInstance();
		// The broadcast is limited to the app's own package; message becomes the notification text
		// and custom holds JSON data.
		app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName())
			.putExtra("message", "Your egg has hatched").putExtra("custom", "{\"egg\":\"fire\"}"));
		Device.settle();
		assertEquals(1, posted().size());
		android.app.Notification shown = posted().getAllNotifications().get(0);
		assertEquals("Your egg has hatched", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		assertEquals("Your egg has hatched", shadowOf(shown.contentIntent).getSavedIntent().getBundleExtra("notification").getString("message"));
		NativeCalls.Call told = Device.await("nativeOnMessageReceived");
		assertEquals("Your egg has hatched", told.args[0]);
		// The first two strings passed to native code are the custom JSON's key and value.
		assertEquals(Arrays.asList("egg", "fire"), Arrays.asList((String[])told.args[1]).subList(0, 2));
	}

	@Test
	public void aRegisteredDeviceIsAnsweredAtOnceAndAFailedRegistrationGetsErrorFive()
	{
		// The forced error makes request 5 fail with code 5 and an empty id. Once cleared, 6
		// registers, and 7, made while already registered, is answered at once without settling.
		System.setProperty("stub.adm.registrationError", "SERVICE_NOT_AVAILABLE");
		launch();
		PushNotifications push = new PushNotifications();
		push.registerForRemoteNotifications(5);
		Device.settle();
		System.clearProperty("stub.adm.registrationError");
		push.registerForRemoteNotifications(6);
		Device.settle();
		String id = new ADM(ApplicationContext.getMainApplicationInstance()).getRegistrationId();
		push.registerForRemoteNotifications(7);
		assertEquals("[ 5 5, " + id + " 6 -, " + id + " 7 -]", tokenCalls());
	}

	@Test
	public void aMessageWithoutTextOrWithBrokenCustomDataIsDropped()
	{
		launch();
		Context app = ApplicationContext.getMainApplicationInstance();
		// The first broadcast has a text extra instead of message, and the second has custom data
		// that is not valid JSON; neither is posted or passed to native code.
		app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("text", "Hi"));
		app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName())
			.putExtra("message", "Hi").putExtra("custom", "{broken"));
		Device.settle();
		assertEquals(0, posted().size());
		assertEquals(0, NativeCalls.named("nativeOnMessageReceived").size());
	}
}
