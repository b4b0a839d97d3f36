// Stand-in for the Facebook SDK's FacebookSdk: keeps the application id and the event-limiting
// choice, and reports initialization on the main thread.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk
{
	public interface InitializeCallback
	{
		void onInitialized();
	}

	private static String s_applicationId;
	private static boolean s_limitEventAndDataUsage = false;

	public static synchronized void setApplicationId(String applicationId)
	{
		s_applicationId = applicationId;
	}

	/** The application id set last; the stand-in's login puts it in the tokens it makes. */
	public static synchronized String getApplicationId()
	{
		return s_applicationId;
	}

	public static void sdkInitialize(Context context, final InitializeCallback callback)
	{
		System.out.println("FacebookSdk: initialized for application " + getApplicationId());
		if (callback != null)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					callback.onInitialized();
				}
			});
		}
	}

	public static synchronized void setLimitEventAndDataUsage(Context context, boolean limitEventUsage)
	{
		s_limitEventAndDataUsage = limitEventUsage;
	}

	public static synchronized boolean getLimitEventAndDataUsage(Context context)
	{
		return s_limitEventAndDataUsage;
	}
}
