/*
 * Collects device, application and environment facts, mostly through static getters that return
 * strings, numbers or flags read from Android system services, Build constants, the default locale
 * and ApplicationContext. The one instance method, getAdvertisingInfo, checks Google Play
 * services, then fetches the advertising ID on a new thread; each of its branches ends in
 * nativeAdvertisingInfoCallback with a handle, and m_handle rejects a second request while one is
 * pending. CPU name, core count and speed are parsed from /proc/cpuinfo into a lazily created
 * CPUInfo cached in m_cpuInfo and shared by the three CPU getters. Several getters dereference the
 * main application or activity from ApplicationContext without a null check, so ApplicationContext
 * must be set up before they are called.
 */
package com.eltanix.bf_core.information;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Information
{
	/**
	 * Kept as a double so that dividing the long uptime in milliseconds yields fractional seconds
	 * instead of truncating.
	 */
	private static final double MILLISECONDS_PER_SECOND = 1000.0;
	/**
	 * Null until the first CPU getter builds it; after that all three CPU getters read the same
	 * parsed values.
	 */
	private static CPUInfo m_cpuInfo;
	/**
	 * Values returned by getScreenLayout; isTabletDevice's fallback compares against
	 * LAYOUT_XTRALARGE.
	 */
	private static final String LAYOUT_SMALL = "small";
    private static final String LAYOUT_NORMAL = "normal";
    private static final String LAYOUT_LARGE = "large";
    private static final String LAYOUT_XTRALARGE = "xtralarge";
    private static final String LAYOUT_UNKNOWN = "unknown";
    /**
     * Values returned by getDensityDPI, one per exact density bucket it recognises.
     */
    private static final String DENSITY_DPI_LOW = "low"; // LDPI
    private static final String DENSITY_DPI_MEDIUM = "medium"; // MDPI
    private static final String DENSITY_DPI_HIGH = "high"; // HDPI
    private static final String DENSITY_DPI_XHIGH = "xtrahigh"; // XHDPI
    private static final String DENSITY_DPI_UNKNOWN = "unknown";
    /**
     * Values returned by getNetworkTypeAsString; isConnectedToNetwork treats anything but
     * NETWORK_TYPE_NONE as connected.
     */
    private static final String NETWORK_TYPE_NONE = "none";
    private static final String NETWORK_TYPE_WWAN = "wwan";
    private static final String NETWORK_TYPE_LAN = "lan";
        
////////////////////////////////////////////////////////////////////////////////
	private static final String ALTERNATE_DEVICE_ID_KEY = "com.eltanix.platform.alternateDeviceId";
	/**
	 * Reports the advertising ID and whether ad tracking is allowed back to native code, always
	 * through nativeAdvertisingInfoCallback. Failures before the thread starts are reported
	 * synchronously on the calling thread; otherwise the callback runs on a new background thread.
	 */
	public void getAdvertisingInfo(final long handle)
	{
		Activity mainActivity = ApplicationContext.getMainActivityInstance();

		//First we need to ensure google play services are available
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mainActivity) != ConnectionResult.SUCCESS)
		{
			// Play services missing: reports an empty ID with tracking off and passes back the
			// caller's handle without touching m_handle.
			nativeAdvertisingInfoCallback("", false, InformationResponse.createError(InformationResponse.PLAY_SERVICES_UNAVAILABLE), handle);
		}
		else if (!m_handle.set(handle))
		{
			// A false return from m_handle.set is treated as a request already in flight, so the
			// new caller gets an error with its own handle and the pending request is left alone.
			nativeAdvertisingInfoCallback("", false, InformationResponse.createError(InformationResponse.REQUEST_IN_FLIGHT), handle);
		}
		else
		{
			// AdvertisingIdClient.getAdvertisingIdInfo blocks while it talks to Play services and
			// must not run on the main thread, so the lookup is moved to its own thread.
			new Thread(new Runnable()
			{
				public void run()
				{
				    Activity mainActivity = ApplicationContext.getMainActivityInstance();
					// Stays null on success, so the callback receives a null error together with
					// the ID.
					PlatformError error = null;
					AdvertisingIdClient.Info adInfo = null;
					try
					{
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity);
					}
					catch (IOException e)
					{
						// All four caught exception types map to the same ADVERTISING_ID_FAILED
						// code; only the attached exception text tells them apart.
						error = InformationResponse.createError(InformationResponse.ADVERTISING_ID_FAILED, e.toString());
					}
					catch (IllegalStateException e)
					{
						error = InformationResponse.createError(InformationResponse.ADVERTISING_ID_FAILED, e.toString());
					}
					catch (GooglePlayServicesNotAvailableException e)
					{
						error = InformationResponse.createError(InformationResponse.ADVERTISING_ID_FAILED, e.toString());
					}
					catch (GooglePlayServicesRepairableException e)
					{
						error = InformationResponse.createError(InformationResponse.ADVERTISING_ID_FAILED, e.toString());
					}
					
					String adId = "";
					boolean isAdvertisingTrackingEnabled = false;//If the API fails, then we'll assume that we can't track

					if(adInfo != null)
					{
						adId = adInfo.getId();
						// The API reports "limit ad tracking", so the flag is inverted: limit on
						// means tracking enabled is false.
						isAdvertisingTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();
					}
					
					// The handle passed back is read from m_handle through swap().get(), not from
					// the captured parameter.
					nativeAdvertisingInfoCallback(adId, isAdvertisingTrackingEnabled, error, m_handle.swap().get());
				}
			}).start();
		}
	}

