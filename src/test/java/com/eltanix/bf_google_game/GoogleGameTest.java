/*
 * Drives GoogleGame's login, player, score and achievement calls against Play Games classes whose
 * state is set through static fields. Each operation takes a trailing handle and answers with a
 * native callback recorded in NativeCalls. The sign-in, leaderboard and achievement screens are
 * started for result on the test activity and finished with callOnActivityResult. The login()
 * helper completes login(true, 99) and clears the recorded calls, so later indexes start at 0.
 */
package com.eltanix.bf_google_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.testing.GameTestBase;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import gamestub.Device;
import gamestub.NativeCalls;

public class GoogleGameTest extends GameTestBase
{
	private static final int ALL_TIME = 2;
	private static final int ICON = 1;

	private GoogleGame m_game;

	@Before
	public void playerSignedIn() throws Exception
	{
		// Set before launch, so the player starts out signed in.
		setStatic(Games.class, "s_signedOut", false);
		launch();
		m_game = new GoogleGame();
	}

	@Test
	public void loginLoadsThePlayerAndPhotoUntilLogout()
	{
		m_game.loadMe(1);
		// For loadMe the error is the second argument, unlike login, where it comes first.
		assertEquals(GoogleGameResponse.NOT_LOGGED_IN, code(Device.await("nativeLoadMeCallback").args[1]));

		m_game.login(true, 2);
		m_game.login(true, 3);
		Device.settle();
		List<NativeCalls.Call> logins = NativeCalls.named("nativeLoginCallback");
		assertEquals(2, logins.size());
		// The second login, made while the first is running, is answered first with
		// REQUEST_IN_FLIGHT for handle 3. The first login then succeeds with a null error for
		// handle 2.
		assertEquals(GoogleGameResponse.REQUEST_IN_FLIGHT, code(logins.get(0).args[0]));
		assertEquals(3L, logins.get(0).args[1]);
		assertNull(logins.get(1).args[0]);
		assertEquals(2L, logins.get(1).args[1]);

		m_game.loadMe(4);
		Player player = (Player)NativeCalls.named("nativeLoadMeCallback").get(1).args[0];
		assertEquals("Local Player", player.getDisplayName());
		m_game.getPhoto(player.getPlayerId(), ICON, 5);
		NativeCalls.Call photo = Device.await("nativeGetPhotoCallback");
		assertNull(photo.args[1]);
		byte[] png = (byte[])photo.args[0];
		// The photo bytes start with the PNG signature. ISO-8859-1 maps each byte to exactly one
		// char.
		assertEquals("\u0089PNG", new String(Arrays.copyOf(png, 4), StandardCharsets.ISO_8859_1));

		m_game.logout();
		m_game.loadMe(6);
		assertEquals(GoogleGameResponse.NOT_LOGGED_IN, code(NativeCalls.named("nativeLoadMeCallback").get(2).args[1]));

		// The sign-in screen: cancelled, the player stays signed out; accepted, the login completes.
		long handle = 7;
		// Handle 7 is cancelled on the sign-in screen, and handle 8 is accepted.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK })
		{
			m_game.login(false, handle++);
			Device.settle();
			ShadowActivity.IntentForResult screen = shadowOf(activity.get()).getNextStartedActivityForResult();
			shadowOf(activity.get()).callOnActivityResult(screen.requestCode, result, null);
			Device.settle();
		}
		logins = NativeCalls.named("nativeLoginCallback");
		// A cancelled sign-in screen gives PLATFORM_ERROR. An accepted one gives a null error and
		// leaves the player authenticated.
		assertEquals(GoogleGameResponse.PLATFORM_ERROR, code(logins.get(2).args[0]));
		assertEquals(7L, logins.get(2).args[1]);
		assertEquals(Arrays.asList(null, 8L), Arrays.asList(logins.get(3).args));
		assertTrue(m_game.isAuthenticated());
	}

