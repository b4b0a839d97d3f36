// Stand-in for Google Play Games services' AchievementBuffer: the achievements a load answered.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer
{
	private final List<Achievement> m_achievements;

	AchievementBuffer(List<Achievement> achievements)
	{
		m_achievements = achievements;
	}

	public int getCount()
	{
		return m_achievements.size();
	}

	public Achievement get(int index)
	{
		return m_achievements.get(index);
	}

	@Override
	public String toString()
	{
		return m_achievements.toString();
	}
}
