package com.eltanix.bf_notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Woken by the alarm that NotificationPublisher.setAlarmForNextNotification sets for the next due
 * local notification; NotificationManager.ServiceImpl publishes what is due and sets the next alarm.
 */
public class PublishNotifications extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(context, NotificationManager.ServiceImpl.class));
	}
}
