// Stand-in for Huawei's SDK (app update). There is no update unless a test sets one; the update
// dialog is a plain dialog.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static ApkUpgradeInfo availableUpdate;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        Intent info = new Intent().putExtra("status", availableUpdate != null ? 7 : 3);
        if (availableUpdate != null) {
            info.putExtra("updatesdk_update_info", availableUpdate);
        }
        callback.onUpdateInfo(info);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        new AlertDialog.Builder(context).setTitle("Update " + info.getVersion()).setCancelable(!forceUpdate)
                .setPositiveButton("Update", null).show();
    }
}
