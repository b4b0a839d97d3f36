/*
 * Robolectric tests of BannerAd's life: creation before and after launch, show and hide through
 * its popup window, reloads after a change of targeting or of the child flag, disposal, and its
 * return with a new activity. Loads are read from the log under the "Ads" tag, native signals from
 * the recorded native calls, and the popup from a private field by reflection.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.eltanix.testing.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import gamestub.Device;
import gamestub.NativeCalls;

public class BannerAdTest extends GameTestBase
{
	@Test
	public void aBannerIsBuiltWithTheActivityShownHiddenRetargetedAndDisposed() throws Exception
	{
		// Created before launch, the banner logs its first load only once the activity exists.
		BannerAd banner = BannerAd.createInstance("unit-1", 1, "portrait", 42L);
		launch();
		assertEquals("[load banner 320x50 unit-1 childDirected=true]", loads().toString());

		banner.show();
		Device.settle();
		PopupWindow popup = (PopupWindow)field(banner, "m_popupWindow");
		assertTrue(popup.isShowing());
		assertEquals(View.VISIBLE, popup.getContentView().getVisibility());
		banner.hide();
		Device.settle();
		assertEquals(View.GONE, popup.getContentView().getVisibility());
		// Show and hide each send one signal to native with pointer 42, codes 0 then 1 in that
		// order.
		assertEquals("[native BannerAd.nativeBannerSignal(42, 0), native BannerAd.nativeBannerSignal(42, 1)]", NativeCalls.named("nativeBannerSignal").toString());

		banner.setTargetingParams(new String[] {"level"}, new String[] {"12"});
		Device.settle();
		banner.setTargetsChildren(false);
		banner.refresh();
		Device.settle();
		// The second load comes from the targeting change and still has childDirected=true.
		assertEquals("load banner 320x50 unit-1 childDirected=true AdMobAdapter{level=12}", loads().get(1));
		// The third load, after refresh, has the child flag off and keeps the targeting.
		assertEquals("load banner 320x50 unit-1 childDirected=false AdMobAdapter{level=12}", loads().get(2));

		banner.dispose();
		assertFalse(popup.isShowing());
		assertNull(field(banner, "m_popupWindow"));
	}

	@Test
	public void anUnknownPlaceGivesNoBannerAndAShownBannerComesBackWithANewActivity() throws Exception
	{
		// Place 2 and the orientation "upside-down" are both refused with null.
		assertNull(BannerAd.createInstance("unit-1", 2, "portrait", 1L));
		assertNull(BannerAd.createInstance("unit-1", 0, "upside-down", 1L));

		launch();
		BannerAd banner = BannerAd.createInstance("unit-2", 0, "landscape", 7L);
		Device.settle();
		banner.show();
		Device.settle();
		// Destroying the activity drops the popup, and the next launch rebuilds it already
		// showing, so signal 0 reaches native once for each activity.
		activity.pause().stop().destroy();
		assertNull(field(banner, "m_popupWindow"));
		launch();
		assertTrue(((PopupWindow)field(banner, "m_popupWindow")).isShowing());
		assertEquals("[native BannerAd.nativeBannerSignal(7, 0), native BannerAd.nativeBannerSignal(7, 0)]", NativeCalls.named("nativeBannerSignal").toString());
	}

	private static List<String> loads()
	{
		List<String> loads = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			loads.add(item.msg);
		return loads;
	}

	private static Object field(Object object, String name) throws Exception
	{
		// getDeclaredField looks only in the object's own class, not in its superclasses.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
