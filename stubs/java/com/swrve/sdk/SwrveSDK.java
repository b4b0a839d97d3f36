// Stand-in for the Swrve SDK (analytics, resources, push engagement). There is no Swrve server:
// events, purchases, IAP, user updates and push engagement are queued in the instance and logged
// under the tag "Swrve", and sendQueuedEvents logs and empties the queue. Resources come from the
// JSON file named by the setting stub.swrve.resources, an object of resource id to an object of
// attribute to value; a refresh reads it and tells the resources listener on the main thread, and
// a refresh that can't read it tells nothing, as a failed download.
package com.swrve.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SwrveSDK extends SwrveSDKBase
{
	private SwrveSDK(Context context, int appId, String apiKey, SwrveConfig config, String userId)
	{
		super(context, appId, apiKey, config, userId);
	}

	/** Only one instance may exist; without a user id in the config the install's own id is used. */
	public static void createInstance(Context context, int appId, String apiKey, SwrveConfig config)
	{
		if (instance != null)
			throw new IllegalStateException("Swrve: the SDK instance was already created");
		String userId = config.getUserId();
		if (userId == null)
		{
			SharedPreferences preferences = context.getSharedPreferences("stub.swrve", Context.MODE_PRIVATE);
			userId = preferences.getString("userId", null);
			if (userId == null)
			{
				userId = UUID.randomUUID().toString();
				preferences.edit().putString("userId", userId).apply();
			}
		}
		instance = new SwrveSDK(context, appId, apiKey, config, userId);
		Log.i(TAG, "instance for app " + appId + ", user " + userId);
	}

	public static SwrveConfig getConfig()
	{
		return current().m_config;
	}

	public static SwrveResourceManager getResourceManager()
	{
		return current().m_resourceManager;
	}

	/** The first call starts the session, and downloads resources when the config asks for it. */
	public static void onCreate(Activity activity)
	{
		SwrveSDKBase sdk = current();
		if (sdk.m_started)
			return;
		sdk.m_started = true;
		Log.i(TAG, "session started for user " + sdk.m_userId);
		if (sdk.m_config.isAutoDownloadCampaignsAndResources())
			refreshCampaignsAndResources();
	}

	public static void onResume(Activity activity)
	{
		Log.i(TAG, "resume, user " + current().m_userId);
	}

	public static void onPause()
	{
		Log.i(TAG, "pause, user " + current().m_userId);
	}

	public static void onDestroy(Activity activity)
	{
		Log.i(TAG, "destroy, user " + current().m_userId);
	}

	public static void event(String name)
	{
		current().queue("event " + name);
	}

	public static void event(String name, Map<String, String> payload)
	{
		current().queue("event " + name + " " + payload);
	}

	public static void purchase(String item, String currency, int cost, int quantity)
	{
		current().queue("purchase " + quantity + " " + item + " for " + cost + " " + currency);
	}

	public static void currencyGiven(String givenCurrency, double givenAmount)
	{
		current().queue("currency given " + givenAmount + " " + givenCurrency);
	}

	public static void iap(int quantity, String productId, double productPrice, String currency, SwrveIAPRewards rewards)
	{
		current().queue("iap " + quantity + " " + productId + " for " + productPrice + " " + currency + " rewards " + rewards);
	}

	public static void userUpdate(Map<String, String> attributes)
	{
		current().queue("user update " + attributes);
	}

	/** Needs a sender id in the config; without one the id is not taken. */
	public static void setRegistrationId(String registrationId)
	{
		SwrveSDKBase sdk = current();
		if (sdk.m_config.getSenderId() == null)
		{
			Log.w(TAG, "no sender id: registration id not taken");
			return;
		}
		sdk.queue("registration id " + registrationId);
	}

	/** Needs a sender id in the config, as setRegistrationId. */
	public static void sendPushEngagedEvent(Context context, String pushId)
	{
		SwrveSDKBase sdk = current();
		if (sdk.m_config.getSenderId() == null)
		{
			Log.w(TAG, "no sender id: push engagement not sent");
			return;
		}
		sdk.queue("push engaged " + pushId);
	}

	public static void sendQueuedEvents()
	{
		SwrveSDKBase sdk = current();
		List<String> sent;
		synchronized (sdk.m_queue)
		{
			sent = new ArrayList<String>(sdk.m_queue);
			sdk.m_queue.clear();
		}
		Log.i(TAG, "sent " + sent.size() + " events for user " + sdk.m_userId);
	}

	public static void setResourcesListener(ISwrveResourcesListener listener)
	{
		current().m_resourcesListener = listener;
	}

	public static void refreshCampaignsAndResources()
	{
		final SwrveSDKBase sdk = current();
		Map<String, Map<String, String>> resources;
		try
		{
			resources = readResources(System.getProperty("stub.swrve.resources", "stubs/data/ads/swrve-resources.json"));
		}
		catch (Exception e)
		{
			Log.w(TAG, "resources not refreshed: " + e);
			return;
		}
		sdk.m_resourceManager.setResources(resources);
		Log.i(TAG, "resources refreshed: " + resources.size());
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				ISwrveResourcesListener listener = sdk.m_resourcesListener;
				if (listener != null)
					listener.onResourcesUpdated();
			}
		});
	}

	private static Map<String, Map<String, String>> readResources(String file) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(new File(file));
		try
		{
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
		}
		finally
		{
			in.close();
		}
		JSONObject json = new JSONObject(bytes.toString("UTF-8"));
		Map<String, Map<String, String>> resources = new HashMap<String, Map<String, String>>();
		for (Iterator<String> ids = json.keys(); ids.hasNext(); )
		{
			String id = ids.next();
			JSONObject attributes = json.getJSONObject(id);
			Map<String, String> resource = new HashMap<String, String>();
			for (Iterator<String> names = attributes.keys(); names.hasNext(); )
			{
				String name = names.next();
				resource.put(name, attributes.getString(name));
			}
			resources.put(id, resource);
		}
		return resources;
	}
}
