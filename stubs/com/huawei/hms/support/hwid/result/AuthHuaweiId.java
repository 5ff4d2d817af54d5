// Stand-in for Huawei's SDK (account): the signed-in account, with the real-name state it had.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private final String openId;
    /**
     * The real-name, adult and error fields exist only in this stub; the SDK's account object has
     * no such getters.
     */
    private final boolean realName;
    private final boolean adult;
    private final int extraInfoError;

    public AuthHuaweiId(String openId, boolean realName, boolean adult, int extraInfoError) {
        this.openId = openId;
        this.realName = realName;
        this.adult = adult;
        this.extraInfoError = extraInfoError;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isRealName() {
        return realName;
    }

    public boolean isAdult() {
        return adult;
    }

    public int getExtraInfoError() {
        return extraInfoError;
    }
}
