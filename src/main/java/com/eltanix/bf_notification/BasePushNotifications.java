/*
 * Connects push-token responses, delivered as local broadcasts, to native code and to the app's
 * lifecycle provider, and turns incoming remote-message bundles into published notifications. The
 * constructor registers this object as a lifecycle listener and registers an inner receiver for
 * GET_PUSH_TOKEN_RESPONSE broadcasts. The receiver keeps the latest non-empty token and passes
 * each response on to native code through the shared native handle. Becoming active re-registers
 * the receiver. Resigning unregisters it and reports a not-available error to native code. dispose
 * undoes both registrations, and subclasses supply the actual registration in
 * registerForRemoteNotifications.
 */
package com.eltanix.bf_notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BasePushNotifications extends LifecycleListener
{

	/**
	 * Bundle key for the token string; the receiver reads it from each response's extras.
	 */
	public static final String PUSH_TOKEN = "com.eltanix.platform.bf_notification..pushnotifications.PUSH_TOKEN";
	/**
	 * Bundle key for a parcelable PlatformError; a non-null value stops the lifecycle provider
	 * from being told about the token.
	 */
	public static final String ERROR = "com.eltanix.platform.bf_notification..pushnotifications.ERROR";
	public static final String GET_PUSH_TOKEN_RESPONSE = "com.eltanix.platform.bf_notification.pushnotifications.GET_PUSH_TOKEN_RESPONSE";
	

	/**
	 * A single static filter is shared by the constructor and onApplicationBecameActive, so both
	 * registrations match the same action.
	 */
	private static final IntentFilter m_intentFilter = new IntentFilter(GET_PUSH_TOKEN_RESPONSE); 
	

	/**
	 * Shared by the outer object and its receiver: the receiver's setNativeHandle stores into it,
	 * and invokeNativeOnPushTokenReceived reads it through swap.
	 */
	private final NativeHandle m_handle = new NativeHandle();
	protected PushTokenBroadcastReceiver m_pushTokenBroadcastReceiver = null;
	
	/**
	 * Non-static so it can reach m_handle and invokeNativeOnPushTokenReceived of the enclosing
	 * instance.
	 */
	public class PushTokenBroadcastReceiver extends BroadcastReceiver 
	{
		private String m_pushType = null;
		private String m_pushToken = null;
		private boolean m_remoteNotificationsAllowed = false;

		public PushTokenBroadcastReceiver(String pushType, String pushToken)
		{
			m_pushType = pushType;
			m_pushToken = pushToken;
		}


		@Override
		public void onReceive(Context context, Intent intent) 
		{	

			Bundle bundle = intent.getExtras();
			String pushToken = bundle.getString(PUSH_TOKEN);
			PlatformError platformError = bundle.getParcelable(ERROR);

			// Locked together with getPushToken so other threads read a complete update; a null or
			// empty token keeps the previous value, such as the one passed to the constructor.
			synchronized(this) {
				if (pushToken != null && !pushToken.isEmpty()){
					m_pushToken = pushToken;
				}
			}

			// Only forwards when remote notifications were allowed and no error came back; it
			// passes the incoming token, not the stored m_pushToken.
			if (m_remoteNotificationsAllowed==true && platformError == null)
			{
				ApplicationContext.getLifecycleProvider().onPushTokenReceived(pushToken, m_pushType);
			}
			

			// Runs whether or not notifications are allowed or an error is present, so native code
			// always gets the response.
			invokeNativeOnPushTokenReceived(pushToken, platformError);

		}

		public void setRemoteNotificationsAllowed(boolean allowed) {
			m_remoteNotificationsAllowed = allowed;
		}

		public synchronized String getPushToken(){
			return m_pushToken;
		}

		
		/**
		 * Returns whatever NativeHandle.set reports for the stored handle.
		 */
		public boolean setNativeHandle(long handle)
		{
			return m_handle.set(handle);
		}
	}
	

	public BasePushNotifications(String pushType, String pushToken)
	{		
		super();
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

		m_pushTokenBroadcastReceiver = new PushTokenBroadcastReceiver(pushType, pushToken);

		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance())
		.registerReceiver(m_pushTokenBroadcastReceiver, m_intentFilter);
	}
	
	/**
	 * Takes the handle with swap and calls native code only when that handle is valid.
	 */
	private void invokeNativeOnPushTokenReceived(String pushToken, PlatformError platformError)
	{
		NativeHandle handle = m_handle.swap();
		
		if (handle.isValid())
		{
			nativeOnPushTokenReceived(pushToken, handle.get(), platformError);
		}
	}
	
	
	/**
	 * Static, so it needs only a context and the message bundle. The text comes from the first
	 * message key, in list order, whose bundle value is non-null. If the key list is null or no
	 * key matches, an error is printed and nothing is published.
	 */
	public static void handleRemoteNotification(Context context, Bundle bundle)
	{
		ArrayList<String> messageKeys = NotificationPublisher.getMessageKeys(context);
		if (null == messageKeys)
		{
			PlatformError error = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError,
				"BasePushNotifications.handleRemoteNotification: could not retrieve message keys");
			error.printError();
			return;
		}

		// Find which key name the sender used to specify the text
		String text = null;
		for (String messageKey : messageKeys)
		{
			text = bundle.getString(messageKey);
			if (text != null)
			{
				break;
			}
		}
		if (null == text)
		{
			PlatformError error = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError,
				"BASEPushNotifications.handleRemoteNotification: message not found using available messageKeys.");
			error.printError();
			return;
		}


		// Fallbacks used when the bundle lacks the matching key: channel "default", no title
		// override, empty category and no sound file.
		final String DEFAULT_CHANNEL_ID = "default";
		final String DEFAULT_CHANNEL_TITLE_OVERRIDE = null;
		final String DEFAULT_CATEGORY = "";
		final String DEFAULT_SOUND_RESOURCE_FILE_NAME = "";
		final String CHANNEL_ID_KEY = "channelId";
		final String DEFAULT_CHANNEL_TITLE_OVERRIDE_KEY = "defaultChannelTitleOverride";
		final String CATEGORY_KEY = "category";
		final String LAUNCH_URL_KEY = "launchUrl";

		// Get channel ID
		String channelId = bundle.getString(CHANNEL_ID_KEY, DEFAULT_CHANNEL_ID);

		// Get default channel title override
		String defaultChannelTitleOverride = bundle.getString(DEFAULT_CHANNEL_TITLE_OVERRIDE_KEY,
			DEFAULT_CHANNEL_TITLE_OVERRIDE);

		// Get category
		String category = bundle.getString(CATEGORY_KEY, DEFAULT_CATEGORY);

		// Find which key name the sender used to specify the sound resource file name
		String soundResourceFileName = DEFAULT_SOUND_RESOURCE_FILE_NAME;
		ArrayList<String> soundKeys = NotificationPublisher.getSoundKeys(context);
		// Each key overwrites the value, so if none match the result is null and is reset below.
		// For example, with keys [a, b] and only b set to "chime", a yields null and b yields
		// "chime".
		for (String soundKey : soundKeys)
		{
			soundResourceFileName = bundle.getString(soundKey);
			if (null != soundResourceFileName)
			{
				break;
			}
		}
		if (null == soundResourceFileName)
		{
			soundResourceFileName = DEFAULT_SOUND_RESOURCE_FILE_NAME;
		}

		// Get the launch URL
		String launchUrl = bundle.getString(LAUNCH_URL_KEY, "");

		// Generate an identifier for the notification
		final UUID identifier = UUID.randomUUID();

		// Publish a notification from the message data
		NotificationPublisher.publishNotificationNow(context, Notification.Type.REMOTE, identifier.toString(), text, category,
			soundResourceFileName, launchUrl, channelId, defaultChannelTitleOverride, "notification", bundle);
	}
	
	
	@Override
	public void onApplicationBecameActive()
	{
		// A registration left from the constructor is dropped first, so the receiver is registered once.
		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance())
							.unregisterReceiver(m_pushTokenBroadcastReceiver);
		// Registering right after unregistering leaves exactly one registration, whatever state
		// the constructor or a prior pause left.
		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance())
							.registerReceiver(m_pushTokenBroadcastReceiver, m_intentFilter);

	}


	@Override
	public void onApplicationResignedActive()
	{
		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance())
							.unregisterReceiver(m_pushTokenBroadcastReceiver);
		
		// Sends a not-available error so a native caller still waiting on a token gets an answer
		// after the receiver stops listening.
		invokeNativeOnPushTokenReceived(null, NotificationResponse.createPlatformError(NotificationResponse.JavaResult_NotAvailable, "Application Resigned Active"));
	}

	
	/**
	 * Changes only whether the lifecycle provider hears about tokens; native code is notified
	 * either way.
	 */
	public void setRemoteNotificationsAllowed(boolean allowed)
	{
		m_pushTokenBroadcastReceiver.setRemoteNotificationsAllowed(allowed);
	}
	

	/**
	 * The receiver handles the result only if it arrives as a GET_PUSH_TOKEN_RESPONSE broadcast
	 * carrying PUSH_TOKEN or ERROR extras.
	 */
	public abstract void registerForRemoteNotifications(long nativeHandle);
	
	/**
	 * Unregisters the broadcast receiver and stops listening to the lifecycle.
	 */
	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance())
							 .unregisterReceiver(m_pushTokenBroadcastReceiver);
	}
	
	/**
	 * Called with the token, or null, together with the handle value and any error.
	 */
	protected static native void nativeOnPushTokenReceived(String pushToken, long nativeHandle, PlatformError platformError);
}
