// Stand-in for Firebase's push message service base: the push host starts the app's service
// (action com.google.firebase.MESSAGING_EVENT) with the message's data as string extras; each one
// reaches onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseMessagingService extends IntentService
{
	public FirebaseMessagingService()
	{
		super("FirebaseMessagingService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		onMessageReceived(new RemoteMessage(intent.getExtras()));
	}

	public void onMessageReceived(RemoteMessage remoteMessage)
	{
	}
}
