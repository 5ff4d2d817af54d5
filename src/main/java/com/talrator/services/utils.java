package com.talrator.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class utils {
    /**
     * The application's meta-data value under key as a String, "" when it is absent. Android parses
     * values such as "true" or numbers into other types, so they are turned back into text.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            com.talrator.common.Log.e("MySDK_Common", "Own package not found: " + e);
        }
        return "";
    }
}
