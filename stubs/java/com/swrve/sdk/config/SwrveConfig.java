// Stand-in for the Swrve SDK's SwrveConfig: the settings an SDK instance is created with.
package com.swrve.sdk.config;

public class SwrveConfig
{
	private String m_userId;
	private String m_senderId;
	private boolean m_autoDownload = true;
	private boolean m_pushRegistrationAutomatic = true;

	public void setUserId(String userId)
	{
		m_userId = userId;
	}

	public String getUserId()
	{
		return m_userId;
	}

	public void setSenderId(String senderId)
	{
		m_senderId = senderId;
	}

	public String getSenderId()
	{
		return m_senderId;
	}

	public void setAutoDownloadCampaignsAndResources(boolean autoDownload)
	{
		m_autoDownload = autoDownload;
	}

	public boolean isAutoDownloadCampaignsAndResources()
	{
		return m_autoDownload;
	}

	/**
	 * The value is kept but never read here, while the Swrve SDK skips its automatic push
	 * registration when it is false.
	 */
	public void setPushRegistrationAutomatic(boolean automatic)
	{
		m_pushRegistrationAutomatic = automatic;
	}
}
