/*
 * Connects a native game layer to Google Play Games through one GoogleApiClient. Native code calls
 * the public methods with a long handle, and the outcome comes back through a static native
 * callback that carries that handle together with a PlatformError, or null on success. Login runs
 * connect, then resolves a connection failure through an activity result, with a single retry for
 * the first silent login; the login flags are changed under the instance lock. The other requests
 * check the connection first, then issue a PendingResult whose callback converts the Status
 * through GoogleGameResponse. Login, photo loading and the default screens keep their handle in a
 * NativeHandle field, so only one request of each kind can be pending at a time.
 */
package com.eltanix.bf_google_game;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.io.ByteArrayOutputStream;

/**
 * Registers with the lifecycle provider when it is constructed; dispose removes that registration.
 */
public class GoogleGame extends LifecycleListener
{
	/**
	 * These scope values arrive from native code as plain ints, and toLeaderboardPlayerScope and
	 * toGooglePlayLeaderboardTimeScope map them to LeaderboardVariant constants.
	 */
	private static final int PLAYER_SCOPE_GLOBAL = 0;
	private static final int PLAYER_SCOPE_FRIENDS = 1;

	/**
	 * No code reads TIME_SCOPE_ALLTIME by name: the default branch of the time-scope converter
	 * covers it, together with any unknown value.
	 */
	private static final int TIME_SCOPE_DAILY = 0;
	private static final int TIME_SCOPE_WEEKLY = 1;
	private static final int TIME_SCOPE_ALLTIME = 2;

	/**
	 * getPhoto only compares these values; any other size value gets the icon, and only when the
	 * player has no hi-res image.
	 */
	private static final int PHOTO_SIZE_HI_RES = 0;
	private static final int PHOTO_SIZE_ICON = 1;

	/**
	 * One instance handles both success and failure for m_client. A success or a final failure
	 * ends in the outer handleLoginResult, which resets the login flags and replies to native.
	 */
	private class _ConnectionCallback implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
	{
		public void onConnected(Bundle bundle)
		{
			synchronized(GoogleGame.this)
			{
				// Clearing the flag here means checkConnectionStatus and login stop reporting
				// CONNECTION_SUSPENDED once the client is back.
				m_connectionSuspended = false;
				GoogleGame.this.handleLoginResult(null); // Login successful
			}
		}

		/**
		 * Only records the suspension. isAuthenticated still counts the session, while login and
		 * checkConnectionStatus use the flag to refuse requests.
		 */
		public void onConnectionSuspended(int cause)
		{
			synchronized(GoogleGame.this)
			{
				m_connectionSuspended = true;
			}
		}

		/**
		 * Maps the ConnectionResult to a PlatformError before the outer method resets the flags
		 * and replies.
		 */
		private void handleLoginResult(ConnectionResult result)
		{
			PlatformError error = GoogleGameResponse.createError(result);
			GoogleGame.this.handleLoginResult(error);
		}

