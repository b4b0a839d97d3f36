// Stand-in for the Facebook SDK's HttpMethod: how a Graph request treats its path's document.
package com.facebook;

public enum HttpMethod
{
	GET,
	POST,
	DELETE,
}
