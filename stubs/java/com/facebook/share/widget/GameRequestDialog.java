// Stand-in for the Facebook SDK's GameRequestDialog: the stand-in's user sends the request as shown,
// which posts it to the stand-in Graph's "me/apprequests" ({"message", "data", "filters", "to"}).
// The result reaches the activity's onActivityResult and, through the CallbackManager, the
// registered callback: success, or the Graph's error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;

/**
 * No screen is shown, so every answer comes as RESULT_OK and reaches onSuccess or onError, never
 * onCancel, unlike the SDK's dialog, which the user can cancel.
 */
public class GameRequestDialog
{
	/**
	 * The SDK's Result offers getRequestId and getRequestRecipients; this one shows its id only
	 * through toString.
	 */
	public static final class Result
	{
		private final String m_requestId;

		Result(String requestId)
		{
			m_requestId = requestId;
		}

		@Override
		public String toString()
		{
			return "GameRequestDialog.Result " + m_requestId;
		}
	}

	private static final int RequestCode = 7103;
	private static final String RequestIdKey = "request";
	private static final String ErrorKey = "error";

	private final Activity m_activity;

	public GameRequestDialog(Activity activity)
	{
		m_activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
	{
		((CallbackManager.Registry)callbackManager).register(RequestCode, new CallbackManager.Registry.Handler()
		{
			public void onResult(int resultCode, Intent data)
			{
				if (resultCode != Activity.RESULT_OK)
					callback.onCancel();
				else if (data.hasExtra(ErrorKey))
					callback.onError(new FacebookException(data.getStringExtra(ErrorKey)));
				else
					callback.onSuccess(new Result(data.getStringExtra(RequestIdKey)));
			}
		});
	}

	public void show(GameRequestContent content)
	{
		try
		{
			GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", content.toRequest(), new GraphRequest.Callback()
			{
				public void onCompleted(GraphResponse response)
				{
					Intent data = new Intent();
					if (response.getError() != null)
						data.putExtra(ErrorKey, response.getError().getErrorMessage());
					else
						data.putExtra(RequestIdKey, response.getJSONObject().optString("id", null));
					CallbackManager.Registry.deliver(m_activity, RequestCode, Activity.RESULT_OK, data);
				}
			}).executeAsync();
		}
		catch (Exception e)
		{
			CallbackManager.Registry.deliver(m_activity, RequestCode, Activity.RESULT_OK, new Intent().putExtra(ErrorKey, e.toString()));
		}
	}
}
