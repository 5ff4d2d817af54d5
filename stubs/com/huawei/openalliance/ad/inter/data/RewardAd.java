// Stand-in for Huawei's ads SDK: a reward ad whose show plays the whole ad (shown, completed,
// rewarded, closed), or, when a test says the player leaves early, shown then closed.
package com.huawei.openalliance.ad.inter.data;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

public class RewardAd implements IRewardAd {
    private static boolean watchedToEnd = true;

    public static void setWatchedToEnd(boolean toEnd) {
        watchedToEnd = toEnd;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public void show(Activity activity, IRewardAdStatusListener listener) {
        listener.onAdShown();
        if (watchedToEnd) {
            listener.onAdCompleted();
            listener.onRewarded();
        }
        listener.onAdClosed();
    }
}
