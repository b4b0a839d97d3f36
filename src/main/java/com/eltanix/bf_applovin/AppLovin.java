/*
 * Initializes the AppLovin SDK with the main activity, then appends ApplovinAdapter.class to a
 * shared list of ad mediator classes stored in ApplicationContext under a fixed key, creating that
 * list if the key is unset.
 */
package com.eltanix.bf_applovin;

import android.app.Activity;

import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinSdk;
import com.eltanix.bf_core.application.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class AppLovin
{
	private static final String s_adMediatorClassesKey = "__runtime_ad_mod_video_mediator_classes";
	public  static void registerAdMediationAdaptors()
		throws IllegalStateException
	{
		Activity mainActivity = ApplicationContext.getMainActivityInstance();
		
		AppLovinSdk.initializeSdk(mainActivity);
		
		Object adMediators = ApplicationContext.get(s_adMediatorClassesKey);
		if(adMediators != null)
		{
			// Any non-List value fails here, after the SDK has already been initialized.
			if(!(adMediators instanceof List))
			{
				throw new IllegalStateException("ApplicationContext registered object " + s_adMediatorClassesKey + " is not an instance of List<Object>");
			}
			
			@SuppressWarnings("unchecked")
			List<Object> adMediatorsList = (List<Object>)adMediators;
			// No duplicate check, so a second call adds the class again.
			adMediatorsList.add(ApplovinAdapter.class);
		} else {
			List<Object> adMediatorsClassList = new ArrayList<Object>();
			adMediatorsClassList.add(ApplovinAdapter.class);
			ApplicationContext.set(s_adMediatorClassesKey, adMediatorsClassList);
		}
	}
}
