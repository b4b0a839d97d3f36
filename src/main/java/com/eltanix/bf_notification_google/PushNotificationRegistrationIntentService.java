/*
 * Fetches a push token for a previously set sender ID and reports the outcome by local broadcast.
 * setGCMNotificationSenderID stores the ID in a static field shared by every instance. Each intent
 * passed to onHandleIntent runs getInstanceIDToken on the IntentService worker thread, which
 * returns either a token or a PlatformError. Both values go out on one GET_PUSH_TOKEN_RESPONSE
 * broadcast. If the sender ID is not set before the service starts, the broadcast carries a
 * NotAvailable error and no token.
 */
package com.eltanix.bf_notification_google;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_notification.BasePushNotifications;
import com.eltanix.bf_notification.NotificationResponse;
import com.google.firebase.iid.FirebaseInstanceId;

public class PushNotificationRegistrationIntentService extends IntentService
{
    private static final String TAG = "PushNotificationRegistrationIntentService";
    /**
     * Static, so a value set through PushNotifications applies to every later run of the service;
     * null until set.
     */
    private static String m_GCMNotificationSenderID = null;

    public static synchronized void setGCMNotificationSenderID(String in_gcmNotificationSenderID)
    {
        m_GCMNotificationSenderID = in_gcmNotificationSenderID;
    }

    public PushNotificationRegistrationIntentService() { super(TAG); }

    private static class GetInstanceIdResponse
    {
        public String instanceId;
        public PlatformError error;
    }

    private static GetInstanceIdResponse getInstanceIDToken()
    {
        GetInstanceIdResponse result = new GetInstanceIdResponse();

        try
        {
            // Null and empty IDs are treated alike: no token request is made and instanceId stays
            // null.
            if (m_GCMNotificationSenderID == null || m_GCMNotificationSenderID.isEmpty())
            {
                result.error = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_NotAvailable, TAG + ": getGCMNotificationSenderID() is missing null or empty");
            }
            else
            {
                // This getToken call blocks on the network, which is acceptable here because
                // onHandleIntent runs off the main thread.
                result.instanceId = FirebaseInstanceId.getInstance().getToken(m_GCMNotificationSenderID, "FCM");
            }
        }
        catch (Exception e)
        {
            // Adds a no-connection prefix to the error text when the network type reads "none", so
            // offline failures can be told apart from other failures.
            String errorMessage = "none" == Information.getNetworkTypeAsString() ? "No network connection: " + e.toString() : e.toString();
            result.error = NotificationResponse.createPlatformError(NotificationResponse.JavaResult_NotAvailable, errorMessage);
        }

        return result;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Request the token for this device and broadcast it together with any error.
        GetInstanceIdResponse instanceIdTokenResponse = getInstanceIDToken();

        Intent tokenReceivedIntent = new Intent(BasePushNotifications.GET_PUSH_TOKEN_RESPONSE);
        tokenReceivedIntent.putExtra(BasePushNotifications.PUSH_TOKEN, instanceIdTokenResponse.instanceId);
        // Both extras are always put; the one the helper left unset is null.
        tokenReceivedIntent.putExtra(BasePushNotifications.ERROR, instanceIdTokenResponse.error);

        LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).sendBroadcast(tokenReceivedIntent);
    }
}
