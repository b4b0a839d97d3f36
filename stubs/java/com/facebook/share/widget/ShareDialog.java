// Stand-in for the Facebook SDK's ShareDialog: every mode can show a link; the stand-in's user
// shares what the dialog shows, which posts it to the stand-in Graph's "me/feed". The result
// reaches the activity's onActivityResult and, through the CallbackManager, the registered
// callback: the new post's id, or the Graph's error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * The mode is only printed and no screen is shown, so the callback never gets onCancel. Only link
 * content can be shared here, while the SDK's dialog also shares photos, video and other content,
 * shows a screen that fits the mode, and can be cancelled by the user.
 */
public class ShareDialog
{
	public enum Mode
	{
		AUTOMATIC,
		NATIVE,
		WEB,
		FEED,
	}

	private static final int RequestCode = 7102;
	private static final String PostIdKey = "post_id";
	private static final String ErrorKey = "error";

	private final Activity m_activity;

	public ShareDialog(Activity activity)
	{
		m_activity = activity;
	}

	public static boolean canShow(Class<? extends ShareContent> contentType)
	{
		return ShareLinkContent.class.isAssignableFrom(contentType);
	}

	public boolean canShow(ShareContent content, Mode mode)
	{
		return content instanceof ShareLinkContent;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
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
					callback.onSuccess(new Sharer.Result(data.getStringExtra(PostIdKey)));
			}
		});
	}

	public void show(ShareContent content, Mode mode)
	{
		System.out.println("ShareDialog: shows " + mode);
		try
		{
			GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", ((ShareLinkContent)content).toPost(), new GraphRequest.Callback()
			{
				public void onCompleted(GraphResponse response)
				{
					Intent data = new Intent();
					if (response.getError() != null)
						data.putExtra(ErrorKey, response.getError().getErrorMessage());
					else
						data.putExtra(PostIdKey, response.getJSONObject().optString("id", null));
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
