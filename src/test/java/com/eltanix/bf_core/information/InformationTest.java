/*
 * Tests the Information getters for the app and device, how the device identifier is chosen, and
 * the advertising-info lookup that answers through a native callback. The first test sets
 * connectivity, disk statistics and sensors through Robolectric shadows and reads each getter
 * back. The second rewrites the secure ANDROID_ID setting between calls. The third sets a system
 * property, starts a lookup, and inspects the call recorded by NativeCalls. Device.await blocks
 * until a call with the given name has been recorded.
 */
package com.eltanix.bf_core.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.testing.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

import gamestub.Device;
import gamestub.NativeCalls;

public class InformationTest extends GameTestBase
{
	@Test
	public void staticGettersDescribeTheAppAndDevice() throws Exception
	{
		launch();
		Context app = ApplicationContext.getMainApplicationInstance();
		assertEquals("com.eltanix.android.dragonvale2", Information.getApplicationName());
		assertEquals("64", Information.getApplicationVersion());
		assertEquals("1.26.0", Information.getApplicationVersionShort());
		assertEquals(app.getFilesDir().getAbsolutePath(), Information.getApplicationRootWritePath());
		assertEquals(new File(app.getFilesDir(), "bf_platform_shared").getPath(), Information.getApplicationFileSharePath());
		assertEquals(35, Information.getApiVersion());
		// The arguments are 1000000 total blocks, 700000 free and 600000 available. The expected
		// value uses the available count, not the free count, times the shadow's block size.
		ShadowStatFs.registerStats(app.getFilesDir(), 1000000, 700000, 600000);
		assertEquals(600000L * ShadowStatFs.BLOCK_SIZE, Information.getAvailableDiskSpaceBytes());
		assertTrue(Information.getDisplayWidth() > 0);
		// With this display setup nothing is taken off the full height, so the two values come out
		// equal.
		assertEquals(Information.getDisplayHeight(), Information.getUsableDisplayHeight());
		assertEquals(Locale.getDefault().getLanguage(), Information.getLanguage());
		assertTrue(Information.getMemorySizeInBytes() >= 0);
		assertFalse(Information.getPowerSaveMode());

		// -1 is not a connectivity type, so no network is active: the type reads "none" and the
		// device is not connected.
		setNetwork(-1);
		assertEquals("none", Information.getNetworkTypeAsString());
		assertFalse(Information.isConnectedToNetwork());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals("lan", Information.getNetworkTypeAsString());
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals("wwan", Information.getNetworkTypeAsString());

		// The answer changes once a gyroscope is added to the shadow SensorManager, so it is not
		// fixed by an earlier call.
		assertFalse(Information.hasGyroscope());
		shadowOf((SensorManager)app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		assertTrue(Information.hasGyroscope());
	}

	@Test
	public void deviceIdIsAndroidIdUnlessItIsMissingOrAllZeros()
	{
		Context app = ApplicationContext.getMainApplicationInstance();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0001");
		// A nonzero id such as "0001" is returned as it stands.
		assertEquals("0001", Information.getDeviceUniqueIdentifier());

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0000");
		// An all-zero id is replaced by a different value.
		String alternate = Information.getDeviceUniqueIdentifier();
		assertNotEquals("0000", alternate);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234");
		// After the setting changes to "1234", the earlier replacement is still returned, so once
		// chosen it is kept.
		assertEquals(alternate, Information.getDeviceUniqueIdentifier());
	}

	@Test
	public void advertisingInfoAnswersTheIdOrThatALookupIsInFlight() throws Exception
	{
		launch();
		// The value set here comes back as the id in the first callback argument.
		System.setProperty("stub.advertisingId", "ad-42");
		Information information = new Information();
		information.getAdvertisingInfo(7);
		NativeCalls.Call call = Device.await("nativeAdvertisingInfoCallback");
		// The arguments are, in order: the id, a flag (true here), the error (null here) and the
		// handle 7 that was passed in as a long.
		assertEquals("ad-42", call.args[0]);
		assertEquals(true, call.args[1]);
		assertNull(call.args[2]);
		assertEquals(7L, call.args[3]);

		// The field is reached by reflection. Setting it to a nonzero value makes the next call
		// answer REQUEST_IN_FLIGHT with its own handle, 9, and start no lookup.
		Field handle = Information.class.getDeclaredField("m_handle");
		handle.setAccessible(true);
		((NativeHandle)handle.get(information)).set(8);
		NativeCalls.clear();
		information.getAdvertisingInfo(9);
		// The calls were just cleared, and get(0) is used without waiting, so the in-flight answer
		// is recorded before getAdvertisingInfo returns.
		call = NativeCalls.named("nativeAdvertisingInfoCallback").get(0);
		assertEquals(InformationResponse.REQUEST_IN_FLIGHT, ((PlatformError)call.args[2]).getCode());
		assertEquals(9L, call.args[3]);
		System.clearProperty("stub.advertisingId");
	}
}
