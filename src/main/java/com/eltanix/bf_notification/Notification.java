package com.eltanix.bf_notification;

import com.eltanix.bf_core.error.PlatformError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local or remote notification, persisted as JSON via toJSONString and fromJSONString.
 */
public class Notification
{
	// Publish identifier if one has been created
	public final static int INVALID_PUBLISH_ID = -1;
	
	// JSON keys
	private final static String m_typeKey = "m_type";
	/**
	 * These strings form the stored JSON format. Renaming one makes previously saved notifications
	 * unreadable.
	 */
	private final static String m_categoryKey = "m_category";
	private final static String m_channelIdKey = "m_channelId";
	private final static String m_messageKey = "m_message";
	private final static String m_soundResourceFileNameKey = "m_soundResourceFileName";
	private final static String m_identifierKey = "m_identifier";
	private final static String m_launchUrlKey = "m_launchUrl";
	private final static String m_expirationKey = "m_expiration";
	private final static String m_publishIdKey = "m_publishId";
	/**
	 * Only read as a fallback in fromJSONString, never written.
	 */
	private final static String m_firedNotificationIdKey = "m_firedNotificationId"; // For legacy support
	
	// Enumerated values
	public enum Type
	{
		NONE,
		LOCAL,
		REMOTE
	}
	
	// Members
	private Type m_type = Type.NONE;
	private String m_category = "";
	protected String m_channelId = "";
	private String m_message = "";
	private String m_soundResourceFileName = "";
	private String m_launchUrl = "";
	private String m_identifier = "";
	private long m_expiration = 0;
	/**
	 * Stays -1 until a publish id is assigned; hasBeenPublished tests for this.
	 */
	private int m_publishId = INVALID_PUBLISH_ID;
	
	public Notification(Type type, String identifier, String message, String soundResourceFileName, String launchUrl, String category,
		String channelId, long expiration)
	{
		m_type = type;
		m_message = message;
		m_soundResourceFileName = soundResourceFileName;
		m_identifier = identifier;
		m_expiration = expiration;
		m_channelId = channelId;
		m_category = category;
		m_launchUrl =  launchUrl;
	}
	
	/**
	 * Used by the factories. The empty-string defaults make optional JSON fields come out as ""
	 * rather than null.
	 */
	private Notification()
	{
		this(Type.NONE, "", "", "", "", "", "", 0);
	}
	
	// Type accessors
	public Type getTypeEnum()
	{
		return m_type;
	}
	public String getType()
	{
		return m_type.toString();
	}

	// Category accessor
	public String getCategory()
	{
		return m_category;
	}

	// Channel ID accessor
	public String getChannelId()
	{
		return m_channelId;
	}

	// Message accessor
	public String getMessage()
	{
		return m_message;
	}

	// Sound resource file name accessor
	public String getSoundResourceFileName()
	{
		return m_soundResourceFileName;
	}

	// Identifier accessor
	public String getIdentifier()
	{
		return m_identifier;
	}

	// Launch URL accessor 
	public String getLaunchUrl()
	{
		return m_launchUrl;
	}

	// Expiration accessor
	public long getExpiration()
	{
		return m_expiration;
	}

	// Publish ID accessor
	public int getPublishId()
	{
		return m_publishId;
	}
	
	// Publish ID mutator
	public void setPublishId(int publishId)
	{
		m_publishId = publishId;
	}
	
	// Published state accessor
	public boolean hasBeenPublished()
	{
		return (INVALID_PUBLISH_ID != m_publishId);	
	}
	
	// Static methods
	public static Notification fromLocalNotification(LocalNotification localNotification)
	{
		Notification notification = new Notification();
		
		// Configure the notification
		notification.m_type = Type.LOCAL;
		// Channel ID, sound and launch URL keep their empty defaults, and a fired id of -1 carries
		// over as unpublished.
		notification.m_category = localNotification.getCategory();
		notification.m_message = localNotification.getMessage();
		notification.m_identifier = localNotification.getIdentifier();
		notification.m_expiration = localNotification.getExpiration();
		notification.m_publishId = localNotification.getFiredNotificationId();
		
		return notification;
	}
	
	/**
	 * m_type, m_category, m_message, m_identifier and m_expiration are required. A missing key,
	 * non-JSON input or an unknown type name logs error code 4 and returns null.
	 */
	public static Notification fromJSONString(String jsonString)
	{
		Notification notification = null;
		
		try
		{	
			// Create the notification
			notification = new Notification();
			
			// Get the JSON object
			JSONObject jsonObject = new JSONObject(jsonString);
			
			// Get the type
			notification.m_type = Type.valueOf(jsonObject.getString(m_typeKey));
			
			// Get the category and (possibly empty) channel ID
			notification.m_category = jsonObject.getString(m_categoryKey);
			// optString keeps a missing channel ID from failing the whole parse.
			notification.m_channelId = jsonObject.optString(m_channelIdKey, "");

			// Get the notification message
			notification.m_message = jsonObject.getString(m_messageKey);
			
			// Get the identifier
			notification.m_identifier = jsonObject.getString(m_identifierKey);
			
			// Get the sound resource file name if one has been assigned
			if (jsonObject.has(m_soundResourceFileNameKey))
			{
				notification.m_soundResourceFileName = jsonObject.getString(m_soundResourceFileNameKey);
			}
			
			// Get the launch URL if one has been assigned
			if (jsonObject.has(m_launchUrlKey))
			{
				notification.m_launchUrl = jsonObject.getString(m_launchUrlKey);
			}
			
			// Get the expiration
			notification.m_expiration = jsonObject.getLong(m_expirationKey);
			
			// Attempt to obtain the publish identifier
			notification.m_publishId = jsonObject.optInt(m_publishIdKey);
			// optInt yields 0 for a missing or non-numeric key, so 0 is treated as not stored and
			// the legacy key is tried. With neither key present the id is 0.
			if (0 == notification.m_publishId)
			{
				// Fallback query for legacy support
				notification.m_publishId = jsonObject.optInt(m_firedNotificationIdKey);
			}
		}
		catch (JSONException e)
		{
			PlatformError error = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString());
			error.printError();
			
			notification = null;
		}
		catch (IllegalArgumentException e)
		{
			PlatformError error = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString());
			error.printError();
			
			notification = null;
		}
		
		return notification;
	}
	
	// Member methods
	public String toJSONString()
	{
		JSONObject jsonObject = new JSONObject();
		
		try
		{
			// Fill JSON nameValuePairs
			jsonObject.put(m_typeKey, m_type.toString());
			jsonObject.put(m_categoryKey, m_category);
			jsonObject.put(m_messageKey, m_message);
			jsonObject.put(m_soundResourceFileNameKey, m_soundResourceFileName);
			jsonObject.put(m_identifierKey, m_identifier);
			jsonObject.put(m_channelIdKey,  m_channelId);
			jsonObject.put(m_launchUrlKey, m_launchUrl);
			jsonObject.put(m_expirationKey, m_expiration);
			jsonObject.put(m_publishIdKey, m_publishId);
		}
		catch (JSONException e)
		{
			// Returns null if any value cannot be put into the JSON object.
			NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError, e.toString());
			
			return null;
		}
		
		return jsonObject.toString();
	}
}