////////////////////////////////////////////////////////////////////////////////
	public static native void nativeAdvertisingInfoCallback(String adId, boolean isAdvertisingTrackingEnabled, PlatformError error, long handle);

////////////////////////////////////////////////////////////////////////////////
	public static String getApplicationVersion()
	{
		// Returns the numeric version code as a decimal string, e.g. code 42 becomes "42".
		return Integer.toString(ApplicationContext.getApplicationVersionCode());
	}
	
////////////////////////////////////////////////////////////////////////////////
	public static String getApplicationVersionShort()
	{
		return ApplicationContext.getApplicationVersionName();
	}
	
////////////////////////////////////////////////////////////////////////////////
	public static String getApplicationName()
	{
		// Returns the package name, not a user-visible label.
		return ApplicationContext.getApplicationPackageName();
	}
	
////////////////////////////////////////////////////////////////////////////////
	public static String getApplicationRootWritePath()
	{
		// Stays empty when no application instance is set, which also makes
		// getAvailableDiskSpaceBytes report 0.
		String rootDirPath = "";
		Application applicationContext = ApplicationContext.getMainApplicationInstance();
		if (applicationContext != null)
		{
			rootDirPath = applicationContext.getFilesDir().getAbsolutePath();
		}

		return rootDirPath;
	}

////////////////////////////////////////////////////////////////////////////////
	public static String getApplicationExternalRootWritePath()
	{
		String rootDirPath = "";
		Application applicationContext = ApplicationContext.getMainApplicationInstance();
		// External storage is only queried when it is reported as mounted; otherwise the result is
		// an empty string.
		if (applicationContext != null && true == isExternalStorageAvailable())
		{
		    File externalFilesDir = applicationContext.getExternalFilesDir(null);
			rootDirPath = externalFilesDir.getAbsolutePath();
		}

		return rootDirPath;
	}

////////////////////////////////////////////////////////////////////////////////
	private static final String BF_SHARED_FOLDER_NAME = "bf_platform_shared";
	/**
	 * Builds the path string under the activity's internal files directory; the folder itself is
	 * not created here, and the result is empty when there is no main activity.
	 */
	public static String getApplicationFileSharePath()
	{
		String fileSharePath = "";
		Activity mainActivity = ApplicationContext.getMainActivityInstance();
		if (mainActivity != null)
		{
			fileSharePath = mainActivity.getFilesDir() + File.separator + BF_SHARED_FOLDER_NAME;
		}

		return fileSharePath;
	}

////////////////////////////////////////////////////////////////////////////////
	public static boolean isExternalStorageAvailable()
	{
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount reports false.
		boolean isExternalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		return isExternalStorageMounted;
	}

