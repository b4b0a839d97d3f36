/*
 * Google backend for the base push layer. It reports availability from Google Play services and
 * obtains tokens by starting PushNotificationRegistrationIntentService.
 * registerForRemoteNotifications answers the native caller at once through
 * nativeOnPushTokenReceived in three cases: services are missing, a token is already cached in
 * m_pushTokenBroadcastReceiver, or another request already holds the pending handle. Otherwise it
 * stores the handle and starts the service.
 */
package com.eltanix.bf_notification_google;

import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_notification.BasePushNotifications;
import com.eltanix.bf_notification.NotificationResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PushNotifications extends BasePushNotifications
{
    public static final String PUSH_TYPE = "google";

    public PushNotifications()
    {
        super(PUSH_TYPE, null);
    }

    public void setGCMNotificationSenderID(String in_gcmNotificationSenderID)
    {
        // Writes a static field on the service, so the ID applies to every later token request,
        // whichever PushNotifications instance set it.
        PushNotificationRegistrationIntentService.setGCMNotificationSenderID(in_gcmNotificationSenderID);
    }

    @Override
    public void setRemoteNotificationsAllowed(boolean in_isAllowed)
    {
        super.setRemoteNotificationsAllowed(in_isAllowed);

        // Disallowing only updates the base state; no request is started here.
        if (true == in_isAllowed)
        {
            // Kick off a request for push notifications tokens.
            Intent intent = new Intent(ApplicationContext.getMainApplicationInstance(), PushNotificationRegistrationIntentService.class);
            ApplicationContext.getMainApplicationInstance().startService(intent);
        }
    }

    @Override
    public void registerForRemoteNotifications(long in_nativeHandle)
    {
        String device_token = m_pushTokenBroadcastReceiver.getPushToken();

        // Checked first, so unavailable Play services yields an error even when a token was cached
        // earlier.
        if(!areRemoteNotificationsAvailable())
        {
            nativeOnPushTokenReceived(null, in_nativeHandle, NotificationResponse.createPlatformError(
                    NotificationResponse.JavaResult_NotAvailable,
                    "Remote notifications not available."));
        }
        else if (null != device_token)
        {
            // Send back the device token we got earlier.
            nativeOnPushTokenReceived(device_token, in_nativeHandle, null);
        }
        else if (false == m_pushTokenBroadcastReceiver.setNativeHandle(in_nativeHandle))
        {
            // If we didn't provide the device token above, this means another callback is pending.  Should only have 1 pending callback at a time.
            nativeOnPushTokenReceived(null, in_nativeHandle, NotificationResponse.createPlatformError(NotificationResponse.JavaResult_RequestInFlight));
        }
        else
        {
            // Kick off a request for push notifications tokens.
            Intent intent = new Intent(ApplicationContext.getMainApplicationInstance(), PushNotificationRegistrationIntentService.class);
            ApplicationContext.getMainApplicationInstance().startService(intent);
        }
    }

    public static boolean areRemoteNotificationsAvailable()
    {
        // Any status other than SUCCESS, such as missing or out-of-date Play services, counts as
        // unavailable.
        return (ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ApplicationContext.getMainApplicationInstance()));
    }
}
