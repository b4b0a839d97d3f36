/*
 * Tests that AppLovin.registerAdMediationAdaptors puts ApplovinAdapter's class into the mediator
 * list stored in ApplicationContext under KEY. With no list set by the test, the result is a
 * one-element list. An existing list gets the adapter appended, and a stored value of any other
 * type makes the call throw IllegalStateException.
 */
package com.eltanix.bf_applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.applovin.mediation.ApplovinAdapter;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.testing.GameTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppLovinTest extends GameTestBase
{
	private static final String KEY = "__runtime_ad_mod_video_mediator_classes";

	@Test
	public void registeringPutsTheAdapterInTheMediatorList()
	{
		launch();
		AppLovin.registerAdMediationAdaptors();
		assertEquals(Arrays.<Object>asList(ApplovinAdapter.class), ApplicationContext.get(KEY));
	}

	@Test
	public void anotherMediatorListIsAddedToAndAnythingElseRefused()
	{
		launch();
		// A mutable ArrayList, so the call can append to it; String.class stays first and the
		// adapter follows it.
		List<Object> mediators = new ArrayList<Object>(Arrays.<Object>asList(String.class));
		ApplicationContext.set(KEY, mediators);
		AppLovin.registerAdMediationAdaptors();
		assertEquals(Arrays.<Object>asList(String.class, ApplovinAdapter.class), ApplicationContext.get(KEY));

		ApplicationContext.set(KEY, "not a list");
		try
		{
			AppLovin.registerAdMediationAdaptors();
			// Reached only if no exception was thrown, which fails the test.
			fail();
		}
		catch (IllegalStateException e)
		{
		}
	}
}
