// Stand-in for Huawei's ads SDK.
package com.huawei.openalliance.ad.inter.data;

import java.util.List;

public interface INativeAd {
    boolean isValid();

    boolean isExpired();

    String getTitle();

    String getLabel();

    List<ImageInfo> getImageInfos();
}
