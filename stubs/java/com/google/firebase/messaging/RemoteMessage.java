// Stand-in for Firebase's push message: its data pairs, read from the string extras it was
// delivered with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
	private final Map<String, String> m_data = new HashMap<String, String>();

	RemoteMessage(Bundle extras)
	{
		if (extras != null)
		{
			for (String key : extras.keySet())
			{
				Object value = extras.get(key);
				if (value instanceof String)
					m_data.put(key, (String)value);
			}
		}
	}

	public Map<String, String> getData()
	{
		return m_data;
	}
}
