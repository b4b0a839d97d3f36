// Stand-in for the Facebook SDK's LoginResult: the token a successful login made, with the
// permissions granted and declined in it.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult
{
	private final AccessToken m_accessToken;
	private final Set<String> m_recentlyGrantedPermissions;
	private final Set<String> m_recentlyDeniedPermissions;

	public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions)
	{
		m_accessToken = accessToken;
		m_recentlyGrantedPermissions = recentlyGrantedPermissions;
		m_recentlyDeniedPermissions = recentlyDeniedPermissions;
	}

	@Override
	public String toString()
	{
		return "LoginResult granted " + m_recentlyGrantedPermissions + " denied " + m_recentlyDeniedPermissions;
	}
}