////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	private static long _getAvailableDiskSpaceBytes(String path)
	{
		// Returns 0 for an empty path, which the path getters produce when no context or storage
		// is available, without creating a StatFs.
		long availableDiskSpace = 0L;
		
		if (path.isEmpty() == false)
		{
			StatFs stats = new StatFs(path);
			// API 18 and later use the long getters; older releases cast each int to long before
			// multiplying so large volumes do not overflow int, e.g. 1,000,000 free blocks × 4096
			// bytes = 4,096,000,000, above the int limit of 2,147,483,647.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				availableDiskSpace = stats.getAvailableBlocksLong() * stats.getBlockSizeLong();
			}
			else
			{
				availableDiskSpace = ((long)stats.getAvailableBlocks() * (long)stats.getBlockSize());
			}
		}
		
		return availableDiskSpace;
	}
	
////////////////////////////////////////////////////////////////////////////////
	public static long getAvailableDiskSpaceBytes()
	{
		return _getAvailableDiskSpaceBytes(getApplicationRootWritePath());
	}

////////////////////////////////////////////////////////////////////////////////
	public static long getAvailableExternalDiskSpaceBytes()
	{
		// Checks the mount state before building the path, so an unmounted card reports 0 bytes.
		return (true == isExternalStorageAvailable() ? _getAvailableDiskSpaceBytes(getApplicationExternalRootWritePath()) : 0L);
	}

////////////////////////////////////////////////////////////////////////////////
	public static boolean isExternalStorageEmulated()
	{
	    // Asks about emulation only while external storage is mounted; an unmounted card reports
	    // false.
	    return (true == isExternalStorageAvailable() ? Environment.isExternalStorageEmulated() : false);
	}
	
////////////////////////////////////////////////////////////////////////////////
	public static String getDeviceModel()
	{
		return Build.MODEL;
	}
	
////////////////////////////////////////////////////////////////////////////////
	public static String getDeviceName()
	{
		return Build.DEVICE;
	}
	
////////////////////////////////////////////////////////////////////////////////
	public static String getSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}

    public static int getApiVersion()
    {
        return Build.VERSION.SDK_INT;
    }

////////////////////////////////////////////////////////////////////////////////
	public static double getSecondsSinceLastBoot()
	{
		// Uptime includes time spent in deep sleep; e.g. 90,500 ms gives 90.5 seconds.
		double retVal = SystemClock.elapsedRealtime() / MILLISECONDS_PER_SECOND;
		return retVal;
	}

////////////////////////////////////////////////////////////////////////////////
	public static String getDeviceUniqueIdentifier()
	{
		// Returns a stable per-install identifier: a value already saved in preferences wins;
		// otherwise ANDROID_ID is used unless it is null, empty or made of '0' characters only, in
		// which case a random UUID is generated and saved.
		String uniqueIdentifier = "";

		SharedPreferences prefs = ApplicationContext.getApplicationPreferences();
		// Once a UUID has been saved under ALTERNATE_DEVICE_ID_KEY, every later call returns it
		// and ANDROID_ID is no longer consulted.
		uniqueIdentifier = prefs.getString(ALTERNATE_DEVICE_ID_KEY, null);
		if (uniqueIdentifier == null)
		{
			// A usable ANDROID_ID is returned as it is and never written to preferences, so it is
			// read again on each call.
			uniqueIdentifier = Settings.Secure.getString(ApplicationContext.getMainApplicationInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			
	        // do we have a identifier? does it contain an array of zeros?
	        boolean regenerateAlternate = (uniqueIdentifier == null || uniqueIdentifier.isEmpty() );
	        
	        if ( ! regenerateAlternate )
	        {
	        	// loop over the id checking for anything other than a zero
	        	regenerateAlternate = true;
	        	// Any character other than '0' ends the scan and keeps the identifier, e.g. "000a"
	        	// is kept and "0000" is replaced.
	        	for ( int i = 0; i < uniqueIdentifier.length(); ++i )
	        	{
	        		if ( '0' != uniqueIdentifier.charAt(i) )
	        		{
	        			regenerateAlternate = false;
	        			break;
	        		}
	        	}
	        }
	        
			if (true == regenerateAlternate)
			{
				uniqueIdentifier = UUID.randomUUID().toString();
				// apply() writes asynchronously, but the in-memory preferences already hold the
				// value, so an immediate second call returns the same UUID.
				prefs.edit().putString(ALTERNATE_DEVICE_ID_KEY, uniqueIdentifier).apply();
			}
		}

		return uniqueIdentifier;
	}

////////////////////////////////////////////////////////////////////////////////
	public static boolean isConnectedToNetwork()
	{
		return !NETWORK_TYPE_NONE.equals(getNetworkTypeAsString());
	}
	
////////////////////////////////////////////////////////////////////////////////
    public static boolean isTabletDevice()
    {
        // Boxed so that null can mean "not decided yet", which sends the method to the
        // screen-layout fallback.
        Boolean isTablet = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            Context applicationContext = ApplicationContext.getMainApplicationInstance();
            
            // isLayoutSizeAtLeast is looked up by reflection; on failure the screen layout decides
            Configuration config = applicationContext.getResources().getConfiguration();
            try
            {
                @SuppressWarnings("unchecked")
                java.lang.reflect.Method method = config.getClass().getMethod("isLayoutSizeAtLeast", int.class);
                // isLayoutSizeAtLeast(XLARGE) is true for an xlarge screen layout, so only xlarge
                // screens count as tablets here.
                isTablet = (Boolean) method.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            }
            catch (Exception e)
            {
                // The exception is logged and isTablet stays null, so the fallback below decides.
                BFSDebug.e("Information.isTabletDevice()");
            }
        }

        // Reached below Honeycomb or after a reflection failure; only an xlarge layout counts as a
        // tablet.
        if (isTablet == null)
        {
            String layout = getScreenLayout();
            if (LAYOUT_XTRALARGE.equals(layout))
            {
                isTablet = true;
            }
            else
            {
                isTablet = false;
            }
        }
        return isTablet;
    }
    
