package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.filesystem.BFSAssetFile;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>Contains application data and configuration parameters.</p>
 */
public class ApplicationContext {
    /**
     * Preferences file that holds the launch count; changing this name starts the count again from
     * zero.
     */
    private static final String PREFERENCES_NAME = "com.eltanix.android.engine.BFSEngineApplication.PREFS";
    private static final String APP_LAUNCH_COUNT = "pref_launch_count";

    ////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////////
    public static final String MAIN_ACTIVITY_INSTANCE = "__runtime_main_activity";
    public static final String MAIN_APPLICATION_INSTANCE = "__runtime_main_application";
    public static final String MAIN_HANDLER_INSTANCE = "__runtime_main_handler";
    public static final String MAIN_THREAD_INSTANCE = "__runtime_main_thread";
    public static final String SHOULD_USE_OPENGL_V2 = "__runtime_should_use_opengl_v2";

    //Build configuration
    public enum Configuration { Debug, Release }
    /**
     * Stays Release unless configuration.json sets "debug"; this also decides whether BFSDebug
     * logging is enabled.
     */
    private static Configuration m_configuration = Configuration.Release;
    private static boolean m_initialized = false;

    private static LifecycleProvider m_lifecycleProvider = new LifecycleProvider();

    // custom build config parameters loaded from configuration.json
    private static HashMap<String,String> m_configurationParameters;

