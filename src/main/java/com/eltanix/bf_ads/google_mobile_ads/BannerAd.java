/*
 * Shows a Google publisher banner in a PopupWindow over the main activity and reports visibility
 * and click-outs to a native object through nativeBannerSignal. Construction only records settings
 * and registers for lifecycle callbacks. onActivityCreate builds the view, sizes it from
 * orientation and tablet detection, and starts loading. show, hide and refresh change m_state on
 * the calling thread and post the view work to the main handler, where it runs under the same
 * object lock as the synchronized methods. onActivityDestroy tears the view down and turns a
 * presenting state into RESUME_PRESENTING, so the next onActivityCreate shows the rebuilt banner
 * again.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.information.Information;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

public class BannerAd extends LifecycleListener
{	
    /**
     * Codes passed to nativeBannerSignal. OPENED and CLOSED are sent when show and hide take
     * effect; LEFT_APPLICATION comes from the ad listener.
     */
    public static final int BANNER_SIGNAL_AD_CLOSED = 1;
    public static final int BANNER_SIGNAL_AD_LEFT_APPLICATION = 2;
    public static final int BANNER_SIGNAL_AD_OPENED = 0;
	
	/**
	 * screenPosition values accepted by createInstance. show treats anything other than TOP as
	 * bottom.
	 */
	private static final int POSITION_TOP = 0;
	private static final int POSITION_BOTTOM = 1;
	
	/**
	 * createBanner picks the landscape sizes for anything other than PORTRAIT.
	 */
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	
	/**
	 * Logs and returns null for a position other than top/bottom, or an orientation other than
	 * "portrait"/"landscape". orientation must not be null. The banner view itself is only
	 * built in onActivityCreate.
	 */
	public static BannerAd createInstance( String adUnitId, int screenPosition, String orientation, long nativeBannerPtr )
	{
		if ( screenPosition != POSITION_TOP && screenPosition != POSITION_BOTTOM )
		{
			BFSDebug.e( "Google Mobile Ads Banner: Unrecognized banner location '" + screenPosition + "'. Aborting creation of Google Ads banner wrapper." );
			return null;
		}
		
		int interfaceOrientation = 0;
		
		if ( orientation.equals( "portrait" ) == true )
		{
			interfaceOrientation = ORIENTATION_PORTRAIT;
		}
		else if ( orientation.equals("landscape") == true )
		{
			interfaceOrientation = ORIENTATION_LANDSCAPE;
		}
		else
		{
			BFSDebug.e( "Google Mobile Ads Banner: Unknown orientation '" + orientation + "'. Aborting creation of Google Ads banner wrapper." );
		
			return null;
		}
		
		return new BannerAd( adUnitId,  screenPosition, interfaceOrientation, nativeBannerPtr );
	}
	
	/**
	 * Registering here means lifecycle callbacks arrive from now until dispose. Child-directed
	 * tagging starts as true until setTargetsChildren changes it.
	 */
	private BannerAd( String adUnitId, int screenPosition, int interfaceOrientation, long nativeBannerPtr )
	{
		m_adUnitId = adUnitId;
		m_orientation = interfaceOrientation;
		m_screenPosition = screenPosition;
		m_targetsChildren = true;
		m_nativeBannerPtr = nativeBannerPtr;
		
		ApplicationContext.getLifecycleProvider().addLifecycleListener( this );
	}
	
	/**
	 * Builds a fresh request from the current fields, so changes to targeting or the child flag
	 * take effect on the next load. With no targeting params, no network extras are added.
	 */
	private PublisherAdRequest createAdRequest()
	{
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		
		if ( m_targetingParams != null )
		{
			Bundle extras = Extras.createBundle( m_targetingParams );
			builder.addNetworkExtrasBundle( AdMobAdapter.class, extras );
		}
		
		builder.tagForChildDirectedTreatment( m_targetsChildren );
		
		return builder.build();
	}
	
	private void createBanner()
	{
		// Keeps a second onActivityCreate from replacing a banner that still exists. destroyBanner
		// clears m_banner so that a recreated activity gets a new view.
		if ( m_banner == null )
		{
			Activity activity = ApplicationContext.getMainActivityInstance();
			m_banner = new PublisherAdView( activity );
			m_banner.setAdListener( m_adListener );
			AdSize adSize = null;
			
			// There are four size sets: portrait tablet 768x100 with 728x90 also allowed, portrait
			// phone 320x50 only, landscape tablet 1024x66 with 728x90, and landscape phone 480x32
			// with 320x50. The popup is sized to the first size of the chosen set.
			boolean tabletDevice = Information.isTabletDevice();
			
			if ( m_orientation == ORIENTATION_PORTRAIT )
			{
				if ( tabletDevice == true )
				{
					adSize = new AdSize( 768, 100 );
					m_banner.setAdSizes( adSize, new AdSize( 728, 90 ) );
				}
				else
				{
					adSize = new AdSize( 320, 50 );
					m_banner.setAdSizes( adSize );
				}
			}
			else
			{
				if ( tabletDevice == true )
				{
					adSize = new AdSize( 1024, 66 );
					m_banner.setAdSizes( adSize, new AdSize( 728, 90 ) );
				}
				else
				{
					adSize = new AdSize( 480, 32 );
					m_banner.setAdSizes( adSize, new AdSize( 320, 50 ) );
				}
			}
			
			// AdSize values are in dp, and converting with the activity's density gives the
			// popup's pixel size. For example, 320x50 at density 3.0 becomes 960x150 px.
			width = adSize.getWidthInPixels( activity );
			height = adSize.getHeightInPixels( activity );
			
			m_banner.setAdUnitId( m_adUnitId );
			m_banner.loadAd( createAdRequest() );
			
			//Set the banner to transparent so that it doesn't prevent the main window
			//from drawing behind it.
			m_banner.setBackgroundColor( Color.TRANSPARENT );
			
			// The popup is created but not displayed here, and it starts untouchable so that a
			// hidden banner takes no touches.
			m_popupWindow = new PopupWindow( m_banner, width, height );
			
			// Pull flags from main activity.
			int flags = activity.getWindow().getDecorView().getSystemUiVisibility();		
			m_popupWindow.getContentView().setSystemUiVisibility( flags );
			
			m_popupWindow.setTouchable( false );
			m_popupWindow.update();
		}
	}
	
	/**
	 * Destroys the ad view, dismisses the popup and detaches the view from its parent. It then
	 * nulls both so that createBanner can build again and posted tasks see no banner. Does nothing
	 * when there is no banner.
	 */
	private synchronized void destroyBanner()
	{
		if ( m_banner != null )
		{
			m_banner.destroy();
			m_popupWindow.dismiss();

			ViewParent parent = m_banner.getParent();
			
			if ( parent != null && parent instanceof ViewGroup )
			{
				ViewGroup pg  = (ViewGroup)parent;
				pg.removeView( m_banner );
			}
			
			m_banner = null;
			m_popupWindow = null;
		}
	}
	
	/**
	 * Does not reload; the value is used by the next request from createBanner or refresh.
	 */
	public void setTargetsChildren( boolean targetChildren )
	{
		m_targetsChildren = targetChildren;
	}
	
	/**
	 * Empty keys store null, which drops earlier targeting. refresh then reloads an existing
	 * banner with the new params. values needs at least as many entries as keys.
	 */
	public synchronized void setTargetingParams( String[] keys, String[] values )
	{
		m_targetingParams = Extras.createTargetingParamsEntries( keys, values );
		
		refresh();
	}
	
	/**
	 * A second call while PRESENTING only logs. If no banner exists when the posted task runs,
	 * nothing is shown and no signal is sent, yet m_state stays PRESENTING.
	 */
	public synchronized void show()
	{
		if ( State.PRESENTING != m_state )
		{
			m_state = State.PRESENTING;
			
			ApplicationContext.getMainHandlerInstance().post( new Runnable()
			{
				@Override
				public void run()
				{
					synchronized( BannerAd.this )
					{
						// Banner and popup are null before onActivityCreate and after
						// destroyBanner, so they are checked under the lock before use.
						if ( m_banner != null && m_popupWindow != null )
						{
							m_banner.setVisibility( View.VISIBLE );
							m_banner.resume();
							m_popupWindow.setTouchable( true );
							m_popupWindow.update();
							
							nativeBannerSignal( m_nativeBannerPtr, BANNER_SIGNAL_AD_OPENED );
							
							View contentView = ApplicationContext.getMainActivityInstance().getWindow().getDecorView().getRootView();
				            // Centres horizontally, e.g. (1080 - 960) / 2 = 60 px. showAsDropDown
				            // places the popup below the anchor. Top lifts it by the whole
				            // root height; bottom lifts it by the banner height, e.g. -150 px so
				            // it ends at the root's bottom edge.
				            int marginX = ( contentView.getWidth() - width ) / 2;
							int marginY = m_screenPosition == POSITION_TOP ? -contentView.getHeight() : -height;
				            m_popupWindow.showAsDropDown( contentView, marginX, marginY );
						}
					}
				}
			});
		}
		else
		{
			BFSDebug.e( "Google BannerAd: ad already shown. Aborting show request." );
		}
	}
	
	/**
	 * m_state becomes HIDDEN at once, including from RESUME_PRESENTING, so a banner from a
	 * destroyed activity is not reshown. The view is hidden, paused and made untouchable on the
	 * main thread, while the popup itself stays open.
	 */
	public synchronized void hide()
	{
		if ( State.HIDDEN != m_state )
		{
			m_state = State.HIDDEN;
			
			ApplicationContext.getMainHandlerInstance().post( new Runnable()
			{
				@Override
				public void run()
				{
					synchronized( BannerAd.this )
					{
						if ( m_banner != null && m_popupWindow != null )
						{
							nativeBannerSignal( m_nativeBannerPtr, BANNER_SIGNAL_AD_CLOSED );
							m_banner.setVisibility( View.GONE );
							m_banner.pause();
							m_popupWindow.setTouchable( false );
							m_popupWindow.update();
						}
					}
				}
			});
		}
		else
		{
			BFSDebug.e( "Google BannerAd: ad not shown. Aborting hide request." );
		}
	}
	
	/**
	 * Before onActivityCreate or after the banner is destroyed, the posted task does nothing.
	 */
	public void refresh()
	{
		ApplicationContext.getMainHandlerInstance().post( new Runnable()
		{
			@Override
			public void run()
			{
				synchronized ( BannerAd.this )
				{
					if ( m_banner != null )
					{
						m_banner.loadAd( createAdRequest() );
					}
				}
			}
		});
	}
	
	/**
	 * Removing the listener first stops a later onActivityCreate from rebuilding the banner.
	 */
	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener( this );
		
		destroyBanner();
	}
	
	/**
	 * show accepts RESUME_PRESENTING because it rejects only PRESENTING. Its call here takes the
	 * already-held lock again, which Java allows.
	 */
	@Override
	public synchronized void onActivityCreate()
	{
		createBanner();
		
		if ( State.RESUME_PRESENTING == m_state )
		{
			show();
		}
	}
	
	/**
	 * Only a presenting banner is paused; a hidden one was already paused by hide.
	 */
	@Override
	public synchronized void onActivityPause()
	{
		if ( State.PRESENTING == m_state && m_banner != null )
		{
	    	m_banner.pause();
		}
	}
	
	/**
	 * Resumes only a presenting banner, so a hidden one stays paused.
	 */
	@Override
	public synchronized void onActivityResume( boolean bFromPause )
	{
		if ( State.PRESENTING == m_state && m_banner != null )
		{
			m_banner.resume();
	    }
	}
	
	/**
	 * The view is always destroyed with its activity. A presenting state is kept as
	 * RESUME_PRESENTING, while HIDDEN stays HIDDEN.
	 */
	@Override
	public synchronized void onActivityDestroy()
	{
		destroyBanner();
		
		if ( State.PRESENTING == m_state )
		{
			m_state = State.RESUME_PRESENTING;
		}
	}
	
	//Native functions.
	private native void nativeBannerSignal( long nativeBannerPtr, int response );	    
	
	
	//Fields
	private final String m_adUnitId;
	private final int m_orientation;
	private final int m_screenPosition;
	private final long m_nativeBannerPtr;
	
	/**
	 * Sent as the child-directed tag on every request.
	 */
	private boolean m_targetsChildren;
	private List<Extras.TargetingParamsEntry> m_targetingParams = null;

	private final _AdListener m_adListener = new _AdListener();
	
	/**
	 * Pixel size of the popup, set in createBanner from the first AdSize and used by show to place
	 * it.
	 */
	private int width = 0;
	private int height = 0;
	
	private PublisherAdView m_banner = null;
	private PopupWindow m_popupWindow = null;
	
	/**
	 * Requested visibility, which the posted tasks and lifecycle callbacks act on.
	 */
	private State m_state = State.HIDDEN;

	//Ad listener
	private class _AdListener extends AdListener
	{
		/**
		 * Only this event is forwarded from the listener.
		 */
		@Override
		public void onAdLeftApplication() 
		{
			nativeBannerSignal( m_nativeBannerPtr, BANNER_SIGNAL_AD_LEFT_APPLICATION );
		}
	}
	
	//State
	private enum State
	{
		PRESENTING,
		RESUME_PRESENTING,
		HIDDEN
	}

}