		public void onConnectionFailed(ConnectionResult result)
		{
			// If a connection failure is already being resolved, report the failure.
			if (true == m_resolvingConnectionFailure)
			{
				handleLoginResult(result);
				return;
			}

			// Without a resolution there is no intent to launch, so the failure ends the login at
			// once.
			if (false == result.hasResolution())
			{
				handleLoginResult(result);
			}
			else
			{
				synchronized(GoogleGame.this)
				{
					// If a silent login is not attempted (aka this is a regular login attempt) start
					// the resolution intent.
					if (false == m_attemptingSilentLogin)
					{
						// Set before launching, so that a failure arriving while the resolution
						// screen is open is reported instead of starting a second resolution;
						// handleLoginIntentResult clears it.
						m_resolvingConnectionFailure = true;
						try
						{
							// The user's answer comes back through onActivityResult under
							// RESOLVE_LOGIN_REQUEST_CODE and is handled by
							// handleLoginIntentResult.
							result.startResolutionForResult(ApplicationContext.getMainActivityInstance(), RESOLVE_LOGIN_REQUEST_CODE);
						}
						catch (IntentSender.SendIntentException e)
						{
							// The flag is reset because nothing was launched, so no activity
							// result will arrive to clear it.
							m_resolvingConnectionFailure = false;
							
							synchronized(GoogleGame.this)
							{
								PlatformError error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, e.toString());
								GoogleGame.this.handleLoginResult(error);
							}
							return;
						}
					}
					else
					{
						// A silent attempt never shows UI. Only the first silent attempt in this
						// object's lifetime gets the retry, because m_isFirstSilentLogin is never
						// set back to true.
						if (true == m_isFirstSilentLogin)
						{
							m_isFirstSilentLogin = false;
							if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)
							{
								// On the first silent login, retry the connection once if sign in is required.
								ApplicationContext.getMainHandlerInstance().post(new Runnable()
								{
									// Runs later on the main thread, after this callback has
									// returned. m_attemptingSilentLogin is still true, so a second
									// failure takes the non-first branch and is reported.
									public void run()
									{
										synchronized(GoogleGame.this)
										{
											m_client.connect();
										}
									}
								});
							}
							else
							{
								// Login unsuccessful.
								handleLoginResult(result);
							}
						}
						else
						{
							// Login unsuccessful.
							handleLoginResult(result);
						}
					}
				}
			}
		}
	}

	/**
	 * Finishes a getPhoto request: it draws the loaded Drawable into an ARGB_8888 bitmap, encodes
	 * it as PNG and replies with the handle held in m_getPhotoHandle. There is a single shared
	 * instance, so it depends on only one photo load being pending.
	 */
	private class _OnImageLoadedListener implements ImageManager.OnImageLoadedListener
	{
		public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
		{
			// The failure is reported as PHOTO_UNAVAILABLE, using the stored photo handle.
			if (false == isRequestedDrawable)
			{
				// An error occurred and the specified image could not be loaded.
				GoogleGame.nativeGetPhotoCallback(null, GoogleGameResponse.createError(GoogleGameResponse.PHOTO_UNAVAILABLE), m_getPhotoHandle.swap().get());
				return;
			}

			int width = 0;
			int height = 0;

			// The drawable's current bounds come first; when they are empty, the intrinsic size is
			// used instead. That size is -1 for drawables that have none, which the next check
			// catches.
			if (false == drawable.getBounds().isEmpty())
			{
				width = drawable.getBounds().width();
			}
			else
			{
				width = drawable.getIntrinsicWidth();
			}

			if (false == drawable.getBounds().isEmpty())
			{
				height = drawable.getBounds().height();
			}
			else
			{
				height = drawable.getIntrinsicHeight();
			}

			// Example: a drawable with empty bounds and an intrinsic width of -1 stops here with
			// "Invalid drawable" instead of reaching createBitmap, which rejects sizes that are
			// not positive.
			if ((width <= 0) || (height <= 0))
			{
				GoogleGame.nativeGetPhotoCallback(null, GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Invalid drawable"), m_getPhotoHandle.swap().get());
				return;
			}

			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds are set to the whole canvas so the drawable fills the bitmap exactly.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);

			byte[] imageData = null;

			PlatformError error = null;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect on the output.
			if (true == bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* Quality. 0 means compress for min size, 100 is for max quality*/, baos))
			{
				imageData = baos.toByteArray();
			}
			else
			{
				// Compression to png failed?
				error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Unable to compess photo to png.");
			}

			// One reply covers both outcomes: the bytes with a null error, or null bytes with the
			// compression error.
			GoogleGame.nativeGetPhotoCallback(imageData, error, m_getPhotoHandle.swap().get());
		}
	}

	/**
	 * Built once in the constructor. Every request goes through it, and the login, logout and
	 * connection callbacks use it under the instance lock.
	 */
	private GoogleApiClient m_client;

	/**
	 * True during a login started with attemptSilent. A resolvable failure is then retried or
	 * reported instead of opening the sign-in screen. handleLoginResult clears it.
	 */
	private boolean m_attemptingSilentLogin = false;
	/**
	 * Allows the one-time silent retry in onConnectionFailed.
	 */
	private boolean m_isFirstSilentLogin = true;
	/**
	 * True while the resolution screen launched by onConnectionFailed is pending.
	 */
	private boolean m_resolvingConnectionFailure = false;
	/**
	 * Set by onConnectionSuspended and cleared by onConnected.
	 */
	private boolean m_connectionSuspended = false;

	/**
	 * Holds the pending login handle. When set fails, login answers REQUEST_IN_FLIGHT with the
	 * caller's handle.
	 */
	private NativeHandle m_loginHandle = new NativeHandle();
	/**
	 * The leaderboard and achievements screens share this handle, so only one of those screens can
	 * be pending at a time across both.
	 */
	private NativeHandle m_handle = new NativeHandle();
	/**
	 * getPhoto sets it, and every later step of the photo load, including the image listener,
	 * replies through it.
	 */
	private NativeHandle m_getPhotoHandle = new NativeHandle();

	/**
	 * Created from the application instance, not the activity, and used only for player photos.
	 */
	private ImageManager m_imageManager = ImageManager.create(ApplicationContext.getMainApplicationInstance());

	/**
	 * These request codes separate this class's activity results in onActivityResult; results with
	 * any other code are ignored there.
	 */
	private static final int RESOLVE_LOGIN_REQUEST_CODE = 56754322;
	private static final int LEADERBOARD_UI_REQUEST_CODE = 10100022;
	private static final int ACHIEVEMENTS_UI_REQUEST_CODE = 532232;
	
	private _ConnectionCallback m_connectionCallbacks = new _ConnectionCallback();
	private _OnImageLoadedListener m_imageLoaderListener = new _OnImageLoadedListener();

	/**
	 * A main activity must already exist, because the client is built from it.
	 */
	public GoogleGame()
	{
		// Create the Google Api Client.
		Activity activity = ApplicationContext.getMainActivityInstance();
		m_client = new GoogleApiClient.Builder(activity)
			.addConnectionCallbacks(m_connectionCallbacks)
			.addOnConnectionFailedListener(m_connectionCallbacks)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.build();

		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
	}

	/**
	 * Every login attempt ends here. It resets the resolution and silent flags, then replies only
	 * when a login handle is pending. A connection event that no login call is waiting for is
	 * therefore not reported.
	 */
	private synchronized void handleLoginResult(PlatformError error)
	{
		m_resolvingConnectionFailure = false;
		m_attemptingSilentLogin = false; // Reset this no matter whether or not the attempt was successful so any future connection failures will be handled properly
		if (true == m_loginHandle.isValid())
		{
			GoogleGame.nativeLoginCallback(error, m_loginHandle.swap().get());
		}
	}

	/**
	 * Only unregisters the lifecycle listener; the client is neither disconnected nor signed out.
	 */
	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
	}
	
	/**
	 * Takes the result of the resolution screen. A result other than RESULT_OK, including a
	 * cancel, ends the login with PLATFORM_ERROR and the code; for example, a cancel gives "...
	 * code: 0". On RESULT_OK, the login succeeds if the client is already connected; otherwise it
	 * connects again, and the connection callbacks deliver the outcome.
	 */
	private synchronized void handleLoginIntentResult(int resultCode)
	{
		m_resolvingConnectionFailure = false;
		
		if (Activity.RESULT_OK != resultCode)
		{
			handleLoginResult(GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Error during connection failure resolution code: " + Integer.toString(resultCode)));
		}
		else if (true == m_client.isConnected())
		{
			handleLoginResult(null); // Login successful
		}
		else
		{
			m_client.connect();
		}
	}

	/**
	 * Takes the result of the leaderboard or achievements screen. Both RESULT_OK and
	 * RESULT_CANCELED count as success, since closing the screen is a normal exit.
	 * RESULT_RECONNECT_REQUIRED fails the request with NOT_LOGGED_IN.
	 */
	private void handleGoogleGameDefaultUIIntentResult(int resultCode)
	{
		PlatformError error = null;
		if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
		{
			error = GoogleGameResponse.createError(GoogleGameResponse.NOT_LOGGED_IN);
			// Native is told separately about the logout, apart from the reply to the pending
			// request.
			m_client.disconnect(); // Reset the client to a 'disconnected' state so that we may connect again.
			nativeUserLoggedOutThroughGoogleGameDefaultUI();
		}
		else if ((resultCode != Activity.RESULT_OK) && (resultCode != Activity.RESULT_CANCELED))
		{
			error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Intent error response: " + Integer.toString(resultCode));
		}
		
		// Replies with the handle stored by whichever display method opened the screen.
		nativeResponseCallabck(error, m_handle.swap().get());
	}

	/**
	 * Called for activity results. Only the three request codes of this class are acted on.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (RESOLVE_LOGIN_REQUEST_CODE == requestCode)
		{
			handleLoginIntentResult(responseCode);
		}
		else if ((LEADERBOARD_UI_REQUEST_CODE == requestCode) || (ACHIEVEMENTS_UI_REQUEST_CODE == requestCode))
		{
			handleGoogleGameDefaultUIIntentResult(responseCode);
		}
	}

	public boolean isConnected()
	{
		// The && short-circuits, so getConnectionResult is only asked about the Games API once the
		// client reports that it is connected.
		return (true == m_client.isConnected()) && m_client.getConnectionResult(Games.API).isSuccess();
	}
	
	public boolean isConnectionSuspended()
	{
		return m_connectionSuspended;
	}

	public boolean isAuthenticated()
	{
		// A suspended connection still counts as authenticated.
		return (true == isConnected()) || (true == isConnectionSuspended());
	}

	/**
	 * Every request checks this first. It returns null when requests can run, otherwise
	 * NOT_LOGGED_IN when not connected, and CONNECTION_SUSPENDED only when connected but flagged
	 * as suspended.
	 */
	public PlatformError checkConnectionStatus()
	{
		return (false == isConnected())
			? GoogleGameResponse.createError(GoogleGameResponse.NOT_LOGGED_IN)
			: ((true == isConnectionSuspended())
				? GoogleGameResponse.createError(GoogleGameResponse.CONNECTION_SUSPENDED)
				: null);
	}

	/**
	 * If already connected, the login succeeds at once; if suspended, it fails with
	 * CONNECTION_SUSPENDED. Both replies use the caller's handle and leave m_loginHandle alone. In
	 * every other case the handle is stored and the reply comes later through handleLoginResult.
	 */
	public void login(boolean attemptSilent, long handle)
	{
		if (true == isConnected())
		{
			GoogleGame.nativeLoginCallback(null, handle);
		}
		else if (true == isConnectionSuspended())
		{
			PlatformError error = GoogleGameResponse.createError(GoogleGameResponse.CONNECTION_SUSPENDED);
			GoogleGame.nativeLoginCallback(error, handle);
		}
		else
		{
			synchronized(this)
			{
				// Rejected as in flight when a login handle is already stored or the client is
				// already connecting.
				if ((false == m_loginHandle.set(handle)) || (true == m_client.isConnecting()))
				{
					PlatformError error = GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT);
					GoogleGame.nativeLoginCallback(error, handle);
					return;
				}
				// onConnectionFailed reads this to choose between showing the resolution screen
				// and a silent retry or report.
				m_attemptingSilentLogin = attemptSilent;
				m_client.disconnect(); // Cancel any pending or suspended connection attempt!
				m_client.connect(); // Start a new connection attempt.
			}
		}
	}

	/**
	 * Signs out of Games only when the Games API is connected, then disconnects. No native
	 * callback is made.
	 */
	public synchronized void logout()
	{
		if (true == isConnected())
		{
			Games.signOut(m_client);
		}

		// Disconnect after signout
		if (true == m_client.isConnected())
		{
			m_client.disconnect();
		}
	}

	/**
	 * Replies at once on the calling thread with no PendingResult. A null current player becomes a
	 * PLATFORM_ERROR.
	 */
	public void loadMe(long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeLoadMeCallback(null, error, handle);
		}
		else
		{
			Player player = Games.Players.getCurrentPlayer(m_client);
			if (null != player)
			{
				GoogleGame.nativeLoadMeCallback(player, null, handle);
			}
			else
			{
				error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "Unknown error occurred while getting current player");
				GoogleGame.nativeLoadMeCallback(null, error, handle);
			}
		}
	}

	// Only one get photo request may be in flight at a time (m_getPhotoHandle).
	public void getPhoto(String playerId, int photoSize, long handle)
	{
		// These early replies use the caller's handle, because nothing has been stored in
		// m_getPhotoHandle yet.
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeGetPhotoCallback(null, error, handle);
		}
		else if (false == m_getPhotoHandle.set(handle))
		{
			error = GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT);
			GoogleGame.nativeGetPhotoCallback(null, error, handle);
		}
		else
		{
			// Runs in two asynchronous stages: loadPlayer finds the player, then ImageManager
			// loads the chosen image into m_imageLoaderListener, which completes the request.
			// Every failure in between replies through m_getPhotoHandle.
			ResultCallback<Players.LoadPlayersResult> callback = new ResultCallback<Players.LoadPlayersResult>()
			{
				@Override
				public void onResult(Players.LoadPlayersResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					if (null != error)
					{
						GoogleGame.nativeGetPhotoCallback(null, error, m_getPhotoHandle.swap().get());
					}
					else
					{
						Player player = (response.getPlayers().getCount() > 0) ? response.getPlayers().get(0) : null; // Only one player is retrieved; an empty buffer is reported below

						if (null == player)
						{
							error = GoogleGameResponse.createError(GoogleGameResponse.PLATFORM_ERROR, "No players returned from query.");
							GoogleGame.nativeGetPhotoCallback(null, error, m_getPhotoHandle.swap().get());
						}
						else
						{
							// Prefer the requested size; fall back to the icon if there is no hi-res image.
							Uri photoUri = null;
							// Example: a hi-res request for a player with only an icon gets the
							// icon through the second clause. An icon request for a player with
							// only a hi-res image gets null and PHOTO_UNAVAILABLE, because nothing
							// falls back from icon to hi-res.
							if ((PHOTO_SIZE_HI_RES == photoSize) && (true == player.hasHiResImage()))
							{
								photoUri = player.getHiResImageUri();
							}
							else if (((PHOTO_SIZE_ICON == photoSize) && (true == player.hasIconImage())) || ((true == player.hasIconImage()) && (false == player.hasHiResImage())))
							{
								photoUri = player.getIconImageUri();
							}

							if (null == photoUri)
							{
								error = GoogleGameResponse.createError(GoogleGameResponse.PHOTO_UNAVAILABLE);
								GoogleGame.nativeGetPhotoCallback(null, error, m_getPhotoHandle.swap().get());
							}
							else
							{
								m_imageManager.loadImage(m_imageLoaderListener, photoUri);
							}
						}
					}
				}
			};

			// Until one of the paths above or the image listener replies, the handle stays stored
			// and further getPhoto calls are refused.
			PendingResult<Players.LoadPlayersResult> pendingResult = Games.Players.loadPlayer(m_client, playerId);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * The handle is captured by the callback rather than kept in a field, so several score posts
	 * can be pending at once.
	 */
	public void postScore(long score, String leaderboardId, long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else
		{
			ResultCallback<Leaderboards.SubmitScoreResult> callback = new ResultCallback<Leaderboards.SubmitScoreResult>()
			{
				@Override
				public void onResult(Leaderboards.SubmitScoreResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					GoogleGame.nativeResponseCallabck(error, handle);
				}
			};

			PendingResult<Leaderboards.SubmitScoreResult> pendingResult = Games.Leaderboards.submitScoreImmediate(m_client, leaderboardId, score);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * Reads the current player's score from the public collection only. If the player has no score
	 * on the board, native gets 0 with a null error.
	 */
	public void getMyScore(int timeScope, String leaderboardId, long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeGetMyScoreCallback(error, 0, handle);
		}
		else
		{
			ResultCallback<Leaderboards.LoadPlayerScoreResult> callback = new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
			{
				@Override
				public void onResult(Leaderboards.LoadPlayerScoreResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					
					long score = 0;
					LeaderboardScore leaderboardScore = (null == error) ? response.getScore() : null;
					if ((null == error) && (null != leaderboardScore))
					{
						score = leaderboardScore.getRawScore();
					}
					
					GoogleGame.nativeGetMyScoreCallback(error, score, handle);
				}
			};

			// Example: timeScope 0 asks for the daily score, while 2 or any unknown value asks for
			// all time.
			PendingResult<Leaderboards.LoadPlayerScoreResult> pendingResult = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(m_client, leaderboardId, toGooglePlayLeaderboardTimeScope(timeScope), LeaderboardVariant.COLLECTION_PUBLIC);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * Passes the LeaderboardScoreBuffer and its count to native, which reads the entries from it.
	 * On an error, native gets a null buffer and a count of 0.
	 */
	public void getLeaderboardScores(int timeScope, int playerScope, int count, String leaderboardId, long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeGetLeaderboardScoresCallback(null, 0, error, handle);
		}
		else
		{
			ResultCallback<Leaderboards.LoadScoresResult> callback = new ResultCallback<Leaderboards.LoadScoresResult>()
			{
				@Override
				public void onResult(Leaderboards.LoadScoresResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					
					LeaderboardScoreBuffer buffer = null;
					int numScores = 0;
					if (null == error)
					{
						buffer = response.getScores();
						if (null != buffer)
						{
							numScores = buffer.getCount();
						}
					}
					
					GoogleGame.nativeGetLeaderboardScoresCallback(buffer, numScores, error, handle);
				}
			};

			// Example: timeScope 1 and playerScope 1 load weekly scores from the social
			// collection, centred on the current player, with up to count entries.
			PendingResult<Leaderboards.LoadScoresResult> pendingResult = Games.Leaderboards.loadPlayerCenteredScores(m_client, leaderboardId, toGooglePlayLeaderboardTimeScope(timeScope), toLeaderboardPlayerScope(playerScope), count);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * Opens the screen for one leaderboard. The request finishes in
	 * handleGoogleGameDefaultUIIntentResult.
	 */
	public void displayLeaderboardsUI(String leaderboardId, long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else if (false == m_handle.set(handle))
		{
			error = GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT);
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else
		{
			Activity activity = ApplicationContext.getMainActivityInstance();
			Intent intent = Games.Leaderboards.getLeaderboardIntent(m_client, leaderboardId);
			// REORDER_TO_FRONT brings an existing instance of the screen to the front instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivityForResult(intent, LEADERBOARD_UI_REQUEST_CODE);
		}
	}

	/**
	 * Same flow as the overload above, but opens the list of all leaderboards under the same
	 * request code and handle field.
	 */
	public void displayLeaderboardsUI(long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else if (false == m_handle.set(handle))
		{
			error = GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT);
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else
		{
			Activity activity = ApplicationContext.getMainActivityInstance();
			Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(m_client);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivityForResult(intent, LEADERBOARD_UI_REQUEST_CODE);
		}
	}

	/**
	 * Each achievement call captures its handle in its own callback, so several can be pending at
	 * once. The outcome is the Status converted by createError(Status).
	 */
	public void unlockAchievement(String achievementId, long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else
		{
			ResultCallback<Achievements.UpdateAchievementResult> callback = new ResultCallback<Achievements.UpdateAchievementResult>()
			{
				@Override
				public void onResult(Achievements.UpdateAchievementResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					GoogleGame.nativeResponseCallabck(error, handle);
				}
			};

			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.unlockImmediate(m_client, achievementId);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * incrementImmediate adds numSteps to the achievement's current progress.
	 */
	public void incrementAchievementProgress(String achievementId, int numSteps, long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else
		{
			ResultCallback<Achievements.UpdateAchievementResult> callback = new ResultCallback<Achievements.UpdateAchievementResult>()
			{
				@Override
				public void onResult(Achievements.UpdateAchievementResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					GoogleGame.nativeResponseCallabck(error, handle);
				}
			};

			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.incrementImmediate(m_client, achievementId, numSteps);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * setStepsImmediate sets the step count to numSteps rather than adding to it.
	 */
	public void setAchievementProgress(String achievementId, int numSteps, long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else
		{
			ResultCallback<Achievements.UpdateAchievementResult> callback = new ResultCallback<Achievements.UpdateAchievementResult>()
			{
				@Override
				public void onResult(Achievements.UpdateAchievementResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					GoogleGame.nativeResponseCallabck(error, handle);
				}
			};

			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.setStepsImmediate(m_client, achievementId, numSteps);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * Makes a hidden achievement visible, with the same reply path as the other achievement
	 * updates.
	 */
	public void revealAchievement(String achievementId, long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else
		{
			ResultCallback<Achievements.UpdateAchievementResult> callback = new ResultCallback<Achievements.UpdateAchievementResult>()
			{
				@Override
				public void onResult(Achievements.UpdateAchievementResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					GoogleGame.nativeResponseCallabck(error, handle);
				}
			};

			PendingResult<Achievements.UpdateAchievementResult> pendingResult = Games.Achievements.revealImmediate(m_client, achievementId);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * Passes true as forceReload, so the list is fetched from the server rather than from the
	 * local cache. The buffer and its count go to native the same way as leaderboard scores.
	 */
	public void loadAchievements(long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeGetAchievementsCallback(null, 0, error, handle);
		}
		else
		{
			ResultCallback<Achievements.LoadAchievementsResult> callback = new ResultCallback<Achievements.LoadAchievementsResult>()
			{
				@Override
				public void onResult(Achievements.LoadAchievementsResult response)
				{
					PlatformError error = GoogleGameResponse.createError(response.getStatus());
					
					AchievementBuffer achievementBuffer = null;
					int numAchievements = 0;
					if (null == error)
					{
						achievementBuffer = response.getAchievements();
						if (null != achievementBuffer)
						{
							numAchievements = achievementBuffer.getCount();
						}
					}
					
					GoogleGame.nativeGetAchievementsCallback(achievementBuffer, numAchievements, error, handle);
				}
			};
			
			PendingResult<Achievements.LoadAchievementsResult> pendingResult = Games.Achievements.load(m_client, true);
			pendingResult.setResultCallback(callback);
		}
	}

	/**
	 * Shares m_handle with the leaderboard screens, so it is refused while either of them is
	 * pending.
	 */
	public void displayAchievementsUI(long handle)
	{
		PlatformError error = checkConnectionStatus();
		if (null != error)
		{
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else if (false == m_handle.set(handle))
		{
			error = GoogleGameResponse.createError(GoogleGameResponse.REQUEST_IN_FLIGHT);
			GoogleGame.nativeResponseCallabck(error, handle);
		}
		else
		{
			Activity activity = ApplicationContext.getMainActivityInstance();
			Intent intent = Games.Achievements.getAchievementsIntent(m_client);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivityForResult(intent, ACHIEVEMENTS_UI_REQUEST_CODE);
		}
	}

	/**
	 * Example: 0 maps to daily, 1 to weekly, and 2, 7 or any other value to all time.
	 */
	private static final int toGooglePlayLeaderboardTimeScope(int timeScope)
	{
		switch(timeScope)
		{
			case TIME_SCOPE_DAILY: return LeaderboardVariant.TIME_SPAN_DAILY;
			case TIME_SCOPE_WEEKLY: return LeaderboardVariant.TIME_SPAN_WEEKLY;
			default: return LeaderboardVariant.TIME_SPAN_ALL_TIME;
		}
	}

	/**
	 * Only 0 selects the public collection; 1 and every other value select the social collection.
	 */
	private static final int toLeaderboardPlayerScope(int playerScope)
	{
		switch (playerScope)
		{
			case PLAYER_SCOPE_GLOBAL: return LeaderboardVariant.COLLECTION_PUBLIC;
			default: return LeaderboardVariant.COLLECTION_SOCIAL;
		}
	}

	/**
	 * Implemented in native code. Each reply carries back the handle native supplied, so native
	 * can match it to its request.
	 */
	private static native void nativeLoginCallback(PlatformError error, long handle);
	private static native void nativeLoadMeCallback(Player player, PlatformError error, long handle);
	private static native void nativeGetPhotoCallback(byte[] byteArray, PlatformError error, long handle);
	private static native void nativeResponseCallabck(PlatformError error, long handle);
	private static native void nativeGetMyScoreCallback(PlatformError error, long score, long handle);
	private static native void nativeGetLeaderboardScoresCallback(LeaderboardScoreBuffer scoreBuffer, int count, PlatformError error, long handle);
	private static native void nativeGetAchievementsCallback(AchievementBuffer achievementsBuffer, int count, PlatformError error, long handle);
	/**
	 * Takes no handle, because it is a notification outside any request rather than a reply to
	 * one.
	 */
	private static native void nativeUserLoggedOutThroughGoogleGameDefaultUI();
}