////////////////////////////////////////////////////////////////////////////////
    public static String getScreenLayout()
    {
        String retVal = "";
        Context applicationContext = ApplicationContext.getMainApplicationInstance();
        Configuration config = applicationContext.getResources().getConfiguration();
        // Masking keeps only the size bits of screenLayout, so flags such as long or layout
        // direction do not affect the match.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            retVal = LAYOUT_SMALL;
        }
        else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            retVal = LAYOUT_NORMAL;
        }
        else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            retVal = LAYOUT_LARGE;
        }
        else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            retVal = LAYOUT_XTRALARGE;
        }
        else
        {
            retVal = LAYOUT_UNKNOWN;
        }
        
        return retVal;
    }
	
////////////////////////////////////////////////////////////////////////////////
    public static String getDensityDPI()
    {
        String retVal = "";
        Activity mainActivity = ApplicationContext.getMainActivityInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads from the main activity's display, and the density must match a bucket exactly; any
        // other value, such as 480, yields "unknown".
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW)
        {
            retVal = DENSITY_DPI_LOW;
        }
        else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
        {
            retVal = DENSITY_DPI_MEDIUM;
        }
        else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
        {
            retVal = DENSITY_DPI_HIGH;
        }
        else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)
        {
            retVal = DENSITY_DPI_XHIGH;
        }
        else
        {
            retVal = DENSITY_DPI_UNKNOWN;
        }
        
        return retVal;
    }

////////////////////////////////////////////////////////////////////////////////
    public static String getNetworkTypeAsString()
    {
        // Stays "none" when the service is missing, neither network is up, or any exception is
        // thrown.
        String retVal = NETWORK_TYPE_NONE;
        try
        {
            Context applicationContext = ApplicationContext.getMainApplicationInstance();
            ConnectivityManager connManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null)
            {
                // Mobile is checked first, so a device with both mobile and Wi-Fi up reports
                // "wwan"; a connection still being set up already counts.
                NetworkInfo networkinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkinfo != null && networkinfo.isConnectedOrConnecting())
                {
                    retVal = NETWORK_TYPE_WWAN;
                }
                else
                {
                    networkinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkinfo != null && networkinfo.isConnectedOrConnecting())
                    {
                        retVal = NETWORK_TYPE_LAN;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Errors are logged and reported as no network rather than thrown to the caller.
            BFSDebug.e("Information.getNetworkTypeAsString", e);
        }
        
        return retVal;
    }

	
