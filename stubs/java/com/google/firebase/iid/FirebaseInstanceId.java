// Stand-in for Firebase Instance ID: the push server is not here, so the token is made here, once
// per install (kept in the app's preferences). When it is made, the app's instance-id service
// (action com.google.firebase.INSTANCE_ID_EVENT) is started to hear of it, as on a token refresh.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId
{
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance()
	{
		return INSTANCE;
	}

	public String getToken()
	{
		return token();
	}

	public String getToken(String senderId, String scope) throws IOException
	{
		return token();
	}

	private synchronized String token()
	{
		Context context = ActivityThread.currentApplication();
		SharedPreferences preferences = context.getSharedPreferences("stub.firebase", Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		if (token == null)
		{
			token = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("token", token).commit();
			context.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName()));
		}
		return token;
	}
}
