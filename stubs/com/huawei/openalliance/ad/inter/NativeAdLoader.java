// Stand-in for Huawei's ads SDK: answers each request at once with `count` ads per ad id, or fails
// it with error code 900 (no ad) when an ad id is empty or blank. Counts the requests it gets.
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.NativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader implements INativeAdLoader {
    public static final int ERROR_NO_AD = 900;
    public static int requests;

    private final String[] adIds;
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] adIds) {
        this.adIds = adIds;
    }

    static boolean validIds(String[] adIds) {
        for (String adId : adIds) {
            if (adId == null || adId.trim().isEmpty()) {
                return false;
            }
        }
        return adIds.length > 0;
    }

    @Override
    public void enableDirectReturnVideoAd(boolean enable) {
    }

    @Override
    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAds(int count, boolean test) {
        requests++;
        if (!validIds(adIds)) {
            listener.onAdFailed(ERROR_NO_AD);
            return;
        }
        Map<String, List<INativeAd>> ads = new HashMap<>();
        for (String adId : adIds) {
            List<INativeAd> list = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                list.add(new NativeAd(adId, i));
            }
            ads.put(adId, list);
        }
        listener.onAdsLoaded(ads);
    }
}
