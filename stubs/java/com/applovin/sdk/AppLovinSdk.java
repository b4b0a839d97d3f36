// Stand-in for the AppLovin SDK: initialising it is logged under the tag "AppLovin"; there is no
// AppLovin server here.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk
{
	public static void initializeSdk(Context context)
	{
		Log.i("AppLovin", "initialized for " + (context == null ? "no context" : context.getPackageName()));
	}
}
