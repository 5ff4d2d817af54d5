// Stand-in for Huawei's ads SDK: the view that holds a native ad; records whether it was closed.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.openalliance.ad.inter.data.INativeAd;

public class PPSNativeView extends RelativeLayout {
    private INativeAd ad;
    private boolean closed;

    public PPSNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void register(INativeAd nativeAd) {
        ad = nativeAd;
    }

    public boolean register(AppDownloadButton button) {
        return ad != null;
    }

    public void onClose() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
