// Stand-in for Google Play Games services' entry point (Games): its API, scope and clients, and the
// sign-in service of the device's one local player. Signed in from the start; signOut signs the
// player out, and connecting then fails with SIGN_IN_REQUIRED, resolved on the sign-in screen:
// answered RESULT_OK, the screen signs the player in again.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games
{
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();

	/** The sign-in screen's action (a name of this stand-in). */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.stub.SIGN_IN";

	private static boolean s_signedOut = false;

	private Games()
	{
	}

	public static synchronized void signOut(GoogleApiClient client)
	{
		s_signedOut = true;
	}

	/** The sign-in screen's answer: RESULT_OK signs the local player in, any other leaves them out. */
	public static synchronized void answerSignIn(int resultCode)
	{
		if (resultCode == Activity.RESULT_OK)
			s_signedOut = false;
	}

	/** The sign-in service's answer to GoogleApiClient.connect(). */
	public static synchronized ConnectionResult signIn()
	{
		if (s_signedOut)
			return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN), "Sign in required");
		return new ConnectionResult(ConnectionResult.SUCCESS, null);
	}
}
