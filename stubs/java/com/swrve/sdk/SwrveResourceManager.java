// Stand-in for the Swrve SDK's resource manager: the attributes of each resource, as the last
// refresh brought them (see SwrveSDK).
package com.swrve.sdk;

import java.util.HashMap;
import java.util.Map;

public class SwrveResourceManager
{
	private volatile Map<String, Map<String, String>> m_resources = new HashMap<String, Map<String, String>>();

	void setResources(Map<String, Map<String, String>> resources)
	{
		m_resources = resources;
	}

	public String getAttributeAsString(String resourceId, String attributeId, String defaultValue)
	{
		Map<String, String> resource = m_resources.get(resourceId);
		String value = resource == null ? null : resource.get(attributeId);
		return value == null ? defaultValue : value;
	}
}