	@Test
	public void postedScoresAreLoadedAndTheLeaderboardScreenAnswersWhenItReturns()
	{
		login();
		m_game.postScore(500, "board-1", 1);
		m_game.postScore(300, "board-1", 2);
		m_game.getMyScore(ALL_TIME, "board-1", 3);
		m_game.getLeaderboardScores(ALL_TIME, 0, 10, "board-1", 4);
		Device.settle();
		// The callback name is used exactly as it is spelled. Each of the two posts gets one
		// answer.
		assertEquals(2, NativeCalls.named("nativeResponseCallabck").size());
		assertNull(NativeCalls.named("nativeResponseCallabck").get(1).args[0]);
		// The arguments are the error, the score and the handle. The score is 500, not the later
		// 300.
		assertEquals(Arrays.asList(null, 500L, 3L), Arrays.asList(Device.await("nativeGetMyScoreCallback").args));
		NativeCalls.Call scores = Device.await("nativeGetLeaderboardScoresCallback");
		// The board holds one entry, and its raw score is 500.
		assertEquals(1, scores.args[1]);
		assertEquals(500L, ((LeaderboardScoreBuffer)scores.args[0]).get(0).getRawScore());

		m_game.displayLeaderboardsUI("board-1", 5);
		ShadowActivity.IntentForResult screen = shadowOf(activity.get()).getNextStartedActivityForResult();
		assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, screen.intent.getAction());
		shadowOf(activity.get()).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, null);
		// Returning OK from the screen answers with a null error for handle 5.
		assertEquals(Arrays.asList(null, 5L), Arrays.asList(NativeCalls.named("nativeResponseCallabck").get(2).args));

		m_game.displayLeaderboardsUI(6);
		screen = shadowOf(activity.get()).getNextStartedActivityForResult();
		shadowOf(activity.get()).callOnActivityResult(screen.requestCode, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		// RECONNECT_REQUIRED is answered as NOT_LOGGED_IN and sends the logged-out notice once.
		// checkConnectionStatus then also reports NOT_LOGGED_IN.
		assertEquals(GoogleGameResponse.NOT_LOGGED_IN, code(NativeCalls.named("nativeResponseCallabck").get(3).args[0]));
		assertEquals(1, NativeCalls.named("nativeUserLoggedOutThroughGoogleGameDefaultUI").size());
		assertEquals(GoogleGameResponse.NOT_LOGGED_IN, code(m_game.checkConnectionStatus()));
	}

	@Test
	public void achievementChangesAreLoadedAndOneScreenIsOpenAtATime()
	{
		login();
		m_game.unlockAchievement("ach-unlocked", 1);
		m_game.incrementAchievementProgress("ach-steps", 3, 2);
		m_game.setAchievementProgress("ach-steps", 5, 3);
		m_game.revealAchievement("ach-revealed", 4);
		m_game.loadAchievements(5);
		NativeCalls.Call loaded = Device.await("nativeGetAchievementsCallback");
		for (NativeCalls.Call call : NativeCalls.named("nativeResponseCallabck"))
			assertNull(call.args[0]);
		assertEquals(4, NativeCalls.named("nativeResponseCallabck").size());
		AchievementBuffer achievements = (AchievementBuffer)loaded.args[0];
		assertEquals(3, loaded.args[1]);
		// Incrementing by 3 and then setting 5 leaves 5 steps. Each entry lists its id, state and
		// steps.
		assertEquals("[Achievement{ach-unlocked, state 0, steps 0}, Achievement{ach-steps, state 2, steps 5}, Achievement{ach-revealed, state 1, steps 0}]", achievements.toString());

		m_game.displayAchievementsUI(6);
		m_game.displayLeaderboardsUI(7);
		// The leaderboard screen, requested while the achievements screen is open, is refused at
		// once, and only the achievements screen is started.
		assertEquals(GoogleGameResponse.REQUEST_IN_FLIGHT, code(NativeCalls.named("nativeResponseCallabck").get(4).args[0]));
		ShadowActivity.IntentForResult screen = shadowOf(activity.get()).getNextStartedActivityForResult();
		assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
		shadowOf(activity.get()).callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
		// Cancelling this screen is not an error: the answer has a null error for handle 6.
		assertEquals(Arrays.asList(null, 6L), Arrays.asList(NativeCalls.named("nativeResponseCallabck").get(5).args));
	}

	@Test
	public void aSilentLoginOfASignedOutPlayerFailsAfterOneRetry()
	{
		login();
		m_game.logout();
		m_game.login(true, 2);
		Device.settle();
		List<NativeCalls.Call> logins = NativeCalls.named("nativeLoginCallback");
		// One answer is recorded, and its message carries the Play services status text.
		assertEquals(1, logins.size());
		PlatformError error = (PlatformError)logins.get(0).args[0];
		assertEquals(GoogleGameResponse.PLATFORM_ERROR, error.getCode());
		assertTrue(error.getMessage(), error.getMessage().contains("4 - Sign in required"));
	}

	@Test
	public void whileTheSignInScreenIsShownFurtherLoginsAndFailuresDoNotStartAnother() throws Exception
	{
		m_game.login(true, 1);
		Device.settle();
		m_game.logout();
		NativeCalls.clear();

		// After logout, login(false, ...) opens the sign-in screen.
		m_game.login(false, 2);
		Device.settle();
		ShadowActivity.IntentForResult screen = shadowOf(activity.get()).getNextStartedActivityForResult();
		assertEquals(Games.ACTION_SIGN_IN, screen.intent.getAction());
		m_game.login(true, 3);
		Device.settle();
		// While the screen is shown, login(true, 3) records only its own REQUEST_IN_FLIGHT answer.
		assertEquals(1, NativeCalls.all().size());
		assertEquals(GoogleGameResponse.REQUEST_IN_FLIGHT, code(NativeCalls.named("nativeLoginCallback").get(0).args[0]));

		// Play services report the failure again while the screen is shown.
		Field client = GoogleGame.class.getDeclaredField("m_client");
		client.setAccessible(true);
		((GoogleApiClient)client.get(m_game)).connect();
		Device.settle();
		List<NativeCalls.Call> logins = NativeCalls.named("nativeLoginCallback");
		assertEquals(2, logins.size());
		assertEquals(GoogleGameResponse.PLATFORM_ERROR, code(logins.get(1).args[0]));
		// The new failure is answered as PLATFORM_ERROR for handle 2, the login that opened the
		// screen.
		assertEquals(2L, logins.get(1).args[1]);
		// No second sign-in screen has been started.
		assertNull(shadowOf(activity.get()).getNextStartedActivityForResult());
	}

	private void login()
	{
		m_game.login(true, 99);
		assertNull(Device.await("nativeLoginCallback").args[0]);
		NativeCalls.clear();
	}

	private static int code(Object error)
	{
		// A null error fails here with "an error" before the cast is reached.
		assertNotNull("an error", error);
		return ((PlatformError)error).getCode();
	}
}
