/*
 * Rewarded video contract: load state, showing, rewards and event listener.
 */
package com.talrator.advertising;

public interface RewardedVideoAd {
	void show();

	boolean isLoaded();

	void setRewardedVideoAdListener(RewardedVideoAdListener listener);

	void setRewards(Reward[] rewards);
}
