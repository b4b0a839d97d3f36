package com.eltanix.bf_notification_amazon;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

public class PushNotificationListenerService extends ADMMessageHandlerBase
{
    /**
     * Routes ADM broadcasts to PushNotificationListenerService.
     */
    public static class ADMReceiver extends ADMMessageReceiver
    {
    	public ADMReceiver() 
        {
            super(PushNotificationListenerService.class);
        }
    }
    
    public PushNotificationListenerService()
    {
        // The name passed to the base class is this class's fully qualified name.
        super("com.eltanix.bf_notification_amazon.PushNotificationListenerService");
    }

	@Override
	protected void onMessage(Intent intent) 
	{
		// The posted message is forwarded to the game there. It is not when no message was found,
		// the custom JSON was malformed, or no notification intent was available.
		PushNotifications.handleRemoteNotification(intent);
	}

	@Override
	protected void onRegistered(String newRegistrationId) 
	{
		PushNotifications.onRegistered(newRegistrationId);
	}

	@Override
	protected void onRegistrationError(String errorId) 
	{
		PushNotifications.onRegistrationError(errorId);
	}

	@Override
	protected void onUnregistered(String registrationId) 
	{
		PushNotifications.onUnregistered(registrationId);
	}
}