////////////////////////////////////////////////////////////////////////////////
	public static boolean hasAccelerometer()
	{
		// True when the sensor service lists at least one accelerometer; a missing service or an
		// exception gives false.
		boolean retValue = false;
		try
		{
			Context c = ApplicationContext.getMainApplicationInstance();
			SensorManager sensorMgr = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
			if (sensorMgr != null)
			{
				List<Sensor> sensors;  
				sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
				if (sensors != null && sensors.size() > 0)
				{
					retValue = true;
				}
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.hasAccelerometer", e);
		}
		
		return retValue;
	}

////////////////////////////////////////////////////////////////////////////////
	public static boolean hasGyroscope()
	{
		// Same pattern as hasAccelerometer, for gyroscope sensors.
		boolean retValue = false;
		try
		{
			Context c = ApplicationContext.getMainApplicationInstance();
			SensorManager sensorMgr = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
			if (sensorMgr != null)
			{
				List<Sensor> sensors;  
				sensors = sensorMgr.getSensorList(Sensor.TYPE_GYROSCOPE);
				if (sensors != null && sensors.size() > 0)
				{
					retValue = true;
				}
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.hasGyroscope", e);
		}
		
		return retValue;
	}

////////////////////////////////////////////////////////////////////////////////
	public static boolean hasCompass()
	{
		// A compass is taken to mean any magnetic field sensor in the sensor list.
		boolean retValue = false;
		try
		{
			Context c = ApplicationContext.getMainApplicationInstance();
			SensorManager sensorMgr = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
			if (sensorMgr != null)
			{
				List<Sensor> sensors;  
				sensors = sensorMgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
				if (sensors != null && sensors.size() > 0)
				{
					retValue = true;
				}
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.hasCompass", e);
		}
		
		return retValue;
	}

////////////////////////////////////////////////////////////////////////////////
	public static boolean locationServicesSupported()
	{
		boolean retValue = false;
		try
		{
			Context c = ApplicationContext.getMainApplicationInstance();
			LocationManager locationMgr = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
			if (locationMgr != null)
			{
				// getAllProviders lists providers whether or not they are enabled, so this reports
				// hardware support rather than whether location is switched on.
				List<String> locationProviders = locationMgr.getAllProviders();
				if (locationProviders.size() > 0)
				{
					retValue = true;
				}
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("Information.locationServicesSupported", e);
		}
		
		return retValue;
	}

////////////////////////////////////////////////////////////////////////////////
	private static String getCommandOutput(String[] command)
	{
	    // Runs the command, collects its standard output into memory and returns it as text; any
	    // failure is logged and yields an empty string, which both callers handle.
	    String retValue = "";
	    ByteArrayOutputStream byteArrayOutputStream = null;
	    Process process = null;
		try
		{
		    byteArrayOutputStream = new ByteArrayOutputStream();
			process = new ProcessBuilder(command).start();
			InputStream inputStream = process.getInputStream();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			// Reads until read reports no more bytes; standard error is not read.
			while ((bytesRead = inputStream.read(buffer)) > 0)
			{
			    byteArrayOutputStream.write(buffer, 0, bytesRead);
			}

			// Decodes with the platform default charset, which suits the ASCII text of the /proc
			// files read here.
			retValue = new String(byteArrayOutputStream.toByteArray());
		}
		catch (Exception e)
		{
			BFSDebug.e("Information$CPUInfo.getCommandOutput()", e);
		}
		finally
		{
		    if (byteArrayOutputStream != null)
		    {
                try
                {
                    byteArrayOutputStream.close();
                }
                catch(Exception e)
                {}
		    }
		    // Also closes the process's streams.
		    if (process != null)
		    {
		        process.destroy();
		    }
		}
		
		return retValue;
	}
	
////////////////////////////////////////////////////////////////////////////////
    public static long getMemorySizeInBytes() throws IOException, FileNotFoundException, UnsupportedEncodingException
	{
		// Total RAM in bytes; returns 0 when the meminfo text has no MemTotal line.
		long retVal = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) ApplicationContext.getMainApplicationInstance().getSystemService(Application.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(memInfo);
			// totalMem is already in bytes; no unit conversion is needed on this path.
			retVal = memInfo.totalMem;
		}
		else
		{
			String text = getCommandOutput(new String[] { "/system/bin/cat", "/proc/meminfo" });

			// Group 2 captures the digits after "MemTotal:", e.g. "MemTotal:    2048000 kB" gives
			// 2048000.
			Pattern regex_pattern = Pattern.compile("(MemTotal:[^\\d]*)(\\d+)");
			Matcher m = regex_pattern.matcher(text);
			
			if (m.find())
			{
				// /proc/meminfo reports kB, so the value is multiplied by 1024: 2048000 × 1024 =
				// 2,097,152,000 bytes.
				retVal = Long.parseLong(m.group(2)) * 1024L;
			}
		}
		return retVal;
	}

////////////////////////////////////////////////////////////////////////////////
	public static float getDisplayDPI_X()
	{
		Context context = ApplicationContext.getMainApplicationInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Physical pixels per inch along X as reported by the display, not the rounded densityDpi
		// bucket.
		return metrics.xdpi;
	}

////////////////////////////////////////////////////////////////////////////////
	public static float getDisplayDPI_Y()
	{
		Context context = ApplicationContext.getMainApplicationInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics.ydpi;
	}

////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	public static int getDisplayWidth()
	{
		Context context = ApplicationContext.getMainApplicationInstance();
		// Raw display width in pixels from the deprecated Display getter, used as the fallback for
		// getUsableDisplayWidth.
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings ("deprecation")
	public static int getDisplayHeight()
	{
		Context context = ApplicationContext.getMainApplicationInstance();
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}

////////////////////////////////////////////////////////////////////////////////
	public static int getUsableDisplayWidth()
	{
	    int retVal = 0;
	    // The render buffer size takes priority; a missing size or a width of 0 or less falls back
	    // to the full display width.
	    ApplicationContext.RenderBufferSize size = ApplicationContext.getRenderBuffferSize();
	    if (size != null)
	    {
	        retVal = size.GetWidth();
	    }
	    
		return (retVal > 0 ? retVal : getDisplayWidth());
	}

////////////////////////////////////////////////////////////////////////////////
	public static int getUsableDisplayHeight()
	{
	    int retVal = 0;
	    // Same rule as getUsableDisplayWidth, applied to height.
	    ApplicationContext.RenderBufferSize size = ApplicationContext.getRenderBuffferSize();
	    if (size != null)
	    {
	        retVal = size.GetHeight();
	    }
	    
		return (retVal > 0 ? retVal : getDisplayHeight());
	}

////////////////////////////////////////////////////////////////////////////////
	public static int getCPUCoreCount()
	{
		// The first call parses /proc/cpuinfo; later calls reuse the cached object.
		if(m_cpuInfo == null) { m_cpuInfo = new CPUInfo(); }

		return m_cpuInfo.m_coreCount;
	}
	
////////////////////////////////////////////////////////////////////////////////
	public static int getCPUSpeedInMhz()
	{
		if(m_cpuInfo == null) { m_cpuInfo = new CPUInfo(); }

		return m_cpuInfo.m_speedInMhz;
	}

////////////////////////////////////////////////////////////////////////////////
	public static final String getCPUName()
	{
		if(m_cpuInfo == null) { m_cpuInfo = new CPUInfo(); }

		return m_cpuInfo.m_name;
	}

////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	public static String getArchitecture()
	{
	  // Returns the primary ABI string recorded in Build.
	  return Build.CPU_ABI;
	}

////////////////////////////////////////////////////////////////////////////////
	public static boolean getPowerSaveMode()
	{
		boolean isPowerSaveModeEnabled = false;

		// Before Lollipop the power-save query is not made and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Activity activity = ApplicationContext.getMainActivityInstance();
			PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
			isPowerSaveModeEnabled = powerManager.isPowerSaveMode();
		}

		return isPowerSaveModeEnabled;
	}

////////////////////////////////////////////////////////////////////////////////
    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

////////////////////////////////////////////////////////////////////////////////
	public static String getLanguageScript()
	{
    	String script = "";

     	// Exact locale equality: zh_CN gives "Hans", zh_TW gives "Hant", and a plain "zh" locale
     	// or any other locale gives an empty string.
     	if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
    	{
    		script = "Hans";
		}
     	else if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
    	{
    		script = "Hant";
    	}

    	return script;
	}

////////////////////////////////////////////////////////////////////////////////
    public static String getCountryCode()
    {
        return Locale.getDefault().getCountry();
    }
    
////////////////////////////////////////////////////////////////////////////////
    public static String getTimeZone()
    {
        return TimeZone.getDefault().getID();
    }

////////////////////////////////////////////////////////////////////////////////
	public static String getOpenGLContextVersion()
	{
		// "2.0" when ApplicationContext selects OpenGL ES 2, otherwise "1.1".
		return ApplicationContext.getShouldUseOpenGLV2() ? "2.0" : "1.1";
	}

////////////////////////////////////////////////////////////////////////////////
	public static float getDisplayScale()
	{
		// Fixed at 1.0 regardless of the device.
		return 1.0f;
	}

////////////////////////////////////////////////////////////////////////////////
	private static class CPUInfo
	{
		/**
		 * Parses "key : value" lines from /proc/cpuinfo: "Processor" sets the name, each
		 * "processor" line adds a core, and "BogoMIPS" sets the speed. When the output is empty or
		 * an exception is thrown, the field defaults stay in place.
		 */
		public CPUInfo()
		{
			BufferedReader fileReader = null;
			String cpuInfoBuffer = "";
			try
			{
				cpuInfoBuffer = Information.getCommandOutput(new String[] { "/system/bin/cat", "/proc/cpuinfo" });
				if (cpuInfoBuffer.length() > 0)
				{
					fileReader = new BufferedReader(new StringReader(cpuInfoBuffer));
					String line = "";
					int processorReportCount = 0;
					while ((line = fileReader.readLine()) != null)
					{
						String[] lineElements = parseLine(line);
						if (lineElements != null)
						{
							// Key matching is case-sensitive, so "Processor" (the name) and
							// "processor" (one per core) are counted apart.
							if ("Processor".equals(lineElements[0]))
							{
								m_name = lineElements[1];
							}
							else if ("processor".equals(lineElements[0]))
							{
								processorReportCount++;
							}
							else if ("BogoMIPS".equals(lineElements[0]))
							{
								// Only the integer part is kept, e.g. "38.40" gives 38; a later
								// BogoMIPS line overwrites an earlier one, and a value that does
								// not parse is ignored.
								try
								{
								    // assigning floating point speed to an integer...
									m_speedInMhz = (int) (Float.parseFloat(lineElements[1]));
								} 
								catch (NumberFormatException e)
								{
									// Do nothing...
								}
							}
						}
					}
					
					// Non-empty output with no "processor" lines still reports one core;
					// m_coreCount stays 0 only when the output is empty or parsing throws.
					if (processorReportCount > 0)
					{
						m_coreCount = processorReportCount;
					}
					else
					{
						m_coreCount = 1;
					}
				}
			}
			catch (Exception e)
			{
				BFSDebug.e("Information$CPUInfo.CPUInfo()", e);
			}
			finally
			{
				if (fileReader != null)
				{
					try
					{
						fileReader.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		/**
		 * Splits at the first colon and trims both sides; returns null for null input or a line
		 * with no colon, which the caller skips.
		 */
		private String[] parseLine(final String line)
		{
			String[] elements = null;
			if (line != null)
			{
				int colonIndex = line.indexOf(':');
				if(colonIndex != -1)
				{
					// Splitting at the first colon keeps later colons in the value, e.g. "model
					// name : a:b" gives ["model name", "a:b"].
					elements = new String[] { line.substring(0, colonIndex).trim(), line.substring(colonIndex + 1).trim() };
				}
			}
			return elements;
		}

		/**
		 * Defaults returned when /proc/cpuinfo cannot be read or lacks the matching keys.
		 */
		public String m_name = "";
		public int m_coreCount = 0;
		public int m_speedInMhz = 0;
	};

	/**
	 * Held per instance, so the in-flight check in getAdvertisingInfo applies to this Information
	 * object only.
	 */
	private NativeHandle m_handle = new NativeHandle();
};
