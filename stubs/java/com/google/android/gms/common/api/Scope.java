// Stand-in for Google Play services' Scope: an OAuth scope that a GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Scope
{
	private final String m_uri;

	public Scope(String uri)
	{
		m_uri = uri;
	}

	@Override
	public String toString()
	{
		return m_uri;
	}
}
