/*
 * Runs an intent for result from a short-lived, unanimated helper activity and hands the result to
 * a listener, so callers without their own onActivityResult still receive it.
 * launchActivityForResult copies the intent, request code and listener into static fields of
 * WrappedActivity and starts it. The helper's onCreate starts the target intent, and its
 * onActivityResult finishes the helper, clears the statics and forwards the result. Because the
 * hand-off goes through static fields, a second launch before the first result replaces the first
 * listener.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrator.common.Log;

import java.lang.ref.WeakReference;

public class ResultActivityWrapper {
    private final WeakReference<Activity> actRef;
    private final ActivityResultListener listener;
    private final Intent intentToCall;
    private final int requestCode;

    public ResultActivityWrapper(Activity act, Intent intentToCall, int requestCode, ActivityResultListener listener) {
        this.actRef = new WeakReference<>(act);
        this.listener = listener;
        this.intentToCall = intentToCall;
        this.requestCode = requestCode;
    }

    /**
     * Does nothing if the activity has been collected; the statics must be set before
     * startActivity, since the helper reads them in onCreate.
     */
    public void launchActivityForResult() {
        Activity act = actRef.get();
        if(act != null) {
            Log.i("MySDK_Common", "Launching activity for result with requestCode " + requestCode);
            WrappedActivity.intentToCall = intentToCall;
            WrappedActivity.listener = listener;
            WrappedActivity.requestCode = requestCode;

            Intent middleWareActivityIntent = new Intent();
            middleWareActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            middleWareActivityIntent.setClass(act, WrappedActivity.class);

            act.startActivity(middleWareActivityIntent);
            // Zero enter and exit animations keep the hop through the helper invisible.
            act.overridePendingTransition(0, 0);
        }
    }

    protected static class WrappedActivity extends Activity {
        public static Intent intentToCall;
        public static int requestCode;

        public static ActivityResultListener listener;

        public WrappedActivity() {
            super();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated wrapper is still waiting for the result of the activity it started.
            if (savedInstanceState == null) {
                startActivityForResult(intentToCall, requestCode);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
            Log.i("MySDK_Common", "ResultActivityWrapper: got result: requestCode: " + requestCode + " resultCode: " + resultCode);
            // Cleared before the result is handed on, so that no caller is kept alive; after a
            // process restart there is no listener left to tell.
            ActivityResultListener resultListener = listener;
            listener = null;
            intentToCall = null;
            if (resultListener != null) {
                resultListener.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Back is swallowed; the helper closes only when a result arrives.
         */
        @Override
        public void onBackPressed() {

        }
    }
}
