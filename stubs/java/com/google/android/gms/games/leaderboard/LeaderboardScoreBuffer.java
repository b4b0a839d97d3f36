// Stand-in for Google Play Games services' LeaderboardScoreBuffer: the scores a load answered.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public final class LeaderboardScoreBuffer
{
	private final List<LeaderboardScore> m_scores;

	LeaderboardScoreBuffer(List<LeaderboardScore> scores)
	{
		m_scores = scores;
	}

	public int getCount()
	{
		return m_scores.size();
	}

	public LeaderboardScore get(int index)
	{
		return m_scores.get(index);
	}

	@Override
	public String toString()
	{
		return m_scores.toString();
	}
}
