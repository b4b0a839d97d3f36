// Stand-in for Google Mobile Ads' PublisherAdView: a banner. Here a plain, empty placeholder view
// of the first size it is given; a load is answered as PublisherAdRequest describes.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View
{
	private AdListener m_listener;
	private AdSize[] m_sizes = new AdSize[0];
	private String m_adUnitId;
	private boolean m_destroyed = false;

	public PublisherAdView(Context context)
	{
		super(context);
	}

	public void setAdListener(AdListener listener)
	{
		m_listener = listener;
	}

	public void setAdSizes(AdSize... sizes)
	{
		m_sizes = sizes;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}

	public void loadAd(PublisherAdRequest request)
	{
		if (m_destroyed)
			return;
		request.load("banner " + (m_sizes.length > 0 ? m_sizes[0] : ""), m_adUnitId, m_listener, new PublisherAdRequest.Loaded()
		{
			@Override
			public boolean loaded(boolean loaded)
			{
				return !m_destroyed;
			}
		});
	}

	/** The placeholder has no refresh or animation to pause. */
	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
		m_destroyed = true;
		m_listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (m_sizes.length == 0)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(m_sizes[0].getWidthInPixels(getContext()), m_sizes[0].getHeightInPixels(getContext()));
	}
}
