// Stand-in for the Facebook SDK's AppLinkData: the deferred app link is the stand-in Graph's
// document "<application id>/app_link", {"target_url": ..., more arguments}; its entries are the
// argument bundle (objects as bundles). No document: no link (null).
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.util.Iterator;

public class AppLinkData
{
	public interface CompletionHandler
	{
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Uri m_targetUri;
	private final Bundle m_arguments;

	private AppLinkData(JSONObject document)
	{
		m_targetUri = Uri.parse(document.optString("target_url", ""));
		m_arguments = bundle(document);
	}

	public static void fetchDeferredAppLinkData(Context context, String applicationId, final CompletionHandler completionHandler)
	{
		GraphRequest.newGraphPathRequest(null, "/" + applicationId + "/app_link", new GraphRequest.Callback()
		{
			public void onCompleted(GraphResponse response)
			{
				JSONObject document = response.getError() == null ? response.getJSONObject() : null;
				completionHandler.onDeferredAppLinkDataFetched(document != null ? new AppLinkData(document) : null);
			}
		}).executeAsync();
	}

	public Uri getTargetUri()
	{
		return m_targetUri;
	}

	public Bundle getArgumentBundle()
	{
		return m_arguments;
	}

	private static Bundle bundle(JSONObject json)
	{
		Bundle bundle = new Bundle();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			Object value = json.opt(key);
			if (value instanceof JSONObject)
				bundle.putBundle(key, bundle((JSONObject)value));
			else
				bundle.putString(key, String.valueOf(value));
		}
		return bundle;
	}
}
