/*
 * Shows a full-screen splash ad before the game starts, then hands off to the next activity.
 * onCreate either jumps straight on when the API level is below 19, or builds an ad slot request
 * in displaySplash(). It also jumps at once when splash ads are disallowed or no ad is available.
 * Otherwise the ad view loads and a 10-second timeout is queued. After that, ad dismissal, the
 * timeout, a multi-window configuration change or a restart calls jump(). The hasPaused flag lets
 * jump() launch only once per visible period, and askingConsent blocks it while the ID check
 * dialog is open.
 */
package com.talrator.advertising;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.antiaddiction.IDCheckDialog;
import com.talrator.common.antiaddiction.IDCheckDialogCallback;
import com.talrator.common.antiaddiction.VerificationStorageManager;
import com.talrator.services.utils;

import java.util.ArrayList;
import java.util.List;

public class SplashAdActivity extends Activity {
    /**
     * The only message the timeout handler acts on.
     */
    private static final int MSG_AD_TIMEOUT = 1001;
    private static final int DEVICE_TYPE = 4;
    /**
     * Milliseconds to wait before jump() is forced, counted from the loadAd() call.
     */
    private static final int AD_TIMEOUT = 10000;
    /**
     * Set when a jump starts or the activity stops. It blocks repeat jumps and ends the timeout
     * retry loop, and onRestart clears it.
     */
    private boolean hasPaused = false;
    /**
     * True while the ID check dialog is shown; jump() returns at once while it is set.
     */
    private boolean askingConsent = false;


