// Stand-in for Google Play Games services' Players client: the local player, and loads of a player
// by id (only the local player is known here).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;

public final class Players
{
	public interface LoadPlayersResult extends Result
	{
		PlayerBuffer getPlayers();
	}

	Players()
	{
	}

	public Player getCurrentPlayer(GoogleApiClient client)
	{
		return Player.local();
	}

	public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId)
	{
		Player player = Player.local();
		final boolean found = player.getPlayerId().equals(playerId);
		final PlayerBuffer players = new PlayerBuffer(found ? Collections.singletonList(player) : Collections.<Player>emptyList());
		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult()
		{
			public Status getStatus()
			{
				return found ? new Status(0, null) : new Status(8, "No such player");
			}

			public PlayerBuffer getPlayers()
			{
				return players;
			}
		});
	}
}
