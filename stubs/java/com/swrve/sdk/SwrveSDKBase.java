// Stand-in for the Swrve SDK's SwrveSDKBase: holds the one SDK instance (the static field
// "instance") and its session: app, user, config, the queue of events not yet sent, the resources
// listener and the resource manager. SwrveSDK's static calls act on it.
package com.swrve.sdk;

import android.content.Context;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class SwrveSDKBase
{
	static final String TAG = "Swrve";

	protected static SwrveSDKBase instance;

	final Context m_context;
	final int m_appId;
	final String m_apiKey;
	final SwrveConfig m_config;
	final String m_userId;
	final List<String> m_queue = new ArrayList<String>();
	final SwrveResourceManager m_resourceManager = new SwrveResourceManager();
	ISwrveResourcesListener m_resourcesListener;
	boolean m_started = false;

	SwrveSDKBase(Context context, int appId, String apiKey, SwrveConfig config, String userId)
	{
		m_context = context;
		m_appId = appId;
		m_apiKey = apiKey;
		m_config = config;
		m_userId = userId;
	}

	static SwrveSDKBase current()
	{
		if (instance == null)
			throw new IllegalStateException("Swrve: createInstance has not been called");
		return instance;
	}

	/** Keeps an event for the next send and logs it. */
	void queue(String event)
	{
		synchronized (m_queue)
		{
			m_queue.add(event);
		}
		Log.i(TAG, "queued " + event);
	}
}
