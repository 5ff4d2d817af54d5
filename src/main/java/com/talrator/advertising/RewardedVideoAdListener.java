/*
 * Events of a rewarded video; onComplete receives the rewards.
 */
package com.talrator.advertising;

public interface RewardedVideoAdListener {
	void onStarted();

	void onComplete(Reward[] rewards);

	void onCancel();

	void onError(int errorCode, String error);
}
