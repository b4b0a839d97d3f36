/*
 * Reports a conversion id to the DoubleClick conversion reporter through the main application
 * instance, and does nothing when no application instance exists.
 */
package com.eltanix.bf_google_conversion_tracking;

import android.app.Application;

import com.eltanix.bf_core.application.ApplicationContext;
import com.google.ads.conversiontracking.DoubleClickConversionReporter;

class ConversionTracking
{
	static void trackConversion(String conversion_id)
	{
		Application application = ApplicationContext.getMainApplicationInstance();

		// Without a running application there is no context to report with, so the conversion is
		// dropped.
		if (null != application)
		{
			DoubleClickConversionReporter.reportWithConversionId(application, conversion_id, null, null, false);
		}
	}
}
