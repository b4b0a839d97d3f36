/*
 * Turns parallel key and value arrays into targeting entries, and those entries into a string
 * Bundle that both ad classes attach as network extras.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class Extras
{
    public static class TargetingParamsEntry
    {
        public String m_key;
        public String m_value;
    }

    /**
     * Returns null for a null list. If a key repeats, the last value wins.
     */
    public static Bundle createBundle( List<TargetingParamsEntry> params )
    {
        Bundle extras = null;

        if ( params != null )
        {
            extras = new Bundle();
            for ( TargetingParamsEntry param : params )
            {
                extras.putString( param.m_key, param.m_value );
            }
        }


        return extras;
    }

    /**
     * Pairs k[i] with v[i]. An empty k gives null, not an empty list, so callers attach no extras.
     * v needs at least k.length items.
     */
    public static List<TargetingParamsEntry> createTargetingParamsEntries( String[] k, String[] v )
    {
        if( k.length == 0 )
            return null;

        List<TargetingParamsEntry> entries = new ArrayList<TargetingParamsEntry>();
        for( int i = 0; i < k.length; ++i )
        {
            TargetingParamsEntry e = new TargetingParamsEntry();
            e.m_key = k[i];
            e.m_value = v[i];
            entries.add( e );
        }
        return entries;
    }
}
