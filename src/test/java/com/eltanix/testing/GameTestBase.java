package com.eltanix.testing;

import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
	protected ActivityController<BFUnityActivity> activity;

	@Before
	public void startProcess() throws Exception
	{
		setStatic(ApplicationContext.class, "m_initialized", false);
		setStatic(ApplicationContext.class, "m_lifecycleProvider", new LifecycleProvider());
		setStatic(ApplicationContext.class, "m_configurationParameters", null);
		((Map<?, ?>)getStatic(ApplicationContext.class, "m_store")).clear();
		setStatic(BFUnityActivity.class, "m_intialLaunch", true);
		ApplicationContext.onCreate(RuntimeEnvironment.getApplication(), null);
		NativeCalls.clear();
	}

	protected void launch()
	{
		activity = Device.launch();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
