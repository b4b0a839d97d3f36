// Stand-in for Google Play Games services' Achievement: an achievement's state and steps for the
// local player.
package com.google.android.gms.games.achievement;

/**
 * A final class with a package constructor here, whereas in Play Games, Achievement is an
 * interface.
 */
public final class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String m_achievementId;
	private final int m_state;
	private final int m_currentSteps;

	Achievement(String achievementId, int state, int currentSteps)
	{
		m_achievementId = achievementId;
		m_state = state;
		m_currentSteps = currentSteps;
	}

	public String getAchievementId()
	{
		return m_achievementId;
	}

	public int getState()
	{
		return m_state;
	}

	public int getCurrentSteps()
	{
		return m_currentSteps;
	}

	@Override
	public String toString()
	{
		return "Achievement{" + m_achievementId + ", state " + m_state + ", steps " + m_currentSteps + "}";
	}
}
