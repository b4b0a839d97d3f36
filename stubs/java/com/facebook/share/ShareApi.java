// Stand-in for the Facebook SDK's ShareApi: shares without a dialog by posting the link to the
// stand-in Graph's "me/feed" with the current token; the callback gets the new post's id or the
// Graph's error.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi
{
	public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback)
	{
		try
		{
			GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", ((ShareLinkContent)shareContent).toPost(), new GraphRequest.Callback()
			{
				public void onCompleted(GraphResponse response)
				{
					if (response.getError() != null)
						callback.onError(new FacebookException(response.getError().getErrorMessage()));
					else
						callback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id", null)));
				}
			}).executeAsync();
		}
		catch (Exception e)
		{
			callback.onError(new FacebookException(e.toString()));
		}
	}
}
