// Stand-in for Google Mobile Ads' AdSize: a banner size in dp, converted with a context's density.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize
{
	private final int m_width;
	private final int m_height;

	public AdSize(int width, int height)
	{
		m_width = width;
		m_height = height;
	}

	public int getWidthInPixels(Context context)
	{
		return Math.round(m_width * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context)
	{
		return Math.round(m_height * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public String toString()
	{
		return m_width + "x" + m_height;
	}
}
