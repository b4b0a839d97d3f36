// Stand-in for Google Play services' Api: names an API that a GoogleApiClient connects to.
package com.google.android.gms.common.api;

public final class Api
{
	private final String m_name;

	public Api(String name)
	{
		m_name = name;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
