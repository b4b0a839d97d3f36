/*
 * Forwards each Android lifecycle callback of this Unity player activity to the lifecycle provider
 * held by ApplicationContext. A static flag marks the first onCreate in the process, so native
 * startup and the launch event run only then. onNewIntent stores the new intent, and onResume
 * dispatches each intent object once, passing its data URI wrapped in a Url. Resume and focus gain
 * reapply the immersive fullscreen flags.
 */
package com.eltanix.android.dragonvale2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.jni.NativeBridge;

public class BFUnityActivity extends com.unity3d.player.UnityPlayerActivity 
{
	/**
	 * Static, so it outlives activity recreation within the process; onCreate runs before onStart,
	 * so only the first creation sees true, and any later onCreate takes the else branch.
	 */
	private static boolean m_intialLaunch = true;
	private RelativeLayout m_layout = null;
	/**
	 * Starts null, so the first onResume always dispatches the launch intent.
	 */
	private Intent m_lastHandledIntent = null;
		
	/*
	 * Overrides of the Activity methods.
	 */
	@Override
	protected void onStart() 
	{
		ApplicationContext.getLifecycleProvider().onActivityStart();
		m_intialLaunch = false;
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		ApplicationContext.getLifecycleProvider().onActivityStop();
		super.onStop();
	}

	@Override
	protected void onPause() 
	{
		ApplicationContext.getLifecycleProvider().onActivityPause();
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		ApplicationContext.getLifecycleProvider().onActivityResume();
		
		// Check to see if we need to handle a new intent.
		Intent currentIntent = getIntent();
		// Reference comparison: the same intent object seen again after a pause is not dispatched
		// twice.
		if (currentIntent != m_lastHandledIntent)
		{
			ApplicationContext.getLifecycleProvider().onHandleIntent(currentIntent);
			
			Uri url = currentIntent.getData();
			if (url != null)
			{
				Url safeUrl = new Url(url);
				ApplicationContext.getLifecycleProvider().onHandleUrl(safeUrl);
			}
			
			m_lastHandledIntent = currentIntent;
		}
		
		// Make sure we activate the fullscreen flags.
		onWindowFocusChanged(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Registered before any provider call below, so those calls can reach this instance.
		ApplicationContext.setMainActivityInstance(this);
		
		// Native startup and the launch event only happen on the first creation.
		if (m_intialLaunch)
		{
			// Runs before the create and launch events so they reach a started native side; the
			// library itself is loaded by the application class.
			NativeBridge.nativeStart();
			ApplicationContext.getLifecycleProvider().onActivityCreate();
			ApplicationContext.getLifecycleProvider().onApplicationLaunch();
		}
		else 
		{
			ApplicationContext.getLifecycleProvider().onActivityCreate();
		}
	}

	@Override
	protected void onDestroy() 
	{
		ApplicationContext.getLifecycleProvider().onActivityDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ApplicationContext.getLifecycleProvider().onActivityConfigurationChanged(newConfig);
	}

	@Override
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		// On Android 4.4 and up we want to go into 'sticky' immersive mode.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY 
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
			            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
			        	| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			        	| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// Forwarded for every focus change, whether or not the flags were set.
		ApplicationContext.getLifecycleProvider().onActivityWindowFocusChanged(hasFocus);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The result goes only to the provider; super is not called.
		ApplicationContext.getLifecycleProvider().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		// onResume runs after this, sees the new intent object and dispatches it.
		this.setIntent(intent);
	}
	
	@Override
	public void onBackPressed()
	{
		// Without a super call the default finish-on-back does not happen; the provider alone
		// decides.
		ApplicationContext.getLifecycleProvider().onBackPressed();
	}
}
