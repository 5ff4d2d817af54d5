// Stand-in for Huawei's ads SDK: states of an ad's app download.
package com.huawei.openalliance.ad.download.app;

public enum AppStatus {
    DOWNLOAD, DOWNLOADING, INSTALLING, INSTALLED
}
