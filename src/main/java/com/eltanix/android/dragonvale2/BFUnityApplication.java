/*
 * Loads the native "game" library when the class is initialized, and on creation registers itself
 * with ApplicationContext.
 */
package com.eltanix.android.dragonvale2;

import android.support.multidex.MultiDexApplication;

import com.eltanix.bf_core.application.ApplicationContext;

public class BFUnityApplication extends MultiDexApplication
{

	public BFUnityApplication() 
	{
		super();
	}

	static
	{
		// Load the native game library.
		System.loadLibrary("game");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		ApplicationContext.onCreate(this, null);
	}
}
