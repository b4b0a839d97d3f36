// Stand-in for the Swrve SDK's SwrveIAPRewards: the items an in-app purchase gives, by name.
package com.swrve.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class SwrveIAPRewards
{
	private final Map<String, Long> m_items = new LinkedHashMap<String, Long>();

	public void addItem(String resourceName, long quantity)
	{
		m_items.put(resourceName, quantity);
	}

	@Override
	public String toString()
	{
		return m_items.toString();
	}
}
