// Stand-in for Amazon Device Messaging's broadcast receiver base: hands each ADM broadcast
// (registration answer or message) to the app's handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver
{
	private final Class<?> m_handler;

	public ADMMessageReceiver(Class<?> handler)
	{
		m_handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(intent).setClass(context, m_handler));
	}
}
