package com.talrator.common;

import android.app.Application;

import com.talrator.billing.Biller;

/**
 * The start: Settings first, so that it sees each activity's creation before the game services
 * do, then the Huawei biller.
 */
public class MySDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Biller biller = new Biller();
        Settings.Instance.init(this, biller);
        biller.start(this);
    }
}
