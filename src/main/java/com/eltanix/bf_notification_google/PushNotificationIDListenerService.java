/*
 * When the Firebase instance-ID token is refreshed, onTokenRefresh reads the current token and
 * sends it as a local GET_PUSH_TOKEN_RESPONSE broadcast. The registration service sends the same
 * action and extra key, so one receiver handles tokens from both paths.
 */
package com.eltanix.bf_notification_google;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_notification.BasePushNotifications;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushNotificationIDListenerService extends FirebaseInstanceIdService
{
    public String token = null;

    @Override
    public void onTokenRefresh()
    {
        String registrationToken = FirebaseInstanceId.getInstance().getToken();

        Intent tokenReceivedIntent = new Intent(BasePushNotifications.GET_PUSH_TOKEN_RESPONSE);
        // Only the token is attached, unlike the registration service, which also attaches an
        // error extra.
        tokenReceivedIntent.putExtra(BasePushNotifications.PUSH_TOKEN, registrationToken);

        LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).sendBroadcast(tokenReceivedIntent);
    }
}
