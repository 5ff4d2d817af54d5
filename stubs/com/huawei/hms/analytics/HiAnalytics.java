// Stand-in for Huawei's SDK (analytics): records the context the instance was made for.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    public static Context initializedWith;

    public static HiAnalytics getInstance(Context context) {
        initializedWith = context;
        return new HiAnalytics();
    }
}
