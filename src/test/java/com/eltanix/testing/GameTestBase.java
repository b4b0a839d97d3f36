/*
 * Resets the game's process-wide static state before each Robolectric test, then lets a test
 * launch the main activity and pick which network is reported connected. startProcess runs first
 * and re-creates the ApplicationContext for this test's Application, so launch then builds the
 * activity against it. The reflection helpers read and write static fields by name.
 */
package com.eltanix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

import gamestub.Device;
import gamestub.NativeCalls;

/**
 * Robolectric makes a new Application for every test but keeps the classes' static state, so each
 * test starts here as a new process would: ApplicationContext set up anew for this test's
 * Application, and no native callbacks recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	/**
	 * Null until launch() is called.
	 */
	protected ActivityController<BFUnityActivity> activity;

	@Before
	public void startProcess() throws Exception
	{
		setStatic(ApplicationContext.class, "m_initialized", false);
		setStatic(ApplicationContext.class, "m_lifecycleProvider", new LifecycleProvider());
		setStatic(ApplicationContext.class, "m_configurationParameters", null);
		((Map<?, ?>)getStatic(ApplicationContext.class, "m_store")).clear();
		// Makes the next activity launch count as the first, as in a new process.
		setStatic(BFUnityActivity.class, "m_intialLaunch", true);
		ApplicationContext.onCreate(RuntimeEnvironment.getApplication(), null);
		// Cleared after onCreate, so a test sees only callbacks from its own steps.
		NativeCalls.clear();
	}

	protected void launch()
	{
		activity = Device.launch();
	}

	/** Reports the given network type connected (ConnectivityManager.TYPE_*), or none for -1. */
	protected static void setNetwork(int connectedType)
	{
		ConnectivityManager connectivity = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both types are set on every call, so at most one is connected; setNetwork(TYPE_WIFI)
		// leaves mobile disconnected, and -1 matches neither.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
		{
			boolean connected = type == connectedType;
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null target works only for static fields.
		field.set(null, value);
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
