// Stand-in for Google Play Games services' Player: the device's one local player, named by the
// setting stub.games.player (default "Local Player"), with an icon and a hi-res image.
package com.google.android.gms.games;

import android.net.Uri;

public final class Player
{
	private static final String IMAGES = "content://com.google.android.gms.games.stub/images/";
	private static final int ICON_SIZE = 96;
	private static final int HI_RES_SIZE = 256;

	private final String m_playerId;
	private final String m_displayName;

	Player(String displayName)
	{
		m_displayName = displayName;
		m_playerId = "g" + Integer.toHexString(displayName.hashCode());
	}

	static Player local()
	{
		return new Player(System.getProperty("stub.games.player", "Local Player"));
	}

	public String getPlayerId()
	{
		return m_playerId;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public boolean hasIconImage()
	{
		return true;
	}

	public boolean hasHiResImage()
	{
		return true;
	}

	public Uri getIconImageUri()
	{
		return Uri.parse(IMAGES + m_playerId + "/icon");
	}

	public Uri getHiResImageUri()
	{
		return Uri.parse(IMAGES + m_playerId + "/hires");
	}

	/** The side in pixels of the local player's image at this URI, 0 for any other URI. */
	public static int imageSize(Uri uri)
	{
		Player player = local();
		if (player.getIconImageUri().equals(uri))
			return ICON_SIZE;
		if (player.getHiResImageUri().equals(uri))
			return HI_RES_SIZE;
		return 0;
	}

	@Override
	public String toString()
	{
		return "Player{" + m_playerId + ", " + m_displayName + "}";
	}
}
