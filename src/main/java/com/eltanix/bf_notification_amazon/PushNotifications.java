/*
 * Bridges Amazon Device Messaging to native code. A registration request stores one native
 * callback handle in m_handle, and the token reaches native either at once, when ADM already has
 * one, or later through onRegistered, onRegistrationError or onUnregistered, each of which takes
 * the handle via swap(). Incoming messages are matched against the publisher's message keys,
 * posted as a notification, then passed to native with their custom key/value pairs.
 */
package com.eltanix.bf_notification_amazon;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.bf_notification.Notification;
import com.eltanix.bf_notification.NotificationPublisher;
import com.eltanix.bf_notification.NotificationResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifications
{
	/**
	 * Shared across calls; when set() refuses a new handle, the caller gets a request-in-flight
	 * error.
	 */
	private static NativeHandle 						m_handle						= new NativeHandle();
	
	public synchronized String getRegistrationId()
	{
		Application context				= ApplicationContext.getMainApplicationInstance();
		ADM adm 						= new ADM(context);
		String token 					= adm.getRegistrationId();
		return token;
	}
	
	public synchronized PlatformError registerForRemoteNotifications(long callbackHandle)
	{
		PlatformError error 			= null;
		
		if (!m_handle.set(callbackHandle))
			error	= NotificationResponse.createPlatformError(NotificationResponse.JavaResult_RequestInFlight);
		else
		{
			//if we're already registered, then we have an amazon token, so let's forward to the
			//native client as a convenience.
			Application context			= ApplicationContext.getMainApplicationInstance();
			ADM adm 					= new ADM(context);
			String token 				= adm.getRegistrationId();
			// With no token yet, registration is started and the result comes back later through
			// onRegistered or onRegistrationError.
			if (token == null || token.isEmpty())
				adm.startRegister();
			else
			{
				ApplicationContext.getLifecycleProvider().onPushTokenReceived(token, "amazon");
				// The lifecycle provider hears of the token first, then native receives it with
				// the handle from swap() and no error.
				nativeOnPushTokenReceived(token, m_handle.swap().get(), null);
			}
		}

		return (error);
	}

	public static void onRegistered(String newRegistrationId) 
	{
		long handle 					= m_handle.swap().get();
    	ApplicationContext.getLifecycleProvider().onPushTokenReceived(newRegistrationId, "amazon");
		nativeOnPushTokenReceived(newRegistrationId, handle, null);
	}

	public static void onRegistrationError(String errorId) 
	{
		long handle 					= m_handle.swap().get();
		PlatformError platformError 	= NotificationResponse.createPlatformError(NotificationResponse.JavaResult_PlatformError,
																					"ADM reported an error: " + errorId);
		// Native gets an empty token together with the error.
		nativeOnPushTokenReceived("", handle, platformError);
	}

	public static void onUnregistered(String registrationId) 
	{
		long handle 					= m_handle.swap().get();
		nativeOnPushTokenReceived("", handle, null);
	}
	
	private native static void nativeOnPushTokenReceived(String token, long handle, PlatformError error);
	private native static void nativeOnMessageReceived(String message, String [] messageItemArray);	
	
	//returns the notification if a message is found and null if not.
	public static Notification handleRemoteNotification(Intent remoteIntent)
	{
		// When this is null, nothing is posted and the method returns null.
		ArrayList<String> notificationMessageKeys = NotificationPublisher.getMessageKeys(ApplicationContext.getMainApplicationInstance());

		if (notificationMessageKeys != null)
		{
			String message = null;
			for (String k : notificationMessageKeys) 
			{	
				// Keys are tried in list order and the first non-null extra wins.
				String _message = remoteIntent.getStringExtra(k);	//try every available key we've got until we find a message
				if (_message != null) 
				{
					message = _message;
					break;
				}
			} 	

			if(message == null)
			{
				PlatformError platformError = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError,
																						"PushNotifications.handleRemoteNotification: message not found " + 
																						"using available messageKeys.");
				BFSDebug.e(platformError.toString());
				return null;
			}

			String custom 		=remoteIntent.getStringExtra("custom");

			String [] items		= null;

			if (custom != null && custom.length() > 0)
			{
				try 
				{
					// Sized from the JSON text length, not the key count, so slots after the last
					// pair stay null: for {"a":"1"} (9 characters) the array has 18 slots,
					// items[0]="a", items[1]="1", the rest null.
					items					= new String[custom.length() * 2]; //*2 because we're also cramming the key in there

					int offset 				= 0;
					JSONObject jsonObject 	= new JSONObject(custom);

					Iterator<?> keys 		= jsonObject.keys();

					while( keys.hasNext() ) 
					{
						String key 			= (String)keys.next();
						String value 		= jsonObject.getString(key);

						items[offset++] 	= key;
						items[offset++]		= value;	
					}

				} 
				catch (JSONException e) 
				{
					// Malformed JSON drops the whole message: it is logged, no notification is
					// posted and native is not called.
					PlatformError platformError = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_PlatformError,
																							"PushNotifications.handleRemoteNotification: " + e.toString());

					BFSDebug.e(platformError.toString());

					return null;	
				}
			}

			// Each message gets a fresh random id and the current time, and the remaining text
			// fields are left empty.
			Notification data 		= new Notification(Notification.Type.REMOTE, UUID.randomUUID().toString(), message, "", "", "", "", System.currentTimeMillis());

			ArrayList<String> messages 	= new ArrayList<String>();
			messages.add(data.getMessage());

			// One publish id from the cache is set on the Notification and passed to notify.
			int fireNotificationId 	= NotificationPublisher.NotificationCache.getNextPublishId(ApplicationContext.getMainApplicationInstance());
			data.setPublishId(fireNotificationId);
			
			Application app 		= ApplicationContext.getMainApplicationInstance();
			Intent notificationIntent = NotificationPublisher.createNotificationIntent(app);
			if(null != notificationIntent)
			{
				Bundle remoteExtras = remoteIntent.getExtras();
				notificationIntent.putExtra("notification", remoteExtras);
				NotificationPublisher.notify(app, messages, fireNotificationId, data.getSoundResourceFileName(), data.getLaunchUrl(), data.getChannelId(), null, notificationIntent);
			}
			else
				return null;
			
			// Native hears of the message only after a notification was posted; items stays null
			// when no custom payload came.
			nativeOnMessageReceived(message, items);
			return data;
		}
		
		return null;
	}
}
