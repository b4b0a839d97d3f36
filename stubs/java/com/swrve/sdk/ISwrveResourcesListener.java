// Stand-in for the Swrve SDK's ISwrveResourcesListener: told when fresh resources have arrived.
package com.swrve.sdk;

public interface ISwrveResourcesListener
{
	void onResourcesUpdated();
}
