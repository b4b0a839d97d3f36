// Stand-in for the Facebook SDK's AccessTokenSource: where a token came from; the stand-in's
// login makes them all in its own login dialog.
package com.facebook;

public enum AccessTokenSource
{
	WEB_VIEW,
}
