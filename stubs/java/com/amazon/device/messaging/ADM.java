// Stand-in for Amazon Device Messaging on the device: startRegister makes a registration id once
// per install (kept in the app's preferences) and answers it to the app's ADM receiver (action
// com.amazon.device.messaging.intent.REGISTRATION). The setting stub.adm.registrationError makes
// registration answer that error instead.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM
{
	static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	static final String RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	static final String REGISTRATION_ID = "registration_id";
	static final String ERROR = "error";

	private final Context m_context;

	public ADM(Context context)
	{
		m_context = context.getApplicationContext();
	}

	private SharedPreferences preferences()
	{
		return m_context.getSharedPreferences("stub.adm", Context.MODE_PRIVATE);
	}

	public String getRegistrationId()
	{
		return preferences().getString(REGISTRATION_ID, null);
	}

	public void startRegister()
	{
		Intent answer = new Intent(REGISTRATION).setPackage(m_context.getPackageName());
		String error = System.getProperty("stub.adm.registrationError");
		if (error != null)
		{
			answer.putExtra(ERROR, error);
		}
		else
		{
			String id = getRegistrationId();
			if (id == null)
			{
				id = UUID.randomUUID().toString().replace("-", "");
				preferences().edit().putString(REGISTRATION_ID, id).commit();
			}
			answer.putExtra(REGISTRATION_ID, id);
		}
		m_context.sendBroadcast(answer);
	}
}
