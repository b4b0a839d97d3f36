// Stand-in for Amazon Device Messaging's handler service base: on a worker thread, a registration
// answer goes to onRegistered or onRegistrationError, a message (its data as string extras) to
// onMessage.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
	public ADMMessageHandlerBase(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (ADM.RECEIVE.equals(intent.getAction()))
			onMessage(intent);
		else if (intent.hasExtra(ADM.ERROR))
			onRegistrationError(intent.getStringExtra(ADM.ERROR));
		else if (ADM.REGISTRATION.equals(intent.getAction()))
			onRegistered(intent.getStringExtra(ADM.REGISTRATION_ID));
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onUnregistered(String registrationId);
}
