package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the application and main activity events that LifecycleProvider hands out. Every hook
 * is empty, so a listener overrides only the ones it needs.
 */
public class LifecycleListener
{
	public void onActivityCreate() {}
	public void onApplicationLaunch() {}
	public void onActivityStart() {}
	public void onActivityResume() {}
	/**
	 * @param bFromPause True when the resume follows a pause with no stop between.
	 */
	public void onActivityResume(boolean bFromPause) {}
	public void onActivityPause() {}
	public void onActivityStop() {}
	public void onActivityDestroy() {}
	public void onActivityConfigurationChanged(Configuration newConfig) {}
	public void onActivityWindowFocusChanged(boolean hasFocus) {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onBackPressed() {}
	public void onHandleIntent(Intent intent) {}
	public void onHandleUrl(Url url) {}
	public void onApplicationBecameActive() {}
	public void onApplicationResignedActive() {}
	public void onPushTokenReceived(String pushToken, String pushTokenType) {}
}
