// Stand-in for Huawei's ads SDK: the splash view shows the slogan for the slogan time, then
// dismisses itself; a slot without a valid ad id fails to load.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.listeners.AdListener;

public class PPSSplashView extends FrameLayout {
    private AdSlotParam adSlotParam;
    private int sloganResId;
    private AdListener adListener;

    public PPSSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSlotParam(AdSlotParam param) {
        adSlotParam = param;
    }

    public void setSloganResId(int resId) {
        sloganResId = resId;
    }

    public void setLogo(View logo) {
        logo.setVisibility(VISIBLE);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * No ad is fetched or shown in this stub: the slogan image stays for the slogan time, then
     * dismissal fires, whereas the SDK requests and displays a splash ad.
     */
    public void loadAd() {
        if (!HiAdSplash.getInstance(getContext()).isAvailable(adSlotParam)) {
            adListener.onAdFailedToLoad(NativeAdLoader.ERROR_NO_AD);
            return;
        }
        ImageView slogan = new ImageView(getContext());
        slogan.setImageResource(sloganResId);
        addView(slogan, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adListener.onAdLoaded();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adListener.onAdDismissed();
            }
        }, HiAdSplash.getInstance(getContext()).getSloganDefTime());
    }
}
