/*
 * Huawei channel biller that installs BillingWrapperHuawei as the billing SDK and leaves channel
 * init, lifecycle and deinit empty. At application start it registers the app with Huawei Mobile
 * Services and the game manager's lifecycle listener. Order IDs are random. Loading unfinished
 * payments checks local prefs first and asks Huawei only when none are saved there.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.talrator.common.Log;
import com.talrator.common.Settings;

import java.util.UUID;

public class Biller extends AbstractBiller {

    @Override
    protected boolean billingImplementationTakesCareOfIAPValidation() {
        return true;
    }

    @Override
    public void initializeChannel(Activity activity) {
    }

    @Override
    public void onActivityLifeCycle(int lc) {
    }

    @Override
    public void deinitializeChannel() {
    }

    @Override
    protected void setBillingSDK() {
        actualBillingSDK = new BillingWrapperHuawei();
    }

    @Override
    protected void applicationHeater(Application app) {
        Log.i("MySDK_Billing", "Going to set application to HuaweiMobileServicesUtil");
        HuaweiMobileServicesUtil.setApplication(app);
        HMSGameManager.INSTANCE.setActivityLifecycleListener(app);
    }


    @Override
    public boolean hasExitDialog() {
        return false;
    }

    @Override
    public boolean exitOnDeinit() {
        return false;
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    /**
     * Takes the first 16 hex digits of a random UUID with its dashes removed. A UUID has 32 hex
     * digits, so the substring is always in range; for example,
     * 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3.
     */
    @Override
    public String getOrderId() {
        return String.valueOf(UUID.randomUUID()).replaceAll("-", "").substring(0, 16);
    }

    @Override
    public void loadIncompletedPayments(final AbstractChinaBillingPayCallback callback, boolean showRetryDialog) {
        Activity mainActivity = Settings.Instance.getGameMainActivity();
        // Prefs file is per app, named "com.talrator." plus the app ID.
        SharedPreferences prefs = mainActivity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Activity.MODE_PRIVATE);
        // check sharedprefs for uncompleted payments, if there are none, look from Huawei's side also.
        String uncompletedPaymentsString = prefs.getString("uncompleted_iaps", "");
        Log.i("MySDK_Billing", "Huawei Biller: loading uncompleted IAPs, sharedprefs has value " + uncompletedPaymentsString);
        // Null, an empty string and an empty JSON object all count as no saved payments.
        if (uncompletedPaymentsString == null || uncompletedPaymentsString.isEmpty()
            || uncompletedPaymentsString.equals("{}")) {
            Log.i("MySDK_Billing", "No uncompleted iaps on phone memory, going to check for incomplete payments on Huawei's side");
            // The completion listener is added to the callback, and the loading dialog is shown,
            // before the Huawei-side check starts.
            callback.addListener(paymentProcessCompletedListener);
            showLoadingDialog(mainActivity,
                    Settings.Instance.getLocalisedTexts().get("mysdk_checks_in_progress_dialog_title"),
                    Settings.Instance.getLocalisedTexts().get("mysdk_checks_in_progress_dialog_body"));
            actualBillingSDK.checkUncompletedPayment(null, callback, showRetryDialog);
        } else {
            // Payments saved on the phone are handled by the base implementation.
            super.loadIncompletedPayments(callback, showRetryDialog);
        }
    }
}
