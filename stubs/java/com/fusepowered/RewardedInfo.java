// Stand-in for the Fuse SDK's RewardedInfo: the reward of a rewarded video watched to its end.
package com.fusepowered;

public class RewardedInfo
{
	public final float rewardAmount;

	public RewardedInfo(float rewardAmount)
	{
		this.rewardAmount = rewardAmount;
	}
}