    ////////////////////////////////////////////////////////////////////////////////////
    // Basic variable store
    ////////////////////////////////////////////////////////////////////////////////////
    private static HashMap<String,Object> m_store = new HashMap<String,Object>();

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * <p>Sets an item to the ApplicationContext variable store.</p>
     * @param key   Unique name for stored object.
     * @param item  Object to store.
     */
    synchronized public static void set(String key, Object item) {
        // Null or empty keys are logged and ignored, so nothing is ever stored under them.
        if (key == null || key.length() == 0) {
            BFSDebug.w("ApplicaionContext.add(): Illegal key: " + key);
            return;
        }

        // Storing null deletes the key, so a later get() returns null the same way as for a key
        // never set.
        if (item != null)
            m_store.put(key, item);
        else
            m_store.remove(key);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * <p>Gets an item from the ApplicationContext store.</p>
     * @param key   Unique name for stored variable.
     * @return  Object associated it with key, null if item cannot be found.
     */
    synchronized public static Object get(String key) {
        // A null key returns null without touching the map.
        return key != null ? m_store.get(key) : null;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Access to the android system.
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static AssetManager getMainAssetManager() {
        // Throws NullPointerException if onCreate() has not stored the application yet.
        return ((android.app.Application) ApplicationContext.get(ApplicationContext.MAIN_APPLICATION_INSTANCE)).getAssets();
    }

    public static Activity getMainActivityInstance() {
        return (Activity)get(MAIN_ACTIVITY_INSTANCE);
    }

    public static void setMainActivityInstance(Activity activity) {
        set(MAIN_ACTIVITY_INSTANCE, activity);
    }

    /**
     * Clears only when the given activity is the stored one, so a stale activity being torn down
     * cannot clear a newer activity that already registered.
     */
    public static void clearMainActivityInstance(Activity activity) {
        if (getMainActivityInstance() == activity)
            set(MAIN_ACTIVITY_INSTANCE, null);
    }

    public static Application getMainApplicationInstance() {
        return (Application)get(MAIN_APPLICATION_INSTANCE);
    }

    public static Handler getMainHandlerInstance() {
        return (Handler)get(MAIN_HANDLER_INSTANCE);
    }

    public static Thread getMainThreadInstance() {
        return (Thread)get(MAIN_THREAD_INSTANCE);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the recorded main thread, otherwise queues on the main
        // handler. Before onCreate() both are null and this throws.
        if (Thread.currentThread().equals(getMainThreadInstance())) {
            runnable.run();
        } else {
            getMainHandlerInstance().post(runnable);
        }
    }

    public static LifecycleProvider getLifecycleProvider() {
        return m_lifecycleProvider;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // APPLICATION VERSION
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * <p>Gets the package info of the main application.</p>
     * @return The application's package info.
     */
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        // Requires onCreate() to have stored the application.
        Application app = getMainApplicationInstance();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
    }

    public static String getApplicationVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (Exception e) {
            BFSDebug.e("ApplicationContext.getApplicationVersion()", e);
            // Failures are logged and reported as an empty string rather than thrown.
            return "";
        }
    }

    public static int getApplicationVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (Exception e) {
            BFSDebug.e("ApplicationContext.getApplicationVersionCode()", e);
            // -1 marks a failed lookup.
            return -1;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * <p>Gets the application's package name.</p>
     * @return Package name.
     */
    public static String getApplicationPackageName() {
        try {
            return getPackageInfo().packageName;
	} catch (Exception e) {
	    BFSDebug.e("ApplicationContext.getApplicationPackageName()", e);
	    return "";
	}
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // APP BUILD CONFIGURATION
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * <p>Gets app build configuration, as specified in configuration.json.</p>
     * @return Build configuration.
     */
    public static Configuration getBuildConfiguration() {
        return m_configuration;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // LAUNCH COUNT
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * <p>Gets the number of times the application has been run on this device.</p>
     * @return The launch count.
     */
    public static int getRunCount() {
        // The count read here already includes the current launch once onCreate() has run.
        SharedPreferences preferences = ApplicationContext.getMainApplicationInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(APP_LAUNCH_COUNT, 0);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static SharedPreferences getApplicationPreferences () {
        return ApplicationContext.getMainApplicationInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * <p>Gets the string value associated with a custom build configuration parameter.</p>
     * @param parameterName Name of custom parameter.
     * @return Value of parameter as a string.
     */
    public static String getBuildConfigurationParameter(String parameterName) {
        // A missing parameter and a parameter with an empty value both return "". So does a
        // missing or unreadable configuration.json.
        if(m_configurationParameters != null && m_configurationParameters.containsKey(parameterName))
            return m_configurationParameters.get(parameterName);
        return "";
    }

    /**
     * Stored boxed; setting it here means get() can never return null for this key.
     */
    public static void setShouldUseOpenGLV2(boolean shouldUse) {
        set(SHOULD_USE_OPENGL_V2, shouldUse);
    }

    public static boolean getShouldUseOpenGLV2() {
        // Unboxing throws NullPointerException if setShouldUseOpenGLV2() was never called.
        return (Boolean)get(SHOULD_USE_OPENGL_V2);
    }

    public interface RenderBufferSize {
        int GetWidth();
        int GetHeight();
    }

    private static RenderBufferSize m_renderBufferSize;
    /**
     * Null until onCreate() stores it.
     */
    public static final RenderBufferSize getRenderBuffferSize() {
        return m_renderBufferSize;
    }

    public static void onCreate(Application app, RenderBufferSize renderBufferSize) {
        // Only the first call has any effect; later calls are ignored even with different
        // arguments.
        if (m_initialized)
            return;

        app.registerActivityLifecycleCallbacks(m_lifecycleProvider);

        m_initialized = true;
        m_renderBufferSize = renderBufferSize;

        ////////////////////////////////////////////////////////////////////////////////////
        // Initialize the ApplicationContext store with the main application context.
        ////////////////////////////////////////////////////////////////////////////////////
        set(ApplicationContext.MAIN_APPLICATION_INSTANCE, app);
        set(ApplicationContext.MAIN_HANDLER_INSTANCE, new Handler(app.getMainLooper()));
        set(ApplicationContext.MAIN_THREAD_INSTANCE, Thread.currentThread());

        // The configuration must be loaded before logging is switched on or off, because the
        // logging choice depends on it.
        loadConfigurationParameters();
        BFSDebug.setEnabled(m_configuration == Configuration.Debug);

        ////////////////////////////////////////////////////////////////////////////////////
        // Store Launch count
        ////////////////////////////////////////////////////////////////////////////////////
        // Get app launch count
        SharedPreferences preferences = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The first launch stores 1; a stored 3 becomes 4.
        int runCount = preferences.getInt(APP_LAUNCH_COUNT, 0) + 1;

        // Write incremented value back out
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(APP_LAUNCH_COUNT, runCount);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * <p>Schedules the callback to run after a delay.</p>
     * @param runnable  The code to run.
     * @param milliSeconds  Delay in milliseconds before running callback.
     */
    public static void postDelayed(Runnable runnable, long milliSeconds) {
        // Throws NullPointerException before onCreate() has created the handler.
        getMainHandlerInstance().postDelayed(runnable, milliSeconds);
    }

    /**
     * <p>Schedules the callback to run immediately.</p>
     * @param runnable The code to run.
     */
    public static void post(Runnable runnable) {
        getMainHandlerInstance().post(runnable);
    }

    /**
     * <p>Checks to see if value matches value of configuration parameter.</p>
     * @param name  Parameter to check.
     * @param value Value to check against parameter.
     * @return  True if value of parameter matches value param, otherwise false.
     */
    public static boolean checkBuildConfigurationParameter(String name, String value) {
        // False when no parameters were loaded or the name is absent, even if value is null.
        return m_configurationParameters != null && m_configurationParameters.containsKey(name) && m_configurationParameters.get(name).equals(value);
    }

    private static void loadConfigurationParameters() {
        try {
            byte[] jsonBuffer = BFSAssetFile.readContentsOfFile("configuration.json");
            if (jsonBuffer != null) {
                // A top-level value that is not an object throws ClassCastException. The catch
                // below logs it, and the defaults stay in place.
                JSONObject obj = (JSONObject) new JSONTokener(new String(jsonBuffer)).nextValue();
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();

                    if ("configuration".equals(name)) {
                        String configStr = obj.getString(name);
                        // Any other value leaves the current configuration unchanged.
                        if ("debug".equals(configStr)) {
                            m_configuration = Configuration.Debug;
                        } else if ("release".equals(configStr)) {
                            m_configuration = Configuration.Release;
                        }
                    }

                    else if("parameters".equals(name)) {
                        JSONObject params = obj.getJSONObject(name);
                        Iterator<String> keys = params.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = params.optString(key);

                            // Created lazily, so the map stays null when the file has no
                            // "parameters" object; the getters allow for that.
                            if(m_configurationParameters == null)
                                m_configurationParameters = new HashMap<String, String>();

                            m_configurationParameters.put(key, value);
                        }
                    }
                }
            }
        }catch(Exception e) {
            // On a parse failure, values read before it are kept and the rest keep their defaults.
            BFSDebug.e("ApplicationContext.loadConfigurationParameters()", e);
        }
    }

    public static void exit() {
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. Throws if no activity is stored by then.
                getMainActivityInstance().finish();
            }
        });
    }
}
