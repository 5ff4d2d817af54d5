/*
 * Runs a caller's code inside a helper activity, so that code can start activities for result with
 * the helper as host, then passes the result to a listener. runInWrappedActivity stores the
 * runnable and listener in static fields of WrappedActivity and starts it without animation. The
 * helper's onCreate calls the runnable with itself, and its onActivityResult finishes the helper,
 * clears both statics and forwards the result. The helper finishes only there, so the runnable
 * should start an activity for result from it.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrator.common.Log;

import java.lang.ref.WeakReference;

public class WrappedActivityExecutor {
    private final WeakReference<Activity> actRef;
    private final WrappedRunnable runnable;
    private final ActivityResultListener listener;

    public WrappedActivityExecutor(Activity act, WrappedRunnable runnable, ActivityResultListener listener) {
        this.actRef = new WeakReference<>(act);
        this.runnable = runnable;
        this.listener = listener;
    }

    /**
     * Receives the helper activity, which is what any startActivityForResult must be called on.
     */
    public interface WrappedRunnable {
        void run(Activity activity);
    }

    /**
     * Does nothing if the activity is gone; the statics are set before startActivity because
     * onCreate reads them.
     */
    public void runInWrappedActivity() {
        Activity act = actRef.get();
        if(act != null) {
            Log.i("MySDK_Billing", "Executing runnable in wrapped activity");
            WrappedActivity.listener = listener;
            WrappedActivity.runnable = runnable;
            Intent middleWareActivityIntent = new Intent();
            middleWareActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            middleWareActivityIntent.setClass(act, WrappedActivity.class);

            act.startActivity(middleWareActivityIntent);
            act.overridePendingTransition(0, 0);
        }
    }

    public static class WrappedActivity extends Activity {
        public static WrappedRunnable runnable;
        public static ActivityResultListener listener;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated wrapper has already run it and is waiting for its result.
            if (savedInstanceState == null) {
                // Passes the helper itself, not the caller's activity, so results come back to
                // this class.
                runnable.run(this);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            finish();
            Log.i("MySDK_Billing", "WrappedActivityExecutor: obtained result: requestCode: " + requestCode + " resultCode: " + resultCode);
            // Cleared before the result is handed on, so that no caller is kept alive; after a
            // process restart there is no listener left to tell.
            ActivityResultListener resultListener = listener;
            listener = null;
            runnable = null;
            if (resultListener != null) {
                resultListener.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Back is ignored, so only a result ends the helper.
         */
        @Override
        public void onBackPressed() {

        }
    }
}
