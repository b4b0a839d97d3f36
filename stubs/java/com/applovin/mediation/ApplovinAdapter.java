// Stand-in for AppLovin's mediation adapter for Google Mobile Ads: the class that an ad mediator
// is given to reach AppLovin's ads.
package com.applovin.mediation;

public class ApplovinAdapter
{
}
