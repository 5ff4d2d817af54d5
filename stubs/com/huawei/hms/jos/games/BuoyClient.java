// Stand-in for Huawei's SDK (games): the float window, recording whether it is showing.
package com.huawei.hms.jos.games;

public class BuoyClient {
    public static boolean showing;

    public void showFloatWindow() {
        showing = true;
    }

    public void hideFloatWindow() {
        showing = false;
    }
}
