/*
 * A single enum instance shared across the process and filled by init at application start. init
 * stores the application and biller and watches activity lifecycles: the creation of the activity
 * whose class name matches the com_talrator_game_activity meta-data records that activity and
 * hands it to the biller, and its destruction clears it. The meta-data getters read through utils
 * on each call. The installation ID and the dialog texts are made once and then reused.
 */
package com.talrator.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talrator.billing.AbstractBiller;
import com.talrator.billing.AbstractChinaBillingPayCallback;
import com.talrator.services.utils;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The SDK's settings: the app's meta-data, the live game activity, the biller, the game's pay
 * callback and the dialog texts (assets/mysdk_texts.json).
 */
public enum Settings {
    Instance;

    /**
     * Null until init; getInstallationID and getLocalisedTexts use it directly, so they need init
     * to have run first.
     */
    private Application application;
    private AbstractBiller biller;
    /**
     * Null before the game activity's creation and after its destruction.
     */
    private Activity gameMainActivity;
    private AbstractChinaBillingPayCallback cpPayCallback;
    private Map<String, String> localisedTexts;

    /**
     * Called at the start before the biller registers anything, so that the game activity is
     * known, and handed to the biller, before other lifecycle callbacks see its creation.
     */
    public void init(Application app, AbstractBiller theBiller) {
        application = app;
        biller = theBiller;
        gameMainActivity = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Matching uses the fully qualified class name, so the meta-data must give it in
                // that form, for example com.talrator.example.GameActivity.
                if (activity.getClass().getName().equals(getGameActivityName())) {
                    // Recorded before biller.initialize, so the biller's set-up can already find
                    // the activity through getGameMainActivity.
                    gameMainActivity = activity;
                    biller.initialize(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by identity, so destroying another instance of the same class does not
                // clear the record.
                if (activity == gameMainActivity) {
                    gameMainActivity = null;
                }
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public String getGameActivityName() {
        return utils.getMetaData(application, "com_talrator_game_activity");
    }

    public String getAppID() {
        return utils.getMetaData(application, "com_talrator_app_id");
    }

    public boolean isSplashAdAllowed() {
        // Any value other than "true", in any letter case, means splash ads are not allowed.
        return utils.getMetaData(application, "com_talrator_splash_allowed").equalsIgnoreCase("true");
    }

    public Activity getGameMainActivity() {
        return gameMainActivity;
    }

    public AbstractBiller getBiller() {
        return biller;
    }

    public AbstractChinaBillingPayCallback getCPPayCallback() {
        return cpPayCallback;
    }

    /**
     * Each pay call replaces this, so only the latest callback is held.
     */
    public void setCPPayCallback(AbstractChinaBillingPayCallback callback) {
        cpPayCallback = callback;
    }

    /**
     * A random number made on first use and kept in the SDK's preferences.
     */
    public long getInstallationID() {
        SharedPreferences prefs = application.getSharedPreferences("com.talrator.settings", Context.MODE_PRIVATE);
        // The ID is made once per preferences file; later calls read the stored value.
        if (!prefs.contains("installation_id")) {
            // Masking with Long.MAX_VALUE clears the sign bit, so the ID is never negative. apply
            // writes to disk later, but the getLong that follows already sees the new value in
            // memory.
            prefs.edit().putLong("installation_id", new SecureRandom().nextLong() & Long.MAX_VALUE).apply();
        }
        return prefs.getLong("installation_id", 0);
    }

    /**
     * Synchronized so that concurrent first calls load the file only once.
     */
    public synchronized Map<String, String> getLocalisedTexts() {
        if (localisedTexts == null) {
            Map<String, String> texts = new HashMap<>();
            try (InputStream in = application.getAssets().open("mysdk_texts.json")) {
                // The \A delimiter makes next return the whole stream as one token; an empty file
                // throws and is caught below.
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    texts.put(key, json.getString(key));
                }
            } catch (Exception e) {
                // Any failure is logged, and the texts read so far are kept. The map is cached
                // even when it is partial or empty, so the file is not read again.
                ExceptionHandler.HandleException(Settings.class.getName(), "getLocalisedTexts", e, true);
            }
            localisedTexts = texts;
        }
        return localisedTexts;
    }
}
