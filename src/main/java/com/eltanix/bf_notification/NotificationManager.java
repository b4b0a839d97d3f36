/*
 * Static entry points for scheduling, listing and cancelling local notifications and for reading
 * and deleting Android notification channels. They hand the work to NotificationPublisher or the
 * system notification service, using the main application context. An instance only follows the
 * lifecycle: construction registers it and migrates stored notification data, each activity resume
 * clears displayed notifications, and dispose unregisters it. ServiceImpl is an IntentService that
 * publishes expired local notifications for each intent it handles. Below API level 26 (O), the
 * channel methods return empty results and no error.
 */
package com.eltanix.bf_notification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager extends LifecycleListener
{
	private NotificationManager()
	{
		//Add to the lifecycle listener queue
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

		// Migrate the shared preferences notification list if necessary
		NotificationPublisher.migrateNotificationDataStorage(ApplicationContext.getMainApplicationInstance());
	}


	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
	}


	// Scheduling
	static public PlatformError notifyIn(String identifier, String soundResourceFileName, String category, String message, String channelId, long delay)
	{
		// The delay is in milliseconds from now; with a delay of 60000 the target time is one
		// minute past the current wall-clock time.
		return notifyAt(identifier, soundResourceFileName, category, message, channelId, System.currentTimeMillis() + delay);
	}


	static public PlatformError notifyAt(String identifier, String soundResourceFileName, String category, String message, String channelId, long time)
	{
		// Local notifications always get an empty launch URL; the publisher's result is returned
		// unchanged.
		PlatformError error = NotificationPublisher.scheduleNotification(ApplicationContext.getMainApplicationInstance(), Notification.Type.LOCAL, identifier,
			message, category, soundResourceFileName, "", channelId, time);
		
		return error;
	}


	static public Notification[] getScheduledLocalNotifications()
	{
		List<Notification> notifications = NotificationPublisher.getPendingNotifications(ApplicationContext.getMainApplicationInstance(), Notification.Type.LOCAL);

		// Sizing the array to the list lets toArray fill it instead of allocating a new one.
		Notification[] result = new Notification[notifications.size()];
		notifications.toArray(result);
		
		return result;
	}


	static public void cancelScheduledLocalNotification(String uniqueIdentifier)
	{
		NotificationPublisher.cancelScheduledNotification(ApplicationContext.getMainApplicationInstance(), uniqueIdentifier);
	}


    public static class ServiceImpl extends IntentService
    {
		public ServiceImpl()
		{
			// IntentService uses this name for its worker thread.
			super(NotificationManager.class.getSimpleName() + "$" + "ServiceImpl");
		}

        @Override
        protected void onHandleIntent(Intent intent)
        {
			// Scan the notifications and publish any that are pending an expiration
			NotificationPublisher.publishExpiredLocalNotifications(this);
        }
    }


	/**
	 * Runs on every resume, whether or not it follows a pause.
	 */
	@Override
	public void onActivityResume(boolean bFromPause)
	{
		// Clear displayed notifications when we return to the game.
		NotificationPublisher.removeDisplayedNotifications(ApplicationContext.getMainApplicationInstance());
	}

	/**
	 * Gives an empty list below API level 26 or when the system service is unavailable; otherwise
	 * it gives the system's channel list.
	 */
	static public List<NotificationChannel> getNotificationChannels(Context context)
	{
		List<NotificationChannel> channels = new ArrayList<NotificationChannel>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			android.app.NotificationManager androidNotificationManager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != androidNotificationManager)
			{
				channels = androidNotificationManager.getNotificationChannels();
			}
		}

		return channels;
	}


	/**
	 * Collects just the id of each channel, in the order the system lists them.
	 */
	static public String[] getNotificationChannelIds()
	{
		List<String> channelIds = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			List<NotificationChannel> channels = getNotificationChannels(ApplicationContext.getMainApplicationInstance());
			for (NotificationChannel channel : channels)
			{
				channelIds.add(channel.getId());
			}
		}

		String[] result = new String[channelIds.size()];
		channelIds.toArray(result);
		
		return result;
	}


	/**
	 * Returns null on success or below API level 26, an invalid-channel error when the id is
	 * unknown, and an internal error when the system service is unavailable.
	 */
	static public PlatformError deleteNotificationChannel(String channelId)
	{
		PlatformError error = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Get a reference to the notification system service
			Context context = ApplicationContext.getMainApplicationInstance();
			android.app.NotificationManager androidNotificationManager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (null == androidNotificationManager)
			{
				error = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InternalError,
					"Unable to get android.app.NotificationManager system service. Unable to delete channel");
			}
			else
			{
				// Make sure we have a valid channel
				NotificationChannel channel = androidNotificationManager.getNotificationChannel(channelId);
				if (null == channel)
				{
					error = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_InvalidChannel, "Channel does not exist: " + channelId);
				}
				else
				{
					// Delete it
					androidNotificationManager.deleteNotificationChannel(channelId);
				}
			}
		}

		return error;
	}
}
