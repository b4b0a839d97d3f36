// Stand-in for Google Play Games services' Leaderboards client and the game server's leaderboards:
// the local player's best submitted score is kept per leaderboard (for every time span and
// collection) and answered back by the score loads; the leaderboard screens are intents that the
// caller starts for a result.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Leaderboards
{
	/** The screens' actions (names of this stand-in). */
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.stub.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.stub.SHOW_LEADERBOARDS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	public interface SubmitScoreResult extends Result
	{
	}

	public interface LoadPlayerScoreResult extends Result
	{
		LeaderboardScore getScore();
	}

	public interface LoadScoresResult extends Result
	{
		LeaderboardScoreBuffer getScores();
	}

	private static final Status OK = new Status(0, null);
	private static final Map<String, Long> s_scores = new HashMap<String, Long>();

	public Leaderboards()
	{
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
	{
		synchronized (s_scores)
		{
			Long best = s_scores.get(leaderboardId);
			// Only a higher score replaces the kept one, unlike Play Games, where a leaderboard
			// set to smaller-is-better keeps the lower score.
			if (best == null || best < score)
				s_scores.put(leaderboardId, score);
		}
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult()
		{
			public Status getStatus()
			{
				return OK;
			}
		});
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int timeSpan, int collection)
	{
		final LeaderboardScore score = score(leaderboardId);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult()
		{
			public Status getStatus()
			{
				return OK;
			}

			public LeaderboardScore getScore()
			{
				return score;
			}
		});
	}

	/**
	 * Gives at most the local player's own score, not the neighbouring players' scores that Play
	 * Games returns, up to maxResults.
	 */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int timeSpan, int collection, int maxResults)
	{
		LeaderboardScore score = score(leaderboardId);
		final LeaderboardScoreBuffer scores = new LeaderboardScoreBuffer(score != null && maxResults > 0 ? Collections.singletonList(score) : Collections.<LeaderboardScore>emptyList());
		return new PendingResult<LoadScoresResult>(new LoadScoresResult()
		{
			public Status getStatus()
			{
				return OK;
			}

			public LeaderboardScoreBuffer getScores()
			{
				return scores;
			}
		});
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
	{
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}

	private static LeaderboardScore score(String leaderboardId)
	{
		synchronized (s_scores)
		{
			Long score = s_scores.get(leaderboardId);
			return score == null ? null : new LeaderboardScore(score);
		}
	}
}
