// Stand-in for the Fuse SDK (ads and rewarded video). There is no Fuse server: a session starts at
// once, and the zones that have a rewarded video, with the reward each gives, come from the
// properties file (zone=reward) named by the setting stub.fuse.zones. Every answer reaches the
// listener on the main thread; each step is logged under the tag "Fuse".
package com.fusepowered;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class FuseSDK
{
	private static final String TAG = "Fuse";
	private static final Set<String> s_preloaded = new HashSet<String>();
	private static FuseSDKListener s_listener;
	private static boolean s_inSession = false;

	public static void startSession(String appKey, Activity activity, FuseSDKListener listener, HashMap<String, String> options)
	{
		Log.i(TAG, "start session " + appKey);
		s_listener = listener;
		s_inSession = true;
		tell(new Runnable()
		{
			public void run()
			{
				s_listener.sessionStartReceived();
			}
		});
	}

	public static void pauseSession()
	{
		Log.i(TAG, "pause session");
	}

	public static void resumeSession(Activity activity)
	{
		Log.i(TAG, "resume session");
	}

	public static void endSession()
	{
		Log.i(TAG, "end session");
		s_inSession = false;
		s_preloaded.clear();
	}

	public static boolean isAdAvailableForZoneID(String zoneID)
	{
		return s_preloaded.contains(zoneID);
	}

	public static void preloadAdForZoneID(final String zoneID)
	{
		final boolean available = s_inSession && reward(zoneID) != null;
		Log.i(TAG, "preload " + zoneID + ": " + (available ? "available" : "none"));
		if (available)
			s_preloaded.add(zoneID);
		tell(new Runnable()
		{
			public void run()
			{
				s_listener.adAvailabilityResponse(available, 0);
			}
		});
	}

	/** The player watches the video to its end and closes it; a zone with no video fails to display. */
	public static void showAdForZoneID(String zoneID, HashMap<String, String> options)
	{
		final Float reward = s_inSession ? reward(zoneID) : null;
		Log.i(TAG, "show " + zoneID + " " + options + ": " + (reward != null ? "reward " + reward : "none"));
		s_preloaded.remove(zoneID);
		tell(new Runnable()
		{
			public void run()
			{
				if (reward == null)
				{
					s_listener.adFailedToDisplay();
					return;
				}
				s_listener.rewardedAdCompleteWithObject(new RewardedInfo(reward));
				s_listener.adWillClose();
			}
		});
	}

	private static void tell(Runnable answer)
	{
		if (s_listener != null)
			new Handler(Looper.getMainLooper()).post(answer);
	}

	/** The reward of the zone's video, or null when the zone has none. */
	private static Float reward(String zoneID)
	{
		Properties zones = new Properties();
		String file = System.getProperty("stub.fuse.zones", "stubs/data/ads/fuse-zones.properties");
		try
		{
			InputStream in = new FileInputStream(file);
			try
			{
				zones.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			Log.w(TAG, "no zones: " + e);
			return null;
		}
		String reward = zones.getProperty(zoneID);
		return reward == null ? null : Float.valueOf(reward.trim());
	}
}
