// Stand-in for Google Play services' advertising id lookup. The id comes from the setting
// stub.advertisingId, or is made once per process; limit-ad-tracking from stub.limitAdTracking.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Answers at once from settings and never throws the IOException or the Play services exceptions
 * it declares, which the real lookup can throw.
 */
public class AdvertisingIdClient
{
	private static final String MADE_ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		return new Info(System.getProperty("stub.advertisingId", MADE_ID), Boolean.getBoolean("stub.limitAdTracking"));
	}

	public static final class Info
	{
		private final String m_id;
		private final boolean m_limitAdTracking;

		public Info(String id, boolean limitAdTracking)
		{
			m_id = id;
			m_limitAdTracking = limitAdTracking;
		}

		public String getId()
		{
			return m_id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return m_limitAdTracking;
		}
	}
}
