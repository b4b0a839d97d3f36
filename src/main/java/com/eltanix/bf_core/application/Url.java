package com.eltanix.bf_core.application;

import android.net.Uri;

/**
 * A URL the application was opened with, handed to LifecycleListener.onHandleUrl.
 */
public class Url
{
	private final Uri m_uri;

	public Url(Uri uri)
	{
		m_uri = uri;
	}

	@Override
	public String toString()
	{
		return m_uri.toString();
	}
}
