package com.eltanix.bf_google_ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.information.Information;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.List;

/**
 * Wraps one Google publisher banner view. Public calls may come from any thread; view changes are
 * posted to the main handler, and the view is rebuilt on each activity create.
 */
public class BannerAd extends LifecycleListener
{
	// List of supported locations and orientations of the banner ad on the screen.
	//
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	/**
	 * Callers pass location as one of these raw values; any other value makes createInstance
	 * return null.
	 */
	private static final int POSITION_TOP = 0;
	private static final int POSITION_BOTTOM = 1;

	// Valid states of the ad object.
	//
	private enum State
	{
		/**
		 * RESUME_PRESENTING marks a banner that was showing when the activity was destroyed; the
		 * next onActivityCreate shows it again.
		 */
		PRESENTING,
		RESUME_PRESENTING,
		HIDDEN;
	}
	
	
	
	// Holds the ID of the banner ad as configured on the Admob site.
	private String m_adUnitId = "";
	// Stores the portrait vs landscape orientation of the banner.
	private int m_orientation = 0;
	// Holds a reference to the ad object.
	private PublisherAdView m_banner = null;
	// Holds the current state of the ad object.
	private State m_state = State.HIDDEN;
	// Store the layout parameters the ad will use when added to a view group.
	private RelativeLayout.LayoutParams m_layoutParams = null;
	// Used to store the 'child directed' designation for the ad object.
	private boolean m_targetsChildren;
	// Stores the list of targeting params used for ad requests.
	private List<Extras.TargetingParamsEntry> m_targeingParams = null;

	
	// Constructor
	//
	private BannerAd(String adUnitId, RelativeLayout.LayoutParams layoutParams, int orientation, boolean targetsChildren, LifecycleProvider lifecycle)
	{
		m_targeingParams = null;
		m_adUnitId = adUnitId;
		m_orientation = orientation;
		m_layoutParams = layoutParams;
		m_targetsChildren = targetsChildren;

		// Register as a listener to receive activity lifecycle messages
		// from the operating system.
		lifecycle.addLifecycleListener(this);
	}

	
	// Static factory function.
	//
	public static BannerAd createInstance( String adUnitId, boolean targetsChildren, int location, String orientation )
	{
		// Create layout parameters that alter the banner's position on the screen.
		//
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);

		if (location == POSITION_TOP)
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		else if (location == POSITION_BOTTOM)
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		else
		{
			BFSDebug.e("Google Mobile Ads Banner: Unrecognized banner location '" + location + "'. Aborting creation of Google Ads banner wrapper.");
			return null;
		}

		// Translate the orientation string into an int.
		//
		int nativeOrientation = 0;
		
		// Matching is exact and case-sensitive, and orientation must not be null or equals throws
		// NullPointerException.
		if ( orientation.equals( "portrait" ) )
		{
			nativeOrientation = ORIENTATION_PORTRAIT;
		}
		else if ( orientation.equals( "landscape" ) )
		{
			nativeOrientation = ORIENTATION_LANDSCAPE;
		}
		else
		{
			BFSDebug.e("Google Mobile Ads Banner: Unknown orientation '" + orientation + "'. Aborting creation of Google Ads banner wrapper.");
			return null;
		}

