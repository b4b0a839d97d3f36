/*
 * Loads and shows a full-screen publisher interstitial for a native object, reporting each step
 * through nativeInterstitialSignal with a PlatformError on failure. createInterstitial replaces
 * any previous ad and posts the load to the main handler. showInterstitial posts a check that the
 * ad exists and has loaded before showing it. The ad and its listener are shared with those tasks
 * and the listener callbacks, all under this object's lock. Releasing the ad invalidates its
 * listener so that late load results are dropped.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import android.app.Activity;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class InterstitialAd extends LifecycleListener
{
    /**
     * Only ERROR carries a PlatformError; the others pass null.
     */
    public static final int INTERSITIAL_SIGNAL_AD_LOADED = 1;
    public static final int INTERSITIAL_SIGNAL_AD_OPENED = 2;
    public static final int INTERSITIAL_SIGNAL_AD_CLOSED = 3;
    public static final int INTERSITIAL_SIGNAL_AD_LEFT_APPLICATION = 4;
    public static final int INTERSITIAL_SIGNAL_ERROR = 5;

    /**
     * These also index m_errorMessages and become the PlatformError code.
     */
    public static final int INTERSTITIAL_RESPONSE_SUCCESS = 0;
    public static final int INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID = 1;
    public static final int INTERSTITIAL_RESPONSE_INTERNAL_ERROR = 2;
    public static final int INTERSTITIAL_PLATFORM_ERROR = 3;

    /**
     * Four messages at indexes 0 to 3, matching the response codes above.
     */
    private final String[] m_errorMessages = "OK/Interstitial not valid/Internal Error/Platform Error".split( "/" );

    private InterstitialAd( long nativeInterstitialPtr )
    {
        m_nativeInterstitialPtr = nativeInterstitialPtr;
        ApplicationContext.getLifecycleProvider().addLifecycleListener( this );
    }

    /**
     * errCode must be 0 to 3.
     */
    private PlatformError createPlatformError( int errCode )
    {
        return new PlatformError( "ads", m_errorMessages[errCode], errCode );
    }

    /**
     * Appends detail, e.g. code 1 with "x" gives "Interstitial not valid: x".
     */
    private PlatformError createPlatformError( int errCode, String message )
    {
        return new PlatformError( "ads", m_errorMessages[errCode] + ": " + message, errCode );
    }

    /**
     * Invalidating first stops the old listener forwarding load results that arrive later. Has no
     * effect when no ad exists.
     */
    private synchronized void releaseInterstitial()
    {
        if( m_interstitial != null )
        {
            m_adListener.invalidate();
            m_interstitial = null;
            m_adListener = null;
        }
    }

    /**
     * After this, any signal from a pending task or listener passes 0 as the native pointer.
     */
    public synchronized void dispose()
    {
        m_nativeInterstitialPtr = 0;
        ApplicationContext.getLifecycleProvider().removeLifecycleListener( this );
    }

    public synchronized boolean isInterstitialValid()
    {
        return m_interstitial != null;
    }
    
    /**
     * The ad is built on the calling thread, while the request is built and loaded on the main
     * handler.
     */
    public void createInterstitial( final String[] targetingParamsKeys, final String[] targetingParamValues, final String adUnitId, final boolean childDirected )
    {
        releaseInterstitial();

        Activity mainActivity = ApplicationContext.getMainActivityInstance();
        // Without an activity, the error is reported at once and nothing is posted.
        if( mainActivity == null )
        {
			nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Main activity is not valid." ) );
            return;
        }

        m_interstitial = new PublisherInterstitialAd( mainActivity );
        m_adListener = new _AdListener();

        m_interstitial.setAdListener( m_adListener );
        m_interstitial.setAdUnitId( adUnitId );

        ApplicationContext.getMainHandlerInstance().post( new Runnable()
        {
            @Override
            public void run()
            {
                synchronized( InterstitialAd.this )
                {
                    // onActivityDestroy may release the ad before this task runs, and then an
                    // error is signalled instead of a load.
                    if( m_interstitial != null )
                    {
                        PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();

                        // Empty key arrays yield a null bundle, so no extras are attached.
                        Bundle extras = Extras.createBundle( Extras.createTargetingParamsEntries( targetingParamsKeys, targetingParamValues ) );
                        if( extras != null )
                        {
                            publisherAdRequestBuilder.addNetworkExtrasBundle( AdMobAdapter.class, extras );
                        }

                        publisherAdRequestBuilder.tagForChildDirectedTreatment( childDirected );

                        m_interstitial.loadAd( publisherAdRequestBuilder.build() );
                    }
                    else
                    {
						nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID, "Interstitial not valid, activity may have been destroyed." ) );
                    }
                }
            }
        } );
    }

    /**
     * Either a not-valid error, an internal error for an ad still loading, or the show, after
     * which the listener reports open and close.
     */
    public void showInterstitial()
    {
        ApplicationContext.getMainHandlerInstance().post( new Runnable()
        {
            @Override
            public void run()
            {
                synchronized( InterstitialAd.this )
                {
                    if( m_interstitial == null )
                    {
        				nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID, "Interstitial not valid, activity may have been destroyed." ) );
                    }
                    else
                    {
						if ( !m_interstitial.isLoaded() )
	                    {
							nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Interstitial not loaded. Cannot show interstitial." ) );
						}
						else
						{
							m_interstitial.show();
						}
                    }
                }
            }
        } );
    }

    /**
     * Signals the error even when no ad is pending, then releases any ad so its load results are
     * no longer forwarded.
     */
    @Override
    public synchronized void onActivityDestroy()
    {
		nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Activity destroyed while waiting on an interstitial to cache." ) );
        releaseInterstitial();
    }

    // Native functions
    private native void nativeInterstitialSignal( long nativeInterstitialPtr, int response, PlatformError platformError );

    private class _AdListener extends AdListener
    {
        /**
         * Only onAdLoaded and onAdFailedToLoad check the flag; open, close and left-application
         * events are forwarded regardless.
         */
        public void invalidate()
        {
            synchronized( InterstitialAd.this )
            {
                m_valid = false;
            }
        }

        @Override
        public void onAdLoaded()
        {
            synchronized( InterstitialAd.this )
            {
                if( m_valid )
                {
					nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_LOADED, null );
                }
            }
        }

        @Override
        public void onAdFailedToLoad( int errCode )
        {
            synchronized( InterstitialAd.this )
            {
                if( m_valid )
                {
					// The library's error code is carried only in the message text.
					nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_PLATFORM_ERROR, "Failed to cache add with code " + Integer.toString( errCode ) ) );
                }
            }
        }

        @Override
        public void onAdOpened()
        {
            synchronized( InterstitialAd.this )
            {
                nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_OPENED, null );
            }
        }

        @Override
        public void onAdClosed()
        {
            synchronized( InterstitialAd.this )
            {
                nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_CLOSED, null );
            }
        }

        @Override
        public void onAdLeftApplication()
        {
            synchronized( InterstitialAd.this )
            {
                nativeInterstitialSignal( m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_LEFT_APPLICATION, null );
            }
        }

        /**
         * Never set back once invalidate clears it.
         */
        private boolean m_valid = true;
    }

    // Fields.
    private _AdListener m_adListener = null;
    /**
     * isInterstitialValid reports whether this is set.
     */
    private PublisherInterstitialAd m_interstitial = null;
    private long m_nativeInterstitialPtr = 0;
}
