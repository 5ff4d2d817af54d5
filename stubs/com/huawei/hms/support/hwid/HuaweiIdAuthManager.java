// Stand-in for Huawei's SDK (account). The account on this machine is not real-name verified unless
// a test's own call says so; a test may also make the real-name query fail with a status.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    private static boolean realName;
    private static boolean adult;
    private static int extraInfoError;

    public static void setAccount(boolean isRealName, boolean isAdult, int extraInfoErrorStatus) {
        realName = isRealName;
        adult = isAdult;
        extraInfoError = extraInfoErrorStatus;
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    /** Plays the sign-in screen: the intent it hands back once the player has signed in. */
    public static Intent answer() {
        return new Intent().putExtra("openId", "player-1");
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String openId = data == null ? null : data.getStringExtra("openId");
        if (openId == null) {
            return Task.failed(new ApiException(new Status(2012, null)));
        }
        return Task.of(new AuthHuaweiId(openId, realName, adult, extraInfoError));
    }
}
