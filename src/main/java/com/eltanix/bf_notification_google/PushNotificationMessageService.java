package com.eltanix.bf_notification_google;

import android.os.Bundle;

import com.eltanix.bf_notification.BasePushNotifications;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages that Firebase delivers to the app and publishes each one, with its
 * data as a Bundle, through BasePushNotifications.handleRemoteNotification.
 */
public class PushNotificationMessageService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        BasePushNotifications.handleRemoteNotification(this, bundle);
    }
}
