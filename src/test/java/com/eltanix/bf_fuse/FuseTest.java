/*
 * Tests the Fuse session start, ad preloading and incentivized videos. The @Before step writes a
 * zones file with video=25 and names it in the stub.fuse.zones property, and that zone's reward
 * shows up as 25.0 in the video callback. preloadAd and showIncentivizedVideoAd return a
 * PlatformError when the request cannot start and null when it has started. The outcome of a
 * started request arrives later as a native callback.
 */
package com.eltanix.bf_fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.testing.GameTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import gamestub.Device;
import gamestub.NativeCalls;

public class FuseTest extends GameTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void zones() throws Exception
	{
		File zones = folder.newFile("zones.properties");
		FileWriter writer = new FileWriter(zones);
		writer.write("video=25\n");
		writer.close();
		System.setProperty("stub.fuse.zones", zones.getPath());
	}

	@After
	public void clearSettings()
	{
		System.clearProperty("stub.fuse.zones");
	}

	@Test
	public void theSessionStartsAndAVideoIsPreloadedAndRewarded()
	{
		launch();
		Fuse fuse = new Fuse("fuse-key");
		// Before enable() there is no session, so both calls fail at once.
		assertEquals(Fuse.FUSE_RESPONSE_CODE_SESSION_NOT_VALID, fuse.preloadAd(1, "video").getCode());
		assertEquals(Fuse.FUSE_RESPONSE_CODE_SESSION_NOT_VALID, fuse.showIncentivizedVideoAd(1, "video").getCode());
		fuse.enable();
		Device.settle();

		assertNull(fuse.preloadAd(2, "video"));
		// A second request while the first is still pending is refused with REQUEST_IN_FLIGHT.
		assertEquals(Fuse.FUSE_RESPONSE_CODE_REQUEST_IN_FLIGHT, fuse.preloadAd(3, "video").getCode());
		Device.settle();
		assertEquals(true, fuse.checkForAvailableAds("video"));
		assertNull(fuse.showIncentivizedVideoAd(4, "video"));
		assertEquals(Fuse.FUSE_RESPONSE_CODE_REQUEST_IN_FLIGHT, fuse.showIncentivizedVideoAd(5, "video").getCode());
		Device.settle();

		// Only handles 2 and 4 appear, so refused requests get no callback. The arguments are the
		// handle, the availability or reward, and the error.
		assertEquals("[native Fuse.nativePreloadAdCallback(2, true, null)]", NativeCalls.named("nativePreloadAdCallback").toString());
		assertEquals("[native Fuse.nativeShowVideoCallback(4, 25.0, null)]", NativeCalls.named("nativeShowVideoCallback").toString());
	}

	@Test
	public void withoutNetworkTheStartWaitsAndAZoneWithoutVideoFails()
	{
		launch();
		ConnectivityManager connectivity = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the session does not start, even after 3000 ms have passed.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Fuse fuse = new Fuse("fuse-key");
		fuse.enable();
		Device.passTime(3000);
		assertEquals(Fuse.FUSE_RESPONSE_CODE_SESSION_NOT_VALID, fuse.preloadAd(1, "empty").getCode());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Restoring the network and passing another 1000 ms lets the session start without a new
		// enable().
		Device.passTime(1000);

		assertNull(fuse.preloadAd(2, "empty"));
		assertNull(fuse.showIncentivizedVideoAd(3, "empty"));
		Device.settle();
		// "empty" is not in the zones file, so the preload reports false and the video reports a 0
		// reward with PLATFORM_ERROR.
		assertEquals("[native Fuse.nativePreloadAdCallback(2, false, null)]", NativeCalls.named("nativePreloadAdCallback").toString());
		NativeCalls.Call shown = NativeCalls.named("nativeShowVideoCallback").get(0);
		assertEquals(0.0f, shown.args[1]);
		assertEquals(Fuse.FUSE_RESPONSE_CODE_PLATFORM_ERROR, ((PlatformError)shown.args[2]).getCode());
	}
}
