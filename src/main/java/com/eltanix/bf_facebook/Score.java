/*
 * Holds one friend's score as it was built: the friend id, the display name and the score value,
 * all read-only after construction.
 */
package com.eltanix.bf_facebook;

public class Score
{
	private long m_score;
	private String m_friendId;
	private String m_name;

	public Score(String friendId, String userName, long score)
	{
		m_friendId = friendId;
		m_score = score;
		m_name = userName;
	}
	
	public long getScore()
	{
		return m_score;
	}
	
	public String getId()
	{
		return m_friendId;
	}
	
	public String getName()
	{
		return m_name;
	}
}