		// Create the banner wrapper instance.
		//
		return new BannerAd
		(
			adUnitId,
			layoutParams,
			nativeOrientation,
			targetsChildren,
			ApplicationContext.getLifecycleProvider()
		);
	}	

	
	// Returns a ad request the ad will use when connecting to the server.
	//
	private PublisherAdRequest createAdRequest()
	{
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

		// Extras are added only once targeting params have been set; the child-directed tag is
		// always sent, true or false.
		if (m_targeingParams != null)
		{
			AdMobExtras extras = Extras.createExtras(m_targeingParams);
			builder.addNetworkExtras(extras);
		}
		builder.tagForChildDirectedTreatment(m_targetsChildren);
		
		return builder.build();
	}

	
	// Creates the Google object used to load ads off of Google's server.
	//
	private void createGoogleBannerView()
	{
		// Builds a view only when none exists, so a repeated call keeps the current view and its
		// ad.
		if (m_banner == null)
		{
			// Fetch the main activity before attempting to create the Google ad object.
			//
			Activity activity = ApplicationContext.getMainActivityInstance();
		
			// Create the Google ad object.
			//
			m_banner = new PublisherAdView(activity);
				
			// Set the size of the banner. There are sizes for both portrait and landscape orientations.
			// There are unique sizes for tablets and cell phones as well.
			//
			boolean isTablet = Information.isTabletDevice();
			
			// Any orientation other than portrait gets landscape sizes. Tablets: 768x100 or 728x90
			// portrait, 1024x66 landscape; phones: 320x50 portrait, 480x32 landscape.
			if ( m_orientation == ORIENTATION_PORTRAIT )
			{
				if ( isTablet )
				{
					// Two sizes are offered for tablets in portrait orientation.
					//
					m_banner.setAdSizes(
						new AdSize(768, 100),
						new AdSize(728, 90)
					);
				}
				else
				{				
					// Size used on phones and small handsets.
					//
					m_banner.setAdSizes( new AdSize( 320, 50 ) );
				}
					
			}
			else 
			{
				if ( isTablet )
				{
					m_banner.setAdSizes( new AdSize(1024, 66) );
				}
				else
				{				
					// Size used on phones and small handsets.
					//
					m_banner.setAdSizes( new AdSize( 480, 32 ) );
				}
			}
	
			// Store the ID and request the first ad from the server.
			//
			m_banner.setAdUnitId(m_adUnitId);
			// The first ad is requested as soon as the view exists, even while the banner is
			// hidden.
			m_banner.loadAd(createAdRequest());
	
			// Make the ad view transparent so that we can see what's behind it.
			//
			m_banner.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	
	// Mutator that sets the ad object's child directed designation.
	//
	public void setTargetsChildren(boolean targetsChildren)
	{
		// Set the child directed designation.
		m_targetsChildren = targetsChildren;
	}

	
	// Sets the targeting parameters we want to filter Google Ad content on.
	//
	public synchronized void setTargetingParams( String[] params, String[] values )
	{
		// Replaces any earlier params; the refresh applies them to a new request right away if the
		// view exists.
		m_targeingParams = Extras.createTargetingParamsEntries(params, values); 
		
		// Request a new ad with these updated targeting parameters
		//
		refresh();		
	}
	
	// Displays the ad on the screen.
	//
	public synchronized void show()
	{
		// Both HIDDEN and RESUME_PRESENTING are shown. The state changes at once, while the view
		// is added later on the main thread.
		if (State.PRESENTING != m_state)
		{
			// Set our state to present the ad.
			//
			m_state = State.PRESENTING;
	
			// Add the ad to the view on the main thread.
			//
			Handler handler = ApplicationContext.getMainHandlerInstance();		
			Runnable showAdRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					ViewGroup viewGroup = ApplicationContext.getMainViewGroup();
	
					synchronized(BannerAd.this)
					{
						// If the view or the view group is missing when this runs, nothing is
						// added, but the state stays PRESENTING.
						if ( ( null != viewGroup ) && ( null != m_banner ) )
						{
							viewGroup.addView(m_banner, m_layoutParams);
							m_banner.resume();
						}		
					}
				}	
			};
			handler.post( showAdRunnable );
		}
		else
		{
			BFSDebug.e("Google BannerAd: ad already shown. Aborting show request.");
		}
	}

	
	// Erases the ad from the screen.
	//
	public synchronized void hide()
	{
		// A presenting banner, or one waiting to reappear on the next activity create, is hidden.
		if (State.HIDDEN != m_state)
		{
			// Set our state to hide the ad.
			m_state = State.HIDDEN;
	
			// Remove the ad from the view on the main thread.
			//
			Handler handler = ApplicationContext.getMainHandlerInstance();
			Runnable hideAdRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					synchronized(BannerAd.this)
					{				
						if ( null != m_banner )
						{
							ViewGroup adContainer = (ViewGroup)m_banner.getParent();
							// Pauses only a view that was actually attached.
							if ( null != adContainer )
							{
								adContainer.removeView(m_banner);
								m_banner.pause();	
							}			
						}
					}
				}	
			};
			handler.post(hideAdRunnable);
		}
		else
		{
			BFSDebug.e("Google BannerAd: ad not shown. Aborting hide request.");
		}
	}

	
	// Requests a new ad.
	//
	public void refresh()
	{
		// Get a cached handler instance.
		Handler handler = ApplicationContext.getMainHandlerInstance();

		// Request a new ad using following runnable.
		Runnable refreshAdRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(BannerAd.this)
				{										
					// Nothing is loaded before the view is created or after it is destroyed.
					if ( null != m_banner )
					{
						m_banner.loadAd(createAdRequest());
					}
				}
			}
		};
		handler.post(refreshAdRunnable);
	}

	
	// Call this method when resources need to be released.
	//
	public synchronized void destroy()
	{
		// The state is not changed here; onActivityCreate rebuilds the view but re-shows it only
		// from RESUME_PRESENTING.
		if ( m_banner != null )
		{
			m_banner.destroy();
			m_banner = null;
		}
	}



	// LifecycleListener overrides
	//
	public synchronized void onActivityCreate()
	{
		// The view is built before show() so the posted add finds a banner to attach.
		createGoogleBannerView();
		// Go ahead and present the ad once the app is in the foreground again 
		// if it was visible before.
		//
		if (State.RESUME_PRESENTING == m_state)
		{
			show();
		}
	}

	
	public synchronized void onActivityPause()
	{
		// Pausing and resuming apply only while presenting; a hidden banner was paused when it was
		// removed.
		if ( State.PRESENTING == m_state && m_banner != null )
		{
			m_banner.pause();		
		}
	}

	
	public synchronized void onActivityResume()
	{
		if ( State.PRESENTING == m_state && m_banner != null )
		{
			m_banner.resume();
		}
	}

	
	public synchronized void onActivityDestroy()
	{
		// Destroy the ad object and release all its resources.
		//
		if ( m_banner != null )
		{
			m_banner.destroy();
			m_banner = null;
		}
		
		// Remember that we were presenting this banner before this code
		// was called so that we can display the banner once the app comes
		// back to the foreground.
		//
		if ( State.PRESENTING == m_state )
		{
			// Only a presenting banner is marked for re-showing; a hidden one stays hidden after
			// re-creation.
			m_state = State.RESUME_PRESENTING;
		}
	}
}
