/*
 * Serializable record of a local notification's identifier, category, message, optional parameters
 * and expiration, plus the id it was fired under, which stays -1 until set.
 * Notification.fromLocalNotification reads it and carries the fired id over as the publish id.
 */
package com.eltanix.bf_notification;

import java.io.Serializable;

@Deprecated
public class LocalNotification implements Serializable
{
	/**
	 * Serialized instances can be read back only while this value matches.
	 */
	private static final long serialVersionUID = 6310941860069301963L;
	
	private String m_category = "";
	private String m_message = "";
	private String[] m_parameters = null;
	private String m_identifier = "";
	private long m_expiration = 0;
	
	private int m_firedNotificationId = -1;

	public LocalNotification(String identifier, String category, String message, String[] parameters, long expiration)
	{
		m_message = message;
		m_identifier = identifier;
		m_expiration = expiration;
		m_category = category;

		// Copies the array, so later changes to the caller's array do not reach this object; a
		// null array stays null.
		if (null != parameters)
		{
			m_parameters = new String[parameters.length];
			System.arraycopy(parameters, 0, m_parameters, 0, parameters.length);
		}

		m_firedNotificationId = -1;
	}

	// Category accessor
	public String getCategory()
	{
		return m_category;
	}

	// Message accessor
	public String getMessage()
	{
		return m_message;
	}

	// Identifier accessor
	public String getIdentifier()
	{
		return m_identifier;
	}

	// Parameter accessor
	public String[] getParameters()
	{
		// Returns the internal array itself, not a copy.
		return m_parameters;
	}

	// Expiration accessor
	public long getExpiration()
	{
		return m_expiration;
	}

	public int getFiredNotificationId()
	{
		return m_firedNotificationId;
	}

	public void setFiredNotificationId(int firedNotificationId)
	{
		m_firedNotificationId = firedNotificationId;
	}

}
