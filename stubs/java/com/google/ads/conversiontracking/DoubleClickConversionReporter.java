// Stand-in for Google's DoubleClick conversion tracking: a reported conversion is recorded in the
// log under the tag "ConversionTracking"; there is no conversion server here.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class DoubleClickConversionReporter
{
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable)
	{
		Log.i("ConversionTracking", "conversion " + conversionId + " label=" + label + " value=" + value + " repeatable=" + isRepeatable + " from " + context.getPackageName());
	}
}
