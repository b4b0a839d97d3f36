package com.eltanix.bf_core.debug;

import android.util.Log;

public class BFSDebug
{
    /**
     * This one static flag gates every method below for all callers.
     */
    static public boolean LOG_ENABLED   = true;

    /**
     * Every message is logged under this single tag.
     */
    static public final String TAG      = "plt_java";

    /** Enables/Disables logging. */
    static public final void setEnabled(boolean enabled)
    {
        // This changes logging for the whole process, not for a single caller.
        LOG_ENABLED = enabled;
    }

    /** Log error. */
    static public final void e(String str)
    {
        // When logging is disabled, the message is dropped without being sent to Log.
        if(LOG_ENABLED)
        {
            Log.e(TAG, str);
        }
    }

    /** Log error with throwable information. */
    static public final void e(String str, Throwable tr)
    {
        if(LOG_ENABLED)
        {
            Log.e(TAG, str, tr);
        }
    }

    /** Log information. */
    static public final void i(String str)
    {
        if(LOG_ENABLED)
        {
            Log.i(TAG, str);
        }
    }

    /** Log information with throwable information. */
    static public final void i(String str, Throwable tr)
    {
        if(LOG_ENABLED)
        {
            Log.i(TAG, str, tr);
        }
    }

    /** Log a warning. */
    static public final void w(String str)
    {
        if(LOG_ENABLED)
        {
            Log.w(TAG, str);
        }
    }

    /** Log a warning with throwable information. */
    static public final void w(String str, Throwable tr)
    {
        if(LOG_ENABLED)
        {
            Log.w(TAG, str, tr);
        }
    }

    /** Log verbose debugging. */
    static public final void v(String str)
    {
        if(LOG_ENABLED)
        {
            Log.v(TAG, str);
        }
    }

    /** Log verbose debugging with throwable information. */
    static public final void v(String str, Throwable tr)
    {
        if(LOG_ENABLED)
        {   
            Log.v(TAG, str, tr);
        }
    }

    /** Log debugging. */
    static public final void d(String str)
    {
        if(LOG_ENABLED)
        {
            Log.d(TAG, str);
        }
    }

    /** Log debugging with throwable information. */
    static public final void d(String str, Throwable tr)
    {
        if(LOG_ENABLED)
        {
            Log.d(TAG, str, tr);
        }
    }
}
