// Stand-in for the AdMob mediation adapter of Google Mobile Ads: the class names whose network
// extras (the targeting parameters) an ad request carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter
{
}
