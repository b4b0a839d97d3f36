// Stand-in for Google Mobile Ads' PublisherAdRequest: the targeting an ad load carries. There is
// no ad server here: a load is answered on the main thread at once, with an ad, or with the error
// code in the setting stub.ads.loadError when that is set. Each load is logged under the tag "Ads".
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PublisherAdRequest
{
	private final Map<String, Bundle> m_networkExtras;
	private final boolean m_childDirected;

	private PublisherAdRequest(Builder builder)
	{
		m_networkExtras = new LinkedHashMap<String, Bundle>(builder.m_networkExtras);
		m_childDirected = builder.m_childDirected;
	}

	/** Logs the load and answers it on the main thread; onResult runs first with the outcome. */
	void load(final String kind, final String adUnitId, final AdListener listener, final Loaded onResult)
	{
		StringBuilder extras = new StringBuilder();
		for (Map.Entry<String, Bundle> entry : m_networkExtras.entrySet())
		{
			Bundle bundle = entry.getValue();
			StringBuilder values = new StringBuilder();
			for (String key : bundle.keySet())
				values.append(values.length() == 0 ? "" : ", ").append(key).append('=').append(bundle.get(key));
			extras.append(' ').append(entry.getKey()).append('{').append(values).append('}');
		}
		Log.i("Ads", "load " + kind + " " + adUnitId + " childDirected=" + m_childDirected + extras);
		final String error = System.getProperty("stub.ads.loadError");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				boolean loaded = error == null;
				if (!onResult.loaded(loaded))
					return;
				if (listener == null)
					return;
				if (loaded)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(Integer.parseInt(error));
			}
		});
	}

	/** Takes a load's outcome; false drops it (the ad was destroyed meanwhile). */
	interface Loaded
	{
		boolean loaded(boolean loaded);
	}

	public static final class Builder
	{
		private final Map<String, Bundle> m_networkExtras = new LinkedHashMap<String, Bundle>();
		private boolean m_childDirected = false;

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
		{
			m_networkExtras.put(adapterClass.getSimpleName(), networkExtras);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected)
		{
			m_childDirected = childDirected;
			return this;
		}

		public PublisherAdRequest build()
		{
			return new PublisherAdRequest(this);
		}
	}
}