    /**
     * No Looper is passed, so the handler binds to the thread that builds the activity. Returning
     * false lets Handler's own empty handleMessage run as well.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_AD_TIMEOUT:
                    // Without window focus (the notification shade pulled down, say) the timeout
                    // is tried again a second later, until the next activity has been started.
                    if (SplashAdActivity.this.hasWindowFocus()) {
                        jump();
                    } else if (!hasPaused) {
                        timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, 1000);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Set in getNextActivityIntent when no login activity class exists, so this activity must run
     * the ID check itself.
     */
    private boolean actAsIdVerifyActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.i("MySDK_Ads", "Api version < 19, will skip splash");
            jump();
        } else {
            HiAd.getInstance(getApplicationContext()).enableUserInfo(true);
            displaySplash();
        }
    }

    private void displaySplash() {

        if(!Settings.Instance.isSplashAdAllowed()) {
            Log.e("MySDK_Ads", "Splash ads not allowed, skipping.");
            jump();
            return;
        }

        String adId = utils.getMetaData(this, "ads_splash_id");
        // The comparison ignores case, so "TRUE" enables test ads too.
        boolean isTesting = utils.getMetaData(this, "test_mode").equalsIgnoreCase("true");
        AdSlotParam.Builder builder = new AdSlotParam.Builder();
        List<String> adSlotIds = new ArrayList<>(1);
        adSlotIds.add(adId);
        // The orientation code is 1 in portrait and 0 for anything else; a phone held sideways
        // sends 0.
        int orientation = isPortrait(this)?1:0;
        builder.setAdIds(adSlotIds)
                .setDeviceType(DEVICE_TYPE)
                .setOrientation(orientation)
                .setTest(isTesting);
        HiAdSplash.getInstance(this).setSloganDefTime(2000);
        // When the SDK reports no ad for this slot, the layout is never inflated and the next
        // activity starts straight away.
        if (!HiAdSplash.getInstance(this).isAvailable(builder.build())) {
            jump();
            return;
        }
        setContentView(R.layout.huawei_splash_layout);
        PPSSplashView adView = findViewById(R.id.splash_ad_view);
        // The view gets a fresh param built from the same builder settings used for the
        // availability check.
        adView.setAdSlotParam(builder.build());
        adView.setSloganResId(R.drawable.hiad_default_slogan);
        adView.setLogo(findViewById(R.id.logo));
        // Only dismissal moves on; a load failure just logs, so the timeout ends the splash.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("MySDK_Ads", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.d("MySDK_Ads", "onAdLoaded");
            }

            @Override
            public void onAdDismissed() {
                Log.d("MySDK_Ads","onAdDismissed");
                jump();
            }
        });
        adView.loadAd();

        // Any earlier timeout is dropped first so just one is pending at a time.
        timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
        timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AD_TIMEOUT);
    }

    /**
     * askingConsent makes this a no-op while the ID dialog is up. hasPaused is set before
     * launching, so later calls from the timeout, the listener or a configuration change are
     * ignored.
     */
    public void jump() {

        if (askingConsent) {
            return;
        }

        if (!hasPaused) {
            hasPaused = true;

            try {
                Intent nextIntent = getNextActivityIntent();
                preLaunchNextIntent(nextIntent);
            } catch (ClassNotFoundException e) {
                Log.e("MySDK_Ads", "Huawei Splash: Failed to jump to next activity.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers the login activity when its class loads. Otherwise it falls back to the game
     * activity named in Settings and marks this activity to do the ID check. A missing game
     * activity class is thrown on to jump().
     */
    private Intent getNextActivityIntent() throws ClassNotFoundException {
        Intent i = new Intent();
        try {
            Class<?> c = Class.forName("com.talrator.billing.ChannelLoginActivity");
            Log.d("MySDK_Common", "There is a channel login activity, setting next activity to Channel Login Activity");
            i.setClass(this, c);
        } catch (ClassNotFoundException e) {
            actAsIdVerifyActivity = true;
            Log.d("MySDK_Common", "Setting next activity to the activity set in AndroidManifest.xml meta-data 'com_talrator_game_activity': " +
                    Settings.Instance.getGameActivityName());
            i.setClass(this, Class.forName(Settings.Instance.getGameActivityName()));
        }
        return i;
    }

    private void preLaunchNextIntent(Intent nextIntent){
        VerificationStorageManager verificationStorage = new VerificationStorageManager(this);
        // The ID check runs only when this activity replaced the login activity and no
        // verification is stored. The next activity then starts only from the dialog callback,
        // and jump() does nothing while the dialog is open.
        if (actAsIdVerifyActivity && !verificationStorage.isVerified()) {
            Log.i("MySDK_AA", "ads_huawei: Launching ID Check Dialog");
            askingConsent = true;
            new IDCheckDialog(this, new IDCheckDialogCallback() {
                @Override
                public void onCheckCompleted() {
                    launchNextIntent(nextIntent);
                }
            }).show();
    } else {
            // Whenever a verification is stored, its name and age go to the anti-addiction manager
            // before launch, whichever activity comes next.
            if (verificationStorage.isVerified()) {
                AntiAddictionManager.INSTANCE.get().setUserData(new AntiAddictionManager.AntiAddictionManagerInstance.UserData.
                        Builder(verificationStorage.getName(), verificationStorage.getAge()).build());
            }
            launchNextIntent(nextIntent);
        }
    }

    /**
     * finish() follows startActivity so the splash does not stay on the back stack, and the zero
     * transition hides the swap. If no activity matches, the splash still closes.
     */
    private void launchNextIntent(Intent intent) {
        try {
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException e) {
            Log.e("MySDK_Common", "Huawei Splash: Failed to find next activity! Unable to continue.");
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In multi-window mode any configuration change skips the rest of the splash.
        if (isMultiWin()) {
            jump();
        }
    }

    @Override
    protected void onStop() {
        // Stopping cancels the pending timeout and sets hasPaused, so nothing jumps while the
        // activity is hidden.
        timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
        hasPaused = true;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing hasPaused and then calling jump() moves on as soon as the user returns, instead
        // of resuming the ad.
        hasPaused = false;
        jump();
    }

    private boolean isMultiWin() {
        // Multi-window mode exists only from API 24; older devices report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return isInMultiWindowMode();
        }

        return false;
    }

    private boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
