/*
 * Hooks crash reporting into the app lifecycle: each instance registers itself as a lifecycle
 * listener and installs the native minidump handler when the activity is created. On each resume
 * it registers the Java crash manager and hands pending native dumps over under the stored app id,
 * while the static helpers force a test crash or a delayed exit.
 */
package com.eltanix.bf_hockeyapp;

import android.app.Activity;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.NativeCrashManager;

public final class HockeyApp extends LifecycleListener
{
	private String						m_appId					= null;
	
	private HockeyApp(String appId, LifecycleProvider lifeCycleProvider)
	{
		lifeCycleProvider.addLifecycleListener(this);
		
		m_appId = appId;
	}

	public static HockeyApp getInstance(String appId)
	{
		// Each call builds a new listener and registers it with the application's lifecycle
		// provider.
		return new HockeyApp(appId, ApplicationContext.getLifecycleProvider());
	}
	
	// Deliberately crashes the Java side on the main thread
	public static void platformCrash()
	{
		Handler handler = ApplicationContext.getMainHandlerInstance();
		
		handler.post(new Runnable(){
				@Override
				public void run()
				{
					// Thrown inside the posted runnable, so the exception surfaces on the main
					// handler's thread rather than the caller's.
					throw new RuntimeException("HockeyApp Platform Crash");
				}
		});
	}
	
	public static void delayedExitOnNativeCrash()
	{
		Handler handler = ApplicationContext.getMainHandlerInstance();
				
		Runnable exitRunnable = new Runnable() { 
		    @Override
		    public void run()
		    {
		    	System.exit(0);	
		    }
		};
		// The process exits 3000 ms after this call, on the main handler's thread.
		handler.postDelayed(exitRunnable, 3000);
	}
	
	@Override
	public void onActivityCreate()
	{
		Activity context = ApplicationContext.getMainActivityInstance();
		if (context == null)
			return;
		
		// Must run before the native install, since it fills Constants.FILES_PATH from the
		// activity.
		Constants.loadFromContext(context);
		// Set up native client to write minidump files to app directory
		nativeInstallBreakpad(Constants.FILES_PATH);
	}
	
	@Override
	public void onActivityResume()
	{
		Activity context = ApplicationContext.getMainActivityInstance();
		if(context != null)
		{
			CrashManager.register(context, m_appId);
			NativeCrashManager.handleDumpFiles(context, m_appId); // Hands any native minidump files over to HockeyApp
		}
	} 
	
	private native static void nativeInstallBreakpad(String filesPath);
}
