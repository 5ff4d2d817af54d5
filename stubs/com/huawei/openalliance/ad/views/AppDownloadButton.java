// Stand-in for Huawei's ads SDK: the download button of an ad's app; nothing is downloaded here.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.huawei.openalliance.ad.download.app.AppStatus;

public class AppDownloadButton extends Button {
    public AppDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshStatus() {
        setText("下载");
    }

    public AppStatus getStatus() {
        return AppStatus.DOWNLOAD;
    }
}
