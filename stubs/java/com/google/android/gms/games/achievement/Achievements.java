// Stand-in for Google Play Games services' Achievements client and the game server's achievements:
// unlocks, increments, steps and reveals of the local player are kept (an achievement first
// touched starts hidden with no steps) and answered back by load; the achievements screen is an
// intent that the caller starts for a result.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Achievements
{
	/** The screen's action (a name of this stand-in). */
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS";

	public interface UpdateAchievementResult extends Result
	{
	}

	public interface LoadAchievementsResult extends Result
	{
		AchievementBuffer getAchievements();
	}

	private static final Status OK = new Status(0, null);
	private static final Map<String, Achievement> s_achievements = new LinkedHashMap<String, Achievement>();

	public Achievements()
	{
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id)
	{
		return update(id, Achievement.STATE_UNLOCKED, 0);
	}

	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id)
	{
		return update(id, Achievement.STATE_REVEALED, 0);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps)
	{
		return update(id, -1, numSteps);
	}

	/** Sets the steps to at least numSteps. */
	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps)
	{
		synchronized (s_achievements)
		{
			Achievement achievement = get(id);
			return update(id, -1, Math.max(0, numSteps - achievement.getCurrentSteps()));
		}
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		final AchievementBuffer achievements;
		synchronized (s_achievements)
		{
			achievements = new AchievementBuffer(new ArrayList<Achievement>(s_achievements.values()));
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult()
		{
			public Status getStatus()
			{
				return OK;
			}

			public AchievementBuffer getAchievements()
			{
				return achievements;
			}
		});
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	/** state -1 keeps the state; unlocked stays unlocked, and revealing a revealed one changes nothing. */
	private static PendingResult<UpdateAchievementResult> update(String id, int state, int addSteps)
	{
		synchronized (s_achievements)
		{
			Achievement achievement = get(id);
			int newState = achievement.getState();
			if (state == Achievement.STATE_UNLOCKED || (state == Achievement.STATE_REVEALED && newState == Achievement.STATE_HIDDEN))
				newState = state;
			s_achievements.put(id, new Achievement(id, newState, achievement.getCurrentSteps() + addSteps));
		}
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult()
		{
			public Status getStatus()
			{
				return OK;
			}
		});
	}

	private static Achievement get(String id)
	{
		Achievement achievement = s_achievements.get(id);
		return achievement != null ? achievement : new Achievement(id, Achievement.STATE_HIDDEN, 0);
	}
}
