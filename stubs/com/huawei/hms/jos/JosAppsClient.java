// Stand-in for Huawei's SDK (JosApps): counts its init calls.
package com.huawei.hms.jos;

public class JosAppsClient {
    public static int initCount;

    public void init() {
        initCount++;
    }
}
