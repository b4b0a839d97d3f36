// Stand-in for the Facebook SDK's LoginManager. Its login dialog is the stand-in's user, who grants
// every permission asked for except those in the setting stub.facebook.refuse (comma separated);
// asked only for refused ones, the user closes the dialog (cancel). The dialog's result reaches the
// activity's onActivityResult; the registered callback then gets a new current AccessToken with
// public_profile and what was granted, for the user of the Graph's "me" document. logOut clears it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager
{
	private static final int RequestCode = 7101;
	private static final String GrantedKey = "granted";
	private static final String DeclinedKey = "declined";
	private static LoginManager s_instance;

	public static synchronized LoginManager getInstance()
	{
		if (s_instance == null)
			s_instance = new LoginManager();
		return s_instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		((CallbackManager.Registry)callbackManager).register(RequestCode, new CallbackManager.Registry.Handler()
		{
			public void onResult(int resultCode, Intent data)
			{
				if (resultCode != Activity.RESULT_OK)
				{
					callback.onCancel();
					return;
				}
				final Set<String> granted = new HashSet<String>(data.getStringArrayListExtra(GrantedKey));
				final Set<String> declined = new HashSet<String>(data.getStringArrayListExtra(DeclinedKey));
				AccessToken previous = AccessToken.getCurrentAccessToken();
				final Set<String> permissions = new HashSet<String>(Arrays.asList("public_profile"));
				final Set<String> allDeclined = new HashSet<String>();
				if (previous != null)
				{
					permissions.addAll(previous.getPermissions());
					allDeclined.addAll(previous.getDeclinedPermissions());
				}
				permissions.addAll(granted);
				allDeclined.addAll(declined);
				allDeclined.removeAll(permissions);
				final String token = UUID.randomUUID().toString();
				final Date now = new Date();
				final Date expires = new Date(now.getTime() + 60L * 24 * 3600 * 1000);
				AccessToken signedIn = new AccessToken(token, FacebookSdk.getApplicationId(), null, permissions, allDeclined, AccessTokenSource.WEB_VIEW, expires, now, expires);
				// The dialog knows its user: the id comes from the Graph's "me" document.
				GraphRequest.newMeRequest(signedIn, new GraphRequest.GraphJSONObjectCallback()
				{
					public void onCompleted(JSONObject me, GraphResponse response)
					{
						AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), me != null ? me.optString("id", null) : null,
								permissions, allDeclined, AccessTokenSource.WEB_VIEW, expires, now, expires);
						AccessToken.setCurrentAccessToken(accessToken);
						callback.onSuccess(new LoginResult(accessToken, granted, declined));
					}
				}).executeAsync();
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(activity, permissions);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}

	private void logIn(Activity activity, Collection<String> permissions)
	{
		ArrayList<String> granted = new ArrayList<String>();
		ArrayList<String> declined = new ArrayList<String>();
		Set<String> refused = new HashSet<String>(Arrays.asList(System.getProperty("stub.facebook.refuse", "").split(",")));
		if (permissions != null)
		{
			for (String permission : permissions)
				(refused.contains(permission) ? declined : granted).add(permission);
		}
		System.out.println("LoginManager: asked " + permissions + ", the user grants " + granted + " and refuses " + declined);
		boolean cancelled = granted.isEmpty() && !declined.isEmpty();
		Intent data = new Intent().putStringArrayListExtra(GrantedKey, granted).putStringArrayListExtra(DeclinedKey, declined);
		CallbackManager.Registry.deliver(activity, RequestCode, cancelled ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}
}
