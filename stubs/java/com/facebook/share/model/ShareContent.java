// Stand-in for the Facebook SDK's ShareContent: what can be shared.
package com.facebook.share.model;

public abstract class ShareContent
{
}
