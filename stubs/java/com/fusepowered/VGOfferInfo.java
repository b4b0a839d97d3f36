// Stand-in for the Fuse SDK's VGOfferInfo: a virtual goods offer the player accepted.
package com.fusepowered;

public class VGOfferInfo
{
}
