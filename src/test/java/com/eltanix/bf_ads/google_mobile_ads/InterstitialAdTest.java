/*
 * Tests the signals InterstitialAd sends to native: one clean cycle of load, open and close, and
 * the errors for a show with no ad, a failed load and a show after the activity is gone. Each
 * recorded call carries the signal as its second argument and a PlatformError, or null, as its
 * third.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import static org.junit.Assert.assertEquals;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.testing.GameTestBase;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.List;

import gamestub.Device;
import gamestub.NativeCalls;

public class InterstitialAdTest extends GameTestBase
{
	/**
	 * Clears the forced load error so that it can't carry over into another test.
	 */
	@After
	public void clearSettings()
	{
		System.clearProperty("stub.ads.loadError");
	}

	@Test
	public void anInterstitialLoadsOpensAndClosesOnce() throws Exception
	{
		launch();
		InterstitialAd ad = create(7L);
		ad.createInterstitial(new String[] {"level"}, new String[] {"3"}, "unit-i", false);
		Device.settle();
		ad.showInterstitial();
		Device.settle();
		// A second show after the close is an error: the last signal asserted below carries the
		// internal error code.
		ad.showInterstitial();
		Device.settle();

		List<NativeCalls.Call> signals = NativeCalls.named("nativeInterstitialSignal");
		// Signals 1, 2 and 3 arrive in order with no error.
		assertEquals("[native InterstitialAd.nativeInterstitialSignal(7, 1, null), native InterstitialAd.nativeInterstitialSignal(7, 2, null), "
			+ "native InterstitialAd.nativeInterstitialSignal(7, 3, null)]", signals.subList(0, 3).toString());
		assertEquals(InterstitialAd.INTERSITIAL_SIGNAL_ERROR, signals.get(3).args[1]);
		assertEquals(InterstitialAd.INTERSTITIAL_RESPONSE_INTERNAL_ERROR, ((PlatformError)signals.get(3).args[2]).getCode());
	}

	@Test
	public void aFailedLoadAMissingAdAndADestroyedActivityAreErrors() throws Exception
	{
		launch();
		InterstitialAd ad = create(8L);
		ad.showInterstitial();
		Device.settle();
		// Makes the load fail with code 3, which gives the message asserted at the end.
		System.setProperty("stub.ads.loadError", "3");
		ad.createInterstitial(new String[0], new String[0], "unit-i", true);
		Device.settle();
		activity.pause().stop().destroy();
		ad.showInterstitial();
		Device.settle();

		List<NativeCalls.Call> signals = NativeCalls.named("nativeInterstitialSignal");
		assertEquals(4, signals.size());
		// Three calls give four error signals, expected in exactly this order.
		int[] codes = {InterstitialAd.INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID, InterstitialAd.INTERSTITIAL_PLATFORM_ERROR,
			InterstitialAd.INTERSTITIAL_RESPONSE_INTERNAL_ERROR, InterstitialAd.INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID};
		for (int i = 0; i < codes.length; i++)
		{
			assertEquals(InterstitialAd.INTERSITIAL_SIGNAL_ERROR, signals.get(i).args[1]);
			assertEquals(codes[i], ((PlatformError)signals.get(i).args[2]).getCode());
		}
		assertEquals("Platform Error: Failed to cache add with code 3", ((PlatformError)signals.get(1).args[2]).getMessage());
	}

	/**
	 * Calls the constructor that takes the native pointer through reflection, because it isn't
	 * public.
	 */
	private static InterstitialAd create(long pointer) throws Exception
	{
		Constructor<InterstitialAd> constructor = InterstitialAd.class.getDeclaredConstructor(long.class);
		constructor.setAccessible(true);
		return constructor.newInstance(pointer);
	}
}
