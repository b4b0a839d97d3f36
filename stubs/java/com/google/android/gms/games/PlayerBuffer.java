// Stand-in for Google Play Games services' PlayerBuffer: the players a load answered.
package com.google.android.gms.games;

import java.util.List;

public final class PlayerBuffer
{
	private final List<Player> m_players;

	PlayerBuffer(List<Player> players)
	{
		m_players = players;
	}

	public int getCount()
	{
		return m_players.size();
	}

	public Player get(int index)
	{
		return m_players.get(index);
	}
}
