/*
 * Checks that trackConversion writes one log line under the ConversionTracking tag, holding the
 * id, a null label and value, repeatable=false, and the app's package name.
 */
package com.eltanix.bf_google_conversion_tracking;

import static org.junit.Assert.assertEquals;

import com.eltanix.testing.GameTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ConversionTrackingTest extends GameTestBase
{
	@Test
	public void aConversionIsReportedWithItsId()
	{
		ConversionTracking.trackConversion("987654");
		assertEquals("conversion 987654 label=null value=null repeatable=false from " + RuntimeEnvironment.getApplication().getPackageName(),
			ShadowLog.getLogsForTag("ConversionTracking").get(0).msg);
	}
}
