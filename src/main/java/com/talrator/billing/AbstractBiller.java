/*
 * Common base of a channel's biller: subclasses pick the billing SDK and do the channel set-up,
 * while this class runs the shared flow and keeps orders in the preferences. Calls go in this
 * order: start at application start (setBillingSDK, then applicationHeater), initialize when the
 * game activity is created, then pay and loadIncompletedPayments. Each of these uses
 * actualBillingSDK, which setBillingSDK sets. A stored order leaves the preferences only through
 * removeUncompletedPayment, which the pay callback calls when a result settles it.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrator.common.Settings;

import java.util.HashMap;

/**
 * A channel's biller. Orders not yet settled are kept under "uncompleted_iaps" in the preferences
 * "com.talrator." plus the app ID, as JSON mapping each order ID to its PayInfo fields.
 */
public abstract class AbstractBiller {
    private static final String KEY_UNCOMPLETED_PAYMENTS = "uncompleted_iaps";

    /**
     * Null until a subclass sets it in setBillingSDK, so initialize, pay and
     * loadIncompletedPayments need start to have run.
     */
    protected IBillingWrapper actualBillingSDK;
    /**
     * At most one loading dialog is referenced at a time. showLoadingDialog replaces it, and the
     * completion listener clears it.
     */
    private AlertDialog loadingDialog;

    /**
     * Closes the loading dialog when a result arrives.
     */
    protected final AbstractChinaBillingPayCallback.PaymentProcessCompletedListener paymentProcessCompletedListener =
            new AbstractChinaBillingPayCallback.PaymentProcessCompletedListener() {
                @Override
                public void onPaymentProcessCompleted(BillingResult result) {
                    // Posted to the main looper because a result may arrive on a worker thread,
                    // and the dialog must be dismissed on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    });
                }
            };

    protected abstract boolean billingImplementationTakesCareOfIAPValidation();

    public abstract void initializeChannel(Activity activity);

    public abstract void onActivityLifeCycle(int lc);

    public abstract void deinitializeChannel();

    protected abstract void setBillingSDK();

    protected abstract void applicationHeater(Application app);

    public abstract boolean hasExitDialog();

    public abstract boolean exitOnDeinit();

    public abstract boolean isInitialized();

    public abstract String getOrderId();

    /**
     * The start: chooses the billing SDK and readies the application for it.
     */
    public void start(Application app) {
        setBillingSDK();
        applicationHeater(app);
    }

    /**
     * Hands the game activity, as it is created, to the billing SDK.
     */
    public void initialize(Activity gameActivity) {
        // The wrapper is initialized with the activity before the channel's own set-up runs.
        actualBillingSDK.initializeApp(gameActivity);
        initializeChannel(gameActivity);
    }

    public IBillingWrapper getBillingWrapper() {
        return actualBillingSDK;
    }

    /**
     * The game's pay call: the order is stored until a result settles it, then billed.
     */
    public void pay(PayInfo payInfo, AbstractChinaBillingPayCallback callback) {
        // Replaces any earlier callback in Settings, so only the latest pay call's callback is
        // held there.
        Settings.Instance.setCPPayCallback(callback);
        // Uses the same lock as the static synchronized removeUncompletedPayment, so a
        // read-modify-write here and a removal never interleave. Without the lock, a removal made
        // between this read and this write would be undone.
        synchronized (AbstractBiller.class) {
            HashMap<String, HashMap<String, String>> stored = readUncompletedPayments();
            // Storing the same order ID twice overwrites the earlier entry. The write comes before
            // doBilling, so the order stays stored even if billing never reports back.
            stored.put(payInfo.getOrderID(), payInfo.toHashMap());
            writeUncompletedPayments(stored);
        }
        actualBillingSDK.doBilling(payInfo, callback);
    }

    /**
     * Has each stored order checked by the billing SDK.
     */
    public void loadIncompletedPayments(AbstractChinaBillingPayCallback callback, boolean showRetryDialog) {
        // Reads the stored map once. An absent key gives an empty map, so nothing is checked.
        // Removals made during the checks do not affect this loop, because each read builds a new
        // map.
        for (HashMap<String, String> fields : readUncompletedPayments().values()) {
            PayInfo payInfo = new PayInfo();
            payInfo.fromHashMap(fields);
            actualBillingSDK.checkUncompletedPayment(payInfo, callback, showRetryDialog);
        }
    }

    protected void showLoadingDialog(Activity activity, String title, String body) {
        // The previous dialog is dismissed before its reference is replaced, so it is not left on
        // screen unreferenced.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Not cancelable, so it stays until the completion listener dismisses it.
        loadingDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(body).setCancelable(false).show();
    }

    static synchronized void removeUncompletedPayment(String orderID) {
        HashMap<String, HashMap<String, String>> stored = readUncompletedPayments();
        // Writes only when something was removed; an unknown order ID leaves the preferences
        // untouched.
        if (stored.remove(orderID) != null) {
            writeUncompletedPayments(stored);
        }
    }

    private static SharedPreferences getPrefs() {
        // One preferences file per app ID; for example, app ID "123" uses "com.talrator.123".
        return Settings.Instance.getApplication().getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
    }

    private static HashMap<String, HashMap<String, String>> readUncompletedPayments() {
        String json = getPrefs().getString(KEY_UNCOMPLETED_PAYMENTS, "");
        // An empty string means nothing is stored yet. Gson returns null for the JSON text "null",
        // and that case also becomes an empty map below.
        HashMap<String, HashMap<String, String>> stored = json.isEmpty() ? null
                : new Gson().<HashMap<String, HashMap<String, String>>>fromJson(json, new TypeToken<HashMap<String, HashMap<String, String>>>() {
                }.getType());
        return stored == null ? new HashMap<String, HashMap<String, String>>() : stored;
    }

    private static void writeUncompletedPayments(HashMap<String, HashMap<String, String>> stored) {
        // commit writes synchronously, so in pay the order is saved before billing starts.
        getPrefs().edit().putString(KEY_UNCOMPLETED_PAYMENTS, new Gson().toJson(stored)).commit();
    }
}
