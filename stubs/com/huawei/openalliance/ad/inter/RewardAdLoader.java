// Stand-in for Huawei's ads SDK: answers each request at once with `count` reward ads per ad id,
// or fails it with error code 900 (no ad) when an ad id is empty or blank. Counts the requests it gets.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.data.RewardAd;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardAdLoader implements IRewardAdLoader {
    public static int requests;

    private final String[] adIds;
    private RewardAdListener listener;

    public RewardAdLoader(Context context, String[] adIds) {
        this.adIds = adIds;
    }

    @Override
    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAds(int count, boolean test) {
        requests++;
        if (!NativeAdLoader.validIds(adIds)) {
            listener.onAdFailed(NativeAdLoader.ERROR_NO_AD);
            return;
        }
        Map<String, List<IRewardAd>> ads = new HashMap<>();
        for (String adId : adIds) {
            List<IRewardAd> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                list.add(new RewardAd());
            }
            ads.put(adId, list);
        }
        listener.onAdsLoaded(ads);
    }
}
