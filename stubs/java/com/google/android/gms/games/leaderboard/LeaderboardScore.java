// Stand-in for Google Play Games services' LeaderboardScore: a score kept on a leaderboard.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore
{
	private final long m_rawScore;

	LeaderboardScore(long rawScore)
	{
		m_rawScore = rawScore;
	}

	public long getRawScore()
	{
		return m_rawScore;
	}

	@Override
	public String toString()
	{
		return "LeaderboardScore{" + m_rawScore + "}";
	}
}
