// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in user and the permissions
// granted and declined; the current one is set by the stand-in's LoginManager and cleared on logout.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a token's values exactly as given and holds the current token in a static field; unlike
 * the Facebook SDK, whose constructor throws on a null or empty token, application id or user id,
 * this stub accepts them, and its current token is neither saved nor broadcast.
 */
public final class AccessToken
{
	private static AccessToken s_current;

	private final String m_token;
	private final String m_applicationId;
	private final String m_userId;
	private final Set<String> m_permissions;
	private final Set<String> m_declinedPermissions;
	private final AccessTokenSource m_source;
	private final Date m_expires;
	private final Date m_lastRefresh;
	private final Date m_dataAccessExpirationTime;

	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
			Collection<String> declinedPermissions, AccessTokenSource accessTokenSource, Date expirationTime,
			Date lastRefreshTime, Date dataAccessExpirationTime)
	{
		m_token = accessToken;
		m_applicationId = applicationId;
		m_userId = userId;
		m_permissions = Collections.unmodifiableSet(permissions == null ? new HashSet<String>() : new HashSet<String>(permissions));
		m_declinedPermissions = Collections.unmodifiableSet(declinedPermissions == null ? new HashSet<String>() : new HashSet<String>(declinedPermissions));
		m_source = accessTokenSource;
		m_expires = expirationTime;
		m_lastRefresh = lastRefreshTime;
		m_dataAccessExpirationTime = dataAccessExpirationTime;
	}

	public static synchronized AccessToken getCurrentAccessToken()
	{
		return s_current;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken)
	{
		s_current = accessToken;
	}

	public String getToken()
	{
		return m_token;
	}

	public String getApplicationId()
	{
		return m_applicationId;
	}

	public String getUserId()
	{
		return m_userId;
	}

	public Set<String> getPermissions()
	{
		return m_permissions;
	}

	public Set<String> getDeclinedPermissions()
	{
		return m_declinedPermissions;
	}

	public AccessTokenSource getSource()
	{
		return m_source;
	}

	public Date getExpires()
	{
		return m_expires;
	}

	public Date getLastRefresh()
	{
		return m_lastRefresh;
	}

	public Date getDataAccessExpirationTime()
	{
		return m_dataAccessExpirationTime;
	}
}
