// Stand-in for Firebase's instance-id service base: started when the token is made (see
// FirebaseInstanceId), it calls onTokenRefresh on a worker thread.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService
{
	public FirebaseInstanceIdService()
	{
		super("FirebaseInstanceIdService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		onTokenRefresh();
	}

	public void onTokenRefresh()
	{
	}
}
