/*
 * Stores one name and age pair in the app's private preferences and reads it back. A record counts
 * as present only when both keys exist, and setVerified writes the two together in a single edit.
 */
package com.talrator.common.antiaddiction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The real-name verification made on this phone, kept in preferences.
 */
public class VerificationStorageManager {
    private static final String PREFS_NAME = "com.talrator.antiaddiction";
    private final SharedPreferences prefs;

    public VerificationStorageManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isVerified() {
        return prefs.contains("name") && prefs.contains("age");
    }

    public String getName() {
        return prefs.getString("name", "");
    }

    public int getAge() {
        return prefs.getInt("age", 0);
    }

    public void setVerified(String name, int age) {
        // apply() writes to disk asynchronously but updates the in-memory values at once, so
        // isVerified sees the pair immediately.
        prefs.edit().putString("name", name).putInt("age", age).apply();
    }
}
