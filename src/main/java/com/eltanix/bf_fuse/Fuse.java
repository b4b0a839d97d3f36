/*
 * Bridges the Fuse ad SDK to native code. enable() posts a runnable that retries every second
 * until the network is up and a session start is issued; the SDK's sessionStartReceived callback
 * then marks the session started. showIncentivizedVideoAd and preloadAd each reject the call when
 * no session exists or their handle slot already holds a pending request, and otherwise post the
 * SDK call to the main handler. Later SDK callbacks hand the stored request handle to the static
 * native callbacks. Activity lifecycle events pause, resume or end a started session.
 */
package com.eltanix.bf_fuse;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.fusepowered.FuseError;
import com.fusepowered.FuseSDK;
import com.fusepowered.FuseSDKListener;
import com.fusepowered.IAPOfferInfo;
import com.fusepowered.RewardedInfo;
import com.fusepowered.VGOfferInfo;
import com.fusepowered.util.Player;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Fuse extends LifecycleListener implements FuseSDKListener
{
	/**
	 * Key passed to FuseSDK.startSession on each start attempt.
	 */
	private String m_apiKey;
	/**
	 * Slot for the one pending show request; set() returning false yields error code 1.
	 */
	private NativeHandle m_showAdHandle = new NativeHandle();
	/**
	 * Slot for the one pending preload request, guarded the same way as the show slot.
	 */
	private NativeHandle m_preloadHandle = new NativeHandle();
	/**
	 * Volatile so the write from sessionStartReceived is visible to whichever thread calls enable
	 * or the ad methods.
	 */
	private volatile boolean m_sessionStarted = false;
	/**
	 * Set by the reward callback; adWillClose reads it to tell a completed ad from a cancelled
	 * one.
	 */
	private boolean m_adFinished = false;
	/**
	 * Tracks whether the activity is in the foreground, so a late session start resumes only a
	 * visible activity.
	 */
	private boolean m_activityActive = false;
	/**
	 * Reward held between rewardedAdCompleteWithObject and adWillClose.
	 */
	private float m_reward = 0;
	
	public Fuse( String key )
	{
		// Registering here means lifecycle events arrive from construction on, even before
		// enable() is called.
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
		m_apiKey = key;
	}

	private boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager)ApplicationContext.getMainApplicationInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network and counts as disconnected.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		return isConnected;
	}	
	
	// Keeps retrying to start the session until it succeeds.
	private void makeFuseStartRunnable()
	{
		Runnable startRunnable = new Runnable()
		{
			public void run()
			{
				// Locks the Fuse instance, so no two start attempts run at the same time.
				synchronized( Fuse.this )
				{
					boolean success = startFuse();
					if ( !success )
					{
						Handler handler = ApplicationContext.getMainHandlerInstance();
						// Re-posts this same runnable, giving a retry every 1000 ms until a
						// network is found.
						handler.postDelayed( this, 1000 );
					}
					else
					{
						// onActivityResume resumes only after m_sessionStarted is set, so this
						// covers an activity that was already in the foreground when the start was
						// issued.
						if ( true == m_activityActive )
						{
							Activity activity = ApplicationContext.getMainActivityInstance();
							FuseSDK.resumeSession(activity);							
						}
					}	
				}			
			}	
		};
		ApplicationContext.post( startRunnable );
	}

	
	public void enable()
	{
		// Once the session has started, repeated calls do nothing.
		if ( false == m_sessionStarted )
		{
			makeFuseStartRunnable();
		}
	}
	
	// Returns false only when a session is still needed but no network is available.
	private boolean startFuse()
	{
		// Defaults to true, so an already-started session counts as success.
		boolean started = true;
	
		if ( !m_sessionStarted )
		{
			if ( isNetworkConnected() )
			{
				Activity activity = ApplicationContext.getMainActivityInstance();
				// Success is reported later through sessionStartReceived; on sessionLoginError the
				// retry loop is scheduled again.
				FuseSDK.startSession( m_apiKey, activity, this, null );
			}
			else
			{
				started = false;
			}
		}
		
		return started;
	}
	
	
	/**
	 * Returns null when the request is accepted; the outcome comes later through
	 * nativeShowVideoCallback from adWillClose or adFailedToDisplay.
	 */
	public PlatformError showIncentivizedVideoAd( long requestHandle, final String zoneID )
	{
		PlatformError platformError = null;
		
		if ( !m_sessionStarted )
		{
			platformError = new PlatformError( "fuse", "The session is not valid. Cannot show incentivized video.", FUSE_RESPONSE_CODE_SESSION_NOT_VALID );
		}
		else if ( !m_showAdHandle.set( requestHandle ) )
		{
			platformError = new PlatformError( "fuse", "A request to showIncentivizedVideoAd is already in flight.", FUSE_RESPONSE_CODE_REQUEST_IN_FLIGHT );
		}
		else
		{
			Handler handler = ApplicationContext.getMainHandlerInstance();		
			Runnable showAdRunnable = new Runnable()
			{
				@Override
				public void run()
				{
	                HashMap<String, String> options = new HashMap<String, String>();
	                // Turns off the SDK's pre-roll and post-roll screens around the rewarded
	                // video.
	                options.put( "FuseRewardedAdOptionKey_ShowPreRoll", "false" );
	                options.put( "FuseRewardedAdOptionKey_ShowPostRoll", "false" );
	                FuseSDK.showAdForZoneID( zoneID, options );
				}
			};
			handler.post( showAdRunnable );
		}

		return platformError;
	}
	
	/**
	 * Returns false without asking the SDK while no session has started.
	 */
	public boolean checkForAvailableAds( String zoneID )
	{
		boolean available = false;
		if ( m_sessionStarted )
		{
			available = FuseSDK.isAdAvailableForZoneID( zoneID );
		}
		return available;
	}

	/**
	 * Returns null when accepted; the result arrives in adAvailabilityResponse, which calls
	 * nativePreloadAdCallback.
	 */
	public PlatformError preloadAd( long requestHandle, final String zoneID )
	{
		PlatformError platformError = null;
		
		if ( !m_sessionStarted )
		{
			platformError = new PlatformError( "fuse", "The session is not valid. Cannot preload the ad.", FUSE_RESPONSE_CODE_SESSION_NOT_VALID );
		}
		else if ( !m_preloadHandle.set( requestHandle ) )
		{
			platformError = new PlatformError( "fuse", "A request to preload the ad is already in flight.", FUSE_RESPONSE_CODE_REQUEST_IN_FLIGHT );
		}
		else
		{
			Handler handler = ApplicationContext.getMainHandlerInstance();		
			Runnable preloadRunnable = new Runnable()
			{
				@Override
				public void run()
				{
	                FuseSDK.preloadAdForZoneID( zoneID );
				}
			};
			handler.post( preloadRunnable );
		}

		return platformError;		
	}
	
	/**
	 * Implemented in native code; each receives the request handle the caller supplied, plus the
	 * result and an error or null.
	 */
	private static native void nativePreloadAdCallback( long handleArg, boolean available, PlatformError error );
	private static native void nativeShowVideoCallback( long handleArg, float reward, PlatformError error );
	
	/**
	 * Codes carried in PlatformError objects sent to native callers.
	 */
	public static final int FUSE_RESPONSE_CODE_REQUEST_IN_FLIGHT			= 1;		// The request is already in flight
	public static final int FUSE_RESPONSE_CODE_SESSION_NOT_VALID			= 2;		// The session is not valid at this time
	public static final int FUSE_RESPONSE_CODE_USER_CANCELLED_AD_PLAYBACK	= 3;		// The user cancelled ad playback.
	public static final int FUSE_RESPONSE_CODE_PLATFORM_ERROR				= 4;		// There was an error from the Fuse platform while trying to fulfill the request.

	//-------------------------------------------------------------------------
	// FuseSDKListener

	@Override public void gameConfigurationReceived() {}

	@Override public void sessionStartReceived()
	{
		BFSDebug.i( "Fuse: Session started." );
		// From here on, ad requests are accepted and lifecycle events are forwarded to the SDK.
		m_sessionStarted = true;
	}

	@Override public void sessionLoginError( FuseError error )
	{
		BFSDebug.i( "Fuse: Session start FAILED with error: " + error.errorCode );
		// A failed login restarts the retry loop instead of giving up.
		makeFuseStartRunnable();
	}

	@Override public void accountLoginComplete( int _type, String _accountId )
	{
	}

	@Override public void accountLoginError( String _message, FuseError _error )
	{
	}

	@Override public void didRecieveGCMRegistrationToken( String _token )
	{
	}
	
	@Override public void adAvailabilityResponse( boolean _available, int _responseCode )
	{
		// Availability responses that arrive with no pending preload are ignored.
		if ( m_preloadHandle.isValid() )
		{
			PlatformError error = null;
			// Any nonzero SDK code becomes error code 4, and the availability flag is still passed
			// on.
			if ( 0 != _responseCode )
			{
				error = new PlatformError( "fuse", "Error preloading fuse ad with code " + Integer.toString(_responseCode), FUSE_RESPONSE_CODE_PLATFORM_ERROR );
			}
			nativePreloadAdCallback( m_preloadHandle.swap().get(), _available, error );
		}
	}
	
	@Override public void notificationAction( String _action )
	{		
	}
	
	@Override public void rewardedAdCompleteWithObject( RewardedInfo rewardInfo )
	{	
		// A null reward object gives a reward of 0 while still marking the ad finished.
		if ( null != rewardInfo )
		{
			m_reward = rewardInfo.rewardAmount;
		}
		else
		{
			m_reward = 0.0f;
		}
	
		m_adFinished = true;	
	}
	
	@Override public void adFailedToDisplay()
	{
        // Fails a pending show with reward 0 and code 4; m_adFinished and m_reward are left
        // unchanged here.
        if (m_showAdHandle.isValid())
        {
        	PlatformError error = new PlatformError( "fuse", "Uknown failure to display ad", FUSE_RESPONSE_CODE_PLATFORM_ERROR );
            nativeShowVideoCallback( m_showAdHandle.swap().get(), 0.0f, error );
        }
	}
	
	@Override public void adDidShow( int _adType, int _zoneID )
	{		
	}
	
	@Override public void adWillClose()
	{		
		if ( m_showAdHandle.isValid() )
		{
			PlatformError error = null;
			
			// No reward callback before close means the user quit early, reported as code 3.
			if ( !m_adFinished )
			{
				error = new PlatformError( "fuse", "User cancelled ad playback.", FUSE_RESPONSE_CODE_USER_CANCELLED_AD_PLAYBACK );
			}
			
			// Both values are cleared before the callback so the next ad starts unfinished with no
			// reward; the stored reward is passed on and reset to 0.
			m_adFinished = false;
			float reward = m_reward;		
			m_reward = 0.0f;
			nativeShowVideoCallback( m_showAdHandle.swap().get(), reward, error );
		}
	}

	@Override public void notificationWillClose()
	{
	}
	
	@Override public void purchaseVerification( int _verified, String _transaction_id, String _originalTransactionID )
	{
	}
	
	@Override public void IAPOfferAcceptedWithObject( IAPOfferInfo _offer )
	{
	}
	
	@Override public void virtualGoodsOfferAcceptedWithObject( VGOfferInfo _offer )
	{
	}
	
	@Override public void timeUpdated( Date _date )
	{
	}
	
	@Override public void friendsListError( FuseError _error )
	{
	}
	
	@Override public void friendsListUpdated( ArrayList<Player> _friends )
	{
	}
	
	@Override public void friendsMigrated( String _oldID, FuseError _error )
	{
	}
	
	@Override public void friendRejected( String _id, FuseError _error )
	{
	}
	
	@Override public void friendAccepted( String _id, FuseError _error )
	{
	}
	
	@Override public void friendAdded( String _id, FuseError _error )
	{
	}
	
	@Override public void friendRemoved( String _id, FuseError _error )
	{
	}
			
	//-------------------------------------------------------------------------
	// LifecycleListener

    @Override
    public void onActivityPause()
    {
    	// Cleared first, so a start runnable that succeeds while paused does not resume the
    	// session.
    	m_activityActive = false;
    	
    	if ( true == m_sessionStarted )
    	{
    		// Pause is forwarded only for a started session; before that the SDK has no session to
    		// pause.
    		FuseSDK.pauseSession();
    	}
    }

    @Override
    public void onActivityResume()
    {
    	// Set even before the session starts, so the start runnable knows to resume once it
    	// succeeds.
    	m_activityActive = true;
    	
    	if ( true == m_sessionStarted )
    	{
	        Activity activity = ApplicationContext.getMainActivityInstance();
	        FuseSDK.resumeSession( activity );
    	}
    }
    
    @Override
    public void onActivityDestroy()
    {
    	m_activityActive = false;
    	
    	if ( true == m_sessionStarted )
    	{
    		// Ends the SDK session when the activity is destroyed, but only if a session was
    		// started.
    		FuseSDK.endSession();
    	}
    }
}
