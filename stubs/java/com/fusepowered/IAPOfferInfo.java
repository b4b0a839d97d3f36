// Stand-in for the Fuse SDK's IAPOfferInfo: an in-app purchase offer the player accepted.
package com.fusepowered;

public class IAPOfferInfo
{
}
