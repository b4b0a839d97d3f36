// Stand-in for the Facebook SDK's AppEventsLogger: prints every event logged and keeps it until
// flush, which posts the kept events to the stand-in Graph as {"events":[...]} at
// "<application id>/activities" (the id given to activateApp); each event is {"name", "value"
// when one is given, "parameters"}. activateApp logs "fb_mobile_activate_app".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Queues every logged event in one static list until flush takes it; unlike the Facebook SDK,
 * which sends queued events by itself in the background, this stub sends nothing unless flush is
 * called, and newLogger ignores its context.
 */
public class AppEventsLogger
{
	private static final Object s_lock = new Object();
	private static JSONArray s_events = new JSONArray();
	private static String s_applicationId;

	private AppEventsLogger()
	{
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	public static void activateApp(Application application, String applicationId)
	{
		synchronized (s_lock)
		{
			s_applicationId = applicationId;
		}
		record("fb_mobile_activate_app", null, null);
	}

	public static void onContextStop()
	{
		System.out.println("AppEventsLogger: context stopped, " + s_events.length() + " events kept");
	}

	public void logEvent(String eventName)
	{
		record(eventName, null, null);
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		record(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum)
	{
		record(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters)
	{
		record(eventName, valueToSum, parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency)
	{
		logPurchase(purchaseAmount, currency, null);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters)
	{
		Bundle purchase = parameters != null ? new Bundle(parameters) : new Bundle();
		purchase.putString("fb_currency", currency.getCurrencyCode());
		record("fb_mobile_purchase", purchaseAmount.doubleValue(), purchase);
	}

	public void flush()
	{
		JSONArray events;
		String applicationId;
		synchronized (s_lock)
		{
			events = s_events;
			s_events = new JSONArray();
			applicationId = s_applicationId;
		}
		System.out.println("AppEventsLogger: flush " + events.length() + " events");
		try
		{
			GraphRequest.newPostRequest(null, "/" + applicationId + "/activities", new JSONObject().put("events", events), null).executeAsync();
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void record(String eventName, Double valueToSum, Bundle parameters)
	{
		try
		{
			JSONObject event = new JSONObject().put("name", eventName);
			if (valueToSum != null)
				event.put("value", valueToSum.doubleValue());
			JSONObject json = new JSONObject();
			if (parameters != null)
			{
				for (String key : parameters.keySet())
					json.put(key, JSONObject.wrap(parameters.get(key)));
			}
			event.put("parameters", json);
			System.out.println("AppEventsLogger: " + event);
			synchronized (s_lock)
			{
				s_events.put(event);
			}
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
