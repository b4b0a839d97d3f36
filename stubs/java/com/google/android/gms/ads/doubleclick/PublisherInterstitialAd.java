// Stand-in for Google Mobile Ads' PublisherInterstitialAd: a full-screen ad, loaded as
// PublisherAdRequest describes. show() opens a loaded ad once; the player closes it on the main
// thread's next turn, and the listener is told opened, then closed.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd
{
	private AdListener m_listener;
	private String m_adUnitId;
	private boolean m_loaded = false;

	public PublisherInterstitialAd(Context context)
	{
	}

	public void setAdListener(AdListener listener)
	{
		m_listener = listener;
	}

	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}

	public void loadAd(PublisherAdRequest request)
	{
		request.load("interstitial", m_adUnitId, m_listener, new PublisherAdRequest.Loaded()
		{
			@Override
			public boolean loaded(boolean loaded)
			{
				m_loaded = loaded;
				return true;
			}
		});
	}

	public boolean isLoaded()
	{
		return m_loaded;
	}

	public void show()
	{
		if (!m_loaded)
			return;
		m_loaded = false;
		Log.i("Ads", "show interstitial " + m_adUnitId);
		final AdListener listener = m_listener;
		if (listener == null)
			return;
		listener.onAdOpened();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdClosed();
			}
		});
	}
}
