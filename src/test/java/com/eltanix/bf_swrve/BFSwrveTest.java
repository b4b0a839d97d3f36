/*
 * Tests the Swrve analytics wrapper against a stubbed SDK that logs each action under the Swrve
 * tag; the tests filter those lines by regex to check what was queued. Resources come from a JSON
 * file named by stub.swrve.resources. refreshResources answers through nativeResponseCodeCallback
 * with the given id and null or a timeout error. Covered are session start and restart, events,
 * purchases, currency, IAP rewards, user attributes, push token forwarding, user id checks, user
 * switching and pause/resume logging.
 */
package com.eltanix.bf_swrve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.testing.GameTestBase;
import com.swrve.sdk.SwrveSDKBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import gamestub.Device;
import gamestub.NativeCalls;

public class BFSwrveTest extends GameTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void noSdk() throws Exception
	{
		// The SDK holds a static instance, and clearing it lets each test start a session from
		// scratch.
		setStatic(SwrveSDKBase.class, "instance", null);
		File resources = folder.newFile("resources.json");
		FileWriter writer = new FileWriter(resources);
		writer.write("{\"shop\": {\"title\": \"Market\"}}");
		writer.close();
		// Points the stub at this resources file, which holds shop.title = Market; it is cleared
		// after each test so it cannot reach the next.
		System.setProperty("stub.swrve.resources", resources.getPath());
	}

	@After
	public void clearSettings()
	{
		System.clearProperty("stub.swrve.resources");
	}

	@Test
	public void aSessionRecordsEventsUserInformationResourcesAndThePushToken()
	{
		launch();
		BFSwrve swrve = new BFSwrve(true, false);
		assertNull(swrve.startSession(42, "api-key"));
		// A second start while a session runs is refused with SessionAlreadyStarted.
		assertEquals(SwrveResponse.JavaResult_SessionAlreadyStarted, swrve.startSession(42, "api-key").getCode());
		swrve.sendEvent("level.up", new String[] {"level"}, new String[] {"3"});
		swrve.sendPurchasedItemEvent("sword", "gems", 2.9f, 1);
		swrve.sendCurrencyGivenEvent("gems", 50f);
		swrve.sendUnvalidatedIAPEvent(new String[] {"gems"}, new long[] {100}, new String[] {"coins"}, new long[] {5}, 0.99, "USD", "gem_pack", 1);
		swrve.associateUserInformation("name", "ann");
		swrve.disassociateUserInformation(new String[] {"age"});
		// A token delivered through the lifecycle provider is queued as a registration id, as the
		// last expected log line shows.
		ApplicationContext.getLifecycleProvider().onPushTokenReceived("token-1", "google");
		swrve.refreshResources(9);
		// After 11 seconds the refresh has answered request 9 with no error; the other test shows
		// a refresh with no file timing out within 10 seconds.
		Device.passTime(11000);

		assertEquals("Market", swrve.getResourceAttributeAsString("shop", "title"));
		assertEquals("[native BFSwrve.nativeResponseCodeCallback(9, null)]", NativeCalls.named("nativeResponseCodeCallback").toString());
		// The purchase cost 2.9 is logged as 2, and the disassociated age is logged with a null
		// value.
		assertEquals("[queued event level.up {level=3}, queued purchase 1 sword for 2 gems, queued currency given 50.0 gems, "
			+ "queued iap 1 gem_pack for 0.99 USD rewards {gems=100, coins=5}, queued user update {name=ann}, queued user update {age=null}, "
			+ "queued registration id token-1]", logged("queued.*").toString());
	}

	@Test
	public void aBadUserIdIsRefusedAUserSwitchStartsANewSessionAndAStalledRefreshTimesOut()
	{
		launch();
		BFSwrve swrve = new BFSwrve(true, false);
		ApplicationContext.getLifecycleProvider().onPushTokenReceived("token-0", "google");
		// A user id with a space is refused. player-1 then starts a session and player-2 switches
		// to a new one, each logged as session started.
		assertEquals(SwrveResponse.JavaResult_InvalidUserId, swrve.startSessionForUser(42, "api-key", "a b").getCode());
		assertNull(swrve.startSessionForUser(42, "api-key", "player-1"));
		assertNull(swrve.startSessionForUser(42, "api-key", "player-2"));
		Device.settle();
		// After the switch, a plain startSession is refused as already started.
		assertEquals(SwrveResponse.JavaResult_SessionAlreadyStarted, swrve.startSession(42, "api-key").getCode());
		activity.pause();
		activity.resume();
		swrve.sendEvent("after.switch");

		// With a resources file that does not exist, request 10 is answered after 10 seconds with
		// ResourcesTimedOut, and only the earlier refresh is logged as resources refreshed.
		System.setProperty("stub.swrve.resources", new File(folder.getRoot(), "absent.json").getPath());
		swrve.refreshResources(10);
		Device.passTime(10000);
		List<NativeCalls.Call> answers = NativeCalls.named("nativeResponseCodeCallback");
		assertEquals(1, answers.size());
		assertEquals(SwrveResponse.JavaResult_ResourcesTimedOut, ((PlatformError)answers.get(0).args[1]).getCode());

		assertEquals("[session started for user player-1, session started for user player-2]", logged("session started.*").toString());
		assertEquals("[resources refreshed: 1]", logged("resources refreshed.*").toString());
		// Each pause and resume is logged with the current user, player-2.
		assertEquals("[resume, user player-2, pause, user player-2, resume, user player-2]", logged("(pause|resume), .*").toString());
		// The token is queued twice, matching the two sessions started for a user, and the event
		// after the switch once.
		assertEquals("[queued registration id token-0, queued registration id token-0, queued event after.switch]", logged("queued.*").toString());
	}

	/**
	 * Returns the Swrve-tagged log messages that match the whole regex, in log order.
	 */
	private static List<String> logged(String pattern)
	{
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Swrve"))
			if (item.msg.matches(pattern))
				logged.add(item.msg);
		return logged;
	}
}
