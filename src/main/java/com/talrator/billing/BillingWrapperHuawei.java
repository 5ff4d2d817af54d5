/*
 * Implements the billing wrapper interface on top of Huawei In-App Purchases. doBilling checks the
 * IAP environment, settles any purchases the account still owns, then builds a priced purchase
 * intent and launches the Huawei payment screen. Payloads Huawei returns are RSA-verified against
 * the HUAWEI_PUB key and confirmed by a two-step server exchange on a worker thread, and the
 * outcome reaches the caller's pay callback as a BillingResult before the purchase is consumed.
 * Login and terms-agreement errors launch Huawei's resolution screens and retry the payment on
 * success, also refreshing the anti-addiction state. The weakly held Activity from initializeApp
 * must be set before any IAP call, since each one dereferences it.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.talrator.common.Consts;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.net.HttpCaller2;
import com.talrator.common.net.HttpResponse;
import com.talrator.services.utils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the Activity reference and the billing point map, and all of its payment,
 * recheck and consume flows share them, so they must be set up through initializeApp and
 * setBillingPoints before doBilling or checkUncompletedPayment runs.
 */
public class BillingWrapperHuawei implements IBillingWrapper {

    /**
     * Request codes handed to startResolutionForResult; each result listener compares the incoming
     * request code with its own constant and ignores any other code.
     */
    private static final int REQ_CODE_LOGIN = 2001;
    private static final int REQ_CODE_PAYMENT = 2002;
    private static final int REQ_CODE_NOT_LOGIN_OR_AGREED = 2003;

    /**
     * Held weakly so the wrapper does not keep a finished Activity alive; every IAP client call,
     * dialog and PayInfo built here calls get() on it, so initializeApp must have run first, and
     * get() returns null once the Activity is gone.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Keyed by billing index; getPurchaseIntentWithPriceReq reads the price and name from here, so
     * every billing index passed to doBilling needs an entry in this map.
     */
    private HashMap<String, BillingPoint> billingPoints = new HashMap<>();

    @Override
    public void exit(Context context, TalraTorExitCallback excallback) {

        try {
            // The cast requires the caller to pass the current Activity; a plain Context throws
            // ClassCastException, which the catch below logs and hands to the shared exception
            // handler instead of showing the dialog.
            StaticHelper.showMySDKExitConfirmDialog((Activity) context, excallback.getTalraTorCallback());
        } catch (Exception e) {
            Log.w("MySDK_Billing", "Unable to launch confirm exit dialog. Please make sure parameter 'context' is current Activity.");
            ExceptionHandler.HandleException(BillingWrapperHuawei.class.getName(), "exit", e, true);
        }
    }

    @Override
    public void viewMoreGames(Context context) {
        // Delegates with the CMCC store, and the two-argument overload is empty here, so both
        // calls do nothing in this wrapper.
        viewMoreGames(context, Consts.GameStore.CMCC);
    }

    @Override
    public void viewMoreGames(Context context, Consts.GameStore store) {
        // Not used in Huawei Wrapper
    }

    @Override
    public void deinitializeBilling() {
        // Nothing to do at huawei
    }

    @Override
    public void onPause(Context context) {
        // Nothing to do at huawei
    }

    @Override
    public void onResume(Context context) {
        // Nothing to do at huawei
    }

    @Override
    public int isMusicEnabled() {
        return 2;
    }

    /**
     * Gives the wrapper the information it needs to do a payment.
     *
     * @param billingPoints HashMap of BillingPoint, keyed by the MySDK Billing Index String e.g. "coin1"
     */
    @Override
    public void setBillingPoints(HashMap<String, BillingPoint> billingPoints) {
        // The map is stored as given rather than copied, so later changes the caller makes to it
        // are seen by payments; a null map is tolerated by getBillingPoint but not by
        // getPurchaseIntentWithPriceReq.
        this.billingPoints = billingPoints;
    }

    @Override
    public BillingPoint getBillingPoint(String TalraTorBillingIndex) {
        Log.i("MySDK_Billing", "Asking for billing point '" + TalraTorBillingIndex + "' from Huawei Wrapper.");
        // Null and empty maps take the same path and return null, logged differently from an index
        // that is simply absent from a filled map.
        if (billingPoints != null && billingPoints.size() >= 1) {
            if (billingPoints.containsKey(TalraTorBillingIndex)) {
                Log.i("MySDK_Billing", "BillingPoint is " + billingPoints.get(TalraTorBillingIndex).toString());
                return billingPoints.get(TalraTorBillingIndex);
            } else {
                Log.i("MySDK_Billing", "BillingPoint " + TalraTorBillingIndex + " was not found from Huawei Wrapper. Returning null.");
                return null;
            }
        } else {
            Log.i("MySDK_Billing", "No BillingPoints found from Huawei Wrapper.");
            return null;
        }
    }

    private String getIapPubKey() {
        // The RSA public key used by every signature check is fetched through utils.getMetaData
        // under the name HUAWEI_PUB on each call, using the application context of the stored
        // Activity.
        return utils.getMetaData(activityRef.get().getApplicationContext(), "HUAWEI_PUB");
    }

    @Override
    public void initializeApp(Activity activity) {
        Log.i("MySDK_Billing", "Huawei initializeApp()");
        // Only stores the Activity; no IAP call happens until doBilling or
        // checkUncompletedPayment.
        setActivityRef(activity);
    }

    public void setActivityRef(Activity activity) {
        Log.i("MySDK_Billing", "Starting Huawei setActivityRef()");
        // A null Activity is rejected with a warning and the previous reference, if any, is kept.
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        } else {
            Log.w("MySDK_Billing", "Trying to set null to Huawei activityRef. This is bad, m'kay.");
        }
    }

    @Override
    public void doBilling(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback) {
        // JELLY_BEAN_MR1 is API level 17; older devices get code 2 at once and no IAP client is
        // created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            payCallback.launchResultReceived(new BillingResult(payInfo, 2, "Huawei Billing minimum SDK version is 17, cannot do billing."));
            return;
        }

        // isEnvReady runs asynchronously; the success listener continues into the owned-purchase
        // check, while the failure listener handles login, region and other environment errors.
        Task<IsEnvReadyResult> task = Iap.getIapClient(activityRef.get()).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                // Obtain the execution result.
                if (result.getReturnCode() == 0) {
                    Log.i("MySDK_Billing", "Env is good to go");
                    // Before a new payment, owned purchases are fetched and verified, and any
                    // found are settled first so that a product still owned from an earlier
                    // purchase is dealt with before a new intent is created.
                    checkUncompletedPayments(new HMSResultListener<List<InAppPurchaseData>>() {
                        @Override
                        public void onSuccess(final List<InAppPurchaseData> inAppPurchaseDataList) {
                            // An empty list, which also results when every owned entry failed its
                            // signature check or JSON parse, goes straight to payment.
                            if (inAppPurchaseDataList.isEmpty()) {
                                doHuaweiPayment(payInfo, payCallback);
                            } else {
                                // Anonymous listeners can only capture effectively final locals,
                                // so the flag lives in a mutable holder; it starts true, the
                                // consume listener sets it true, and the counter's callback reads
                                // it before paying.
                                final BooleanHolder canContinueToPayment = new BooleanHolder(true);

                                // The limit is the number of owned purchases; each purchase calls
                                // add() once on its outcome: after its consume completes or fails,
                                // at once when pending, or on validation failure. The call that
                                // reaches the limit starts the new payment. Example: two
                                // purchases, one consumed and one pending, call add() twice, 0 to
                                // 1 to 2, and the second call runs doHuaweiPayment.
                                final Counter counter = new Counter(inAppPurchaseDataList.size(), new Counter.LimitHitListener() {
                                    @Override
                                    public void onLimit() {
                                        if (canContinueToPayment.get()) {
                                            doHuaweiPayment(payInfo, payCallback);
                                        }
                                    }
                                });

                                // Each uncompleted purchase is validated here
                                Iterator<InAppPurchaseData> iterator = inAppPurchaseDataList.iterator();
                                while (iterator.hasNext()) {
                                    final InAppPurchaseData purchaseData = iterator.next();
                                    // validatePayment starts a thread per purchase, so these
                                    // callbacks, the counter updates and the eventual
                                    // doHuaweiPayment call run on worker threads in whatever order
                                    // the server replies arrive.
                                    validatePayment(purchaseData, new HMSResultListener<PaymentValidationResult>() {
                                        @Override
                                        public void onSuccess(PaymentValidationResult paymentValidationResult) {
                                            // Shared by the consuming branches below: success and
                                            // failure both count the purchase, so a consume that
                                            // fails still lets the counter reach its limit.
                                            HMSResultListener<ConsumeOwnedPurchaseResult> consumeListener = new HMSResultListener<ConsumeOwnedPurchaseResult>() {
                                                @Override
                                                public void onSuccess(final ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                                                    Log.i("MySDK_Billing", "Unfinished payment consumed successfully");
                                                    canContinueToPayment.set(true);
                                                    counter.add();
                                                }

                                                @Override
                                                public void onFailure(Exception e) {
                                                    Log.e("MySDK_Billing", "Failed to consume unfinished payment");
                                                    e.printStackTrace();
                                                    counter.add();
                                                }
                                            };

                                            // Both the Huawei purchase state and the server's
                                            // validation status are consulted, and the branches
                                            // are tested in order; a purchase in state 0 that the
                                            // server reports as cancelled skips the first branch
                                            // and lands in the cancelled one, as does state 1 with
                                            // a server status of purchased.
                                            int CONST_huawei_purchaseState = purchaseData.getPurchaseState();
                                            int CONST_talrator_resultState = paymentValidationResult.getStatus();

                                            // Purchased
                                            if (CONST_huawei_purchaseState == 0 && CONST_talrator_resultState == PaymentValidationResult.STATUS_CODE_PURCHASED) {
                                                // The PayInfo is rebuilt from the purchase itself,
                                                // with the product ID as billing index and the
                                                // developer payload as order ID, which is where
                                                // getPurchaseIntentWithPriceReq put the original
                                                // order ID.
                                                final PayInfo paidPayInfo = getPayInfoFromInAppPurchaseData(purchaseData);

                                                Log.i("MySDK_Billing", "Uncompleted payment " + paidPayInfo.getOrderID() + " was found and was deemed purchased");

                                                final BillingResult completedResult = new BillingResult(paidPayInfo, 1, "Finishing uncompleted payment");
                                                // Never run; the result is delivered directly below
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(Settings.Instance.getGameMainActivity());
                                                        builder.setTitle("请查收道具");
                                                        builder.setMessage("经确认，您之前已成功支付但未正常获取道具。 本次购买将会免费赠送于您！ 感谢您的支持！ 谢谢");
                                                        builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_ok"), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                payCallback.launchResultReceived(completedResult);
                                                            }
                                                        });
                                                        builder.setCancelable(false);
                                                    }
                                                };

                                                // Two results go out in this branch: code 1 for the
                                                // earlier order rebuilt from the purchase, then code
                                                // 3 for the order the caller just asked for, with
                                                // the consume of the earlier purchase requested
                                                // between them.
                                                payCallback.launchResultReceived(completedResult);
                                                consumePurchase(purchaseData, consumeListener);

                                                payCallback.launchResultReceived(new BillingResult(payInfo, 3, "Unfinished iap was completed, so this one was cancelled"));

                                            }
                                            // Cancelled or refunded
                                            else if (CONST_huawei_purchaseState == 1 || CONST_huawei_purchaseState == 2 ||
                                                    CONST_talrator_resultState == PaymentValidationResult.STATUS_CODE_CANCELLED || CONST_talrator_resultState == PaymentValidationResult.STATUS_CODE_REFUNDED) {

                                                // Reported silently with code 3 and marked deletable
                                                // from shared preferences, then consumed; the
                                                // counter moves when the consume finishes.
                                                final PayInfo cancelledPayInfo = getPayInfoFromInAppPurchaseData(purchaseData);

                                                Log.i("MySDK_Billing", "Uncompleted payment " + cancelledPayInfo.getOrderID() + " was found and was deemed cancelled");
                                                final BillingResult cancelledResult = new BillingResult(cancelledPayInfo, 3, "Finishing uncompleted payment");
                                                cancelledResult.setSilent(true);
                                                cancelledResult.setGoodToDeleteFromSharedPrefs(true);

                                                payCallback.launchResultReceived(cancelledResult);
                                                consumePurchase(purchaseData, consumeListener);

                                            }
                                            // Pending
                                            else if (CONST_huawei_purchaseState == Integer.MIN_VALUE || CONST_talrator_resultState == PaymentValidationResult.STATUS_CODE_PENDING) {
                                                // Pending purchases are counted at once and not
                                                // consumed, so they stay owned and show up again in
                                                // the next owned-purchase query; the result keeps
                                                // the order in shared preferences.
                                                counter.add();
                                                final PayInfo pendingPayInfo = getPayInfoFromInAppPurchaseData(purchaseData);

                                                Log.i("MySDK_Billing", "Uncompleted payment " + pendingPayInfo.getOrderID() + " was found and is still pending");
                                                final BillingResult pendingResult = new BillingResult(pendingPayInfo, 0, "Purchase pending");
                                                pendingResult.setSilent(true);
                                                pendingResult.setGoodToDeleteFromSharedPrefs(false);

                                                payCallback.launchResultReceived(pendingResult);
                                                // The recheck dialog is built from payInfo, the
                                                // caller's new order, so its text shows that order
                                                // ID rather than the pending purchase's.
                                                showRecheckDialog(payInfo);

                                            }
                                            // Unknown purchase state
                                            else {
                                                // Any other combination of states is reported
                                                // silently with code 0, marked deletable and
                                                // consumed like the cancelled case.
                                                final PayInfo unknownPayInfo = getPayInfoFromInAppPurchaseData(purchaseData);

                                                Log.e("MySDK_Billing", "Unknown status for purchase, huawei: " + CONST_huawei_purchaseState + ", talrator: " + CONST_talrator_resultState);
                                                final BillingResult unknownResult = new BillingResult(unknownPayInfo, 0, "Unknown result");
                                                unknownResult.setSilent(true);
                                                unknownResult.setGoodToDeleteFromSharedPrefs(true);

                                                payCallback.launchResultReceived(unknownResult);
                                                consumePurchase(purchaseData, consumeListener);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            // A validation failure counts the purchase without
                                            // consuming it, leaving it owned for a later check.
                                            e.printStackTrace();
                                            counter.add();
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.e("MySDK_Billing", "Failed to check for unfinished payments...");
                            e.printStackTrace();
                            // If the owned-purchase query itself fails, the new payment is
                            // attempted anyway.
                            doHuaweiPayment(payInfo, payCallback);
                        }
                    });
                } else {
                    Log.e("MySDK_Billing", "Env ready check was successful but returned nonzero return code!?");
                    // A successful check with a non-zero return code ends the attempt with code 2
                    // and no payment.
                    payCallback.launchResultReceived(new BillingResult(payInfo, 2, "Env is not ready"));
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Determine whether the exception is caused by a failure to call the service.
                Log.e("MySDK_Billing", "Envcheck failed");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    final Status status = apiException.getStatus();
                    // 60050: the user is not logged in to a HUAWEI ID
                    if (status.getStatusCode() == 60050) {
                        // Only a status that carries a resolution can launch Huawei's login
                        // screen; the executor supplies an Activity to start it in, and the
                        // listener below receives that screen's activity result.
                        if (status.hasResolution()) {
                            new WrappedActivityExecutor(activityRef.get(), new WrappedActivityExecutor.WrappedRunnable() {
                                @Override
                                public void run(Activity activity) {
                                    try {
                                        status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN_OR_AGREED);
                                    } catch (IntentSender.SendIntentException exp) {
                                        exp.printStackTrace();
                                        payCallback.launchResultReceived(new BillingResult(payInfo, 2, "Failed to launch relogin intent."));
                                    }
                                }
                            }, new ActivityResultListener() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (requestCode == REQ_CODE_NOT_LOGIN_OR_AGREED) {
                                        // The login screen's return code is parsed from the
                                        // returned intent; 0 refreshes the anti-addiction state
                                        // and goes straight to doHuaweiPayment, skipping the
                                        // owned-purchase check that the normal path runs first.
                                        int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
                                        if (returnCode == 0) {
                                            Log.i("MySDK_AA", "Login successful");
                                            HMSGameManager.INSTANCE.requestPlayerExtraInfo(activityRef.get(), getRefreshAAStatusListener());
                                            doHuaweiPayment(payInfo, payCallback);
                                        } else {
                                            payCallback.launchResultReceived(new BillingResult(payInfo, 2, "Not logged in"));
                                        }
                                    }
                                }
                            }).runInWrappedActivity();
                        }
                    }
                    // 60054: the current region does not support HUAWEI IAP.
                    else if (status.getStatusCode() == 60054) {
                        // Region and other IAP errors end with code 2 and a message naming the
                        // cause.
                        payCallback.launchResultReceived(new BillingResult(payInfo, 2, "User region does not support billing"));
                    } else {
                        payCallback.launchResultReceived(new BillingResult(payInfo, 2, "Environment not ready."));
                    }
                }
            }
        });
    }

    private void doHuaweiPayment(final PayInfo cp_payInfo, final AbstractChinaBillingPayCallback cp_payCallback) {
        Log.i("MySDK_Billing", "Starting doHuaweiPayment");
        // The request is built from the billing point found by the PayInfo's billing index; see
        // getPurchaseIntentWithPriceReq for how the price text becomes an amount.
        PurchaseIntentWithPriceReq purchaseIntentReq = getPurchaseIntentWithPriceReq(cp_payInfo);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activityRef.get()).createPurchaseIntentWithPrice(purchaseIntentReq);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Log.i("MySDK_Billing", "doHuaweiPayment onSuccessListener onSuccess");
                // Obtain the payment result.
                String paymentData = result.getPaymentData();
                String paymentSignature = result.getPaymentSignature();
                // The intent's payment data is RSA-checked against the HUAWEI_PUB key before the
                // payment screen is shown; a mismatch ends with code 2 and nothing is launched.
                if (doSignatureCheck(paymentData, paymentSignature, getIapPubKey())) {
                    Log.i("MySDK_Billing", "doSignatureCheck success");
                    final Status status = result.getStatus();
                    // The payment screen is reached through the status's resolution; its activity
                    // result, tagged REQ_CODE_PAYMENT, goes to the listener from
                    // getPaymentResultListener.
                    if (status.hasResolution()) {
                        Log.i("MySDK_Billing", "All good to start Huawei Resolution For Result!!!!!");
                        new WrappedActivityExecutor(activityRef.get(), new WrappedActivityExecutor.WrappedRunnable() {
                            @Override
                            public void run(Activity activity) {
                                try {
                                    status.startResolutionForResult(activity, REQ_CODE_PAYMENT);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                    Log.e("MySDK_Billing", "Exception occurred when launching Huawei payment intent");
                                    cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "Failed to launch Huawei payment intent"));
                                }
                            }
                        }, getPaymentResultListener(cp_payInfo, cp_payCallback)).runInWrappedActivity();
                    } else {
                        Log.e("MySDK_Billing", "Status doesn't have resolution...");
                        cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "Status doesn't have resolution"));
                    }
                } else {
                    Log.i("MySDK_Billing", "doSignatureCheck failed :(");
                    cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "doSignatureCheck failed"));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("MySDK_Billing", "OnFailureListener onFailure");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    // The status code picks the recovery: an owned product reports code 2 and
                    // offers a recheck, login or agreement errors relaunch Huawei's resolution,
                    // and any other code ends with code 2.
                    int orderStatusCode = apiException.getStatusCode();
                    Log.e("MySDK_Billing", "Payment init failed, statuscode: " + orderStatusCode);
                    switch (orderStatusCode) {
                        // Product already owned
                        case 60051:
                            Log.e("MySDK_Billing", "ORDER_PRODUCT_OWNED! WTF?!?");
                            cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "Product already owned..."));
                            // The recheck dialog lets the player reload incomplete payments so the
                            // owned product can be settled.
                            showRecheckDialog(cp_payInfo);
                            break;
                        // Device not logged in or account not agreed to HUAWEI IAP's terms of agreement
                        case 60050:
                        case 60055:
                            // Codes 60050 and 60055 share one path; the resolution's result goes
                            // to getNotAgreedResultListener, which can restart doHuaweiPayment
                            // from intent creation.
                            final Status status = apiException.getStatus();
                            if (status.hasResolution()) {
                                Log.i("MySDK_Billing", "Payment init failed but status has resolution.");
                                new WrappedActivityExecutor(activityRef.get(), new WrappedActivityExecutor.WrappedRunnable() {
                                    @Override
                                    public void run(Activity activity) {
                                        try {
                                            status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN_OR_AGREED);
                                        } catch (IntentSender.SendIntentException e) {
                                            e.printStackTrace();
                                            Log.e("MySDK_Billing", "Billing error, user is not logged in or agreed.");
                                        }
                                    }
                                }, getNotAgreedResultListener(status, cp_payInfo, cp_payCallback)).runInWrappedActivity();
                            }
                            break;
                        default:
                            Log.e("MySDK_Billing", "Unknown statuscode for payment: " + orderStatusCode);
                            cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "Unknown statuscode returned for payment"));
                            break;
                    }
                }
            }
        });
    }

    private ActivityResultListener getPaymentResultListener(final PayInfo cp_payInfo, final AbstractChinaBillingPayCallback cp_payCallback) {
        return new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQ_CODE_PAYMENT) {
                    // A null intent cannot be parsed into a purchase result, so the attempt ends
                    // here with code 2.
                    if (data == null) {
                        Log.e("onActivityResult", "data is null");
                        cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "Huawei Payment Intent is null. Can't continue with purchase."));
                        return;
                    }
                    // The return code parsed from the payment screen's intent chooses the branch
                    // below.
                    PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activityRef.get()).parsePurchaseResultInfoFromIntent(data);

                    switch (purchaseResultInfo.getReturnCode()) {
                        case 60000:
                            // User cancel payment.
                            Log.i("MySDK_Billing", "OrderStatusCode.ORDER_STATE_CANCEL");
                            cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 3, "Player cancelled the payment."));
                            break;
                        case 60051:
                            // Product already owned
                            Log.i("MySDK_Billing", "OrderStatusCode.ORDER_PRODUCT_OWNED");
                            // The already-owned result keeps the order in shared preferences, so
                            // the recheck dialog shown next can find it again.
                            final BillingResult alreadyOwned = new BillingResult(cp_payInfo, 2, "Already owned...");
                            alreadyOwned.setGoodToDeleteFromSharedPrefs(false);
                            cp_payCallback.launchResultReceived(alreadyOwned);
                            showRecheckDialog(cp_payInfo);
                            break;
                        case -1:
                            // Unspecified failure, followed by the same handling as an owned product
                            Log.i("MySDK_Billing", "OrderStatusCode.ORDER_STATE_FAILED");
                            cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "Unspecified failure with the payment."));
                            Log.i("MySDK_Billing", "OrderStatusCode.ORDER_PRODUCT_OWNED");
                            final BillingResult alreadyOwned2 = new BillingResult(cp_payInfo, 2, "Already owned...");
                            alreadyOwned2.setGoodToDeleteFromSharedPrefs(false);
                            cp_payCallback.launchResultReceived(alreadyOwned2);
                            showRecheckDialog(cp_payInfo);
                            break;
                        case 0:
                            // Payment success
                            Log.i("MySDK_Billing", "OrderStatusCode.ORDER_STATE_SUCCESS");
                            // On success the purchase data is signature-checked again, parsed and
                            // confirmed by the server before the caller hears anything; only a
                            // server status of PURCHASED reports code 1 and consumes the purchase.
                            String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                            String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();

                            // verify signature of payment result.
                            if (doSignatureCheck(inAppPurchaseData, inAppPurchaseDataSignature, getIapPubKey())) {
                                Log.i("MySDK_Billing", "doSignatureCheck success");
                                try {
                                    final InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                                    validatePayment(purchaseData, new HMSResultListener<PaymentValidationResult>() {
                                        @Override
                                        public void onSuccess(PaymentValidationResult paymentValidationResult) {
                                            Log.i("MySDK_Billing", "Received validation result: " + paymentValidationResult.getStatus() + " " + paymentValidationResult.getMessage());
                                            // Cancelled and refunded report code 3 without
                                            // consuming; pending, bad-request, unknown and
                                            // unrecognised statuses report code 2, keep the order
                                            // stored and offer the recheck dialog. These callbacks
                                            // run on the validation thread.
                                            switch (paymentValidationResult.getStatus()) {
                                                case PaymentValidationResult.STATUS_CODE_PURCHASED:
                                                    Log.i("MySDK_Billing", "All good with payment. Going to trigger CP callback.");
                                                    cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 1, "Successful"));
                                                    // Consumed only after the caller's callback has
                                                    // returned, using the default listener, which just
                                                    // logs the outcome.
                                                    consumePurchase(purchaseData);
                                                    break;
                                                case PaymentValidationResult.STATUS_CODE_CANCELLED:
                                                    cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 3, "Canceled"));
                                                    break;
                                                case PaymentValidationResult.STATUS_CODE_REFUNDED:
                                                    cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 3, "Refunded"));
                                                    break;
                                                case PaymentValidationResult.STATUS_CODE_PENDING:
                                                    final BillingResult pending = new BillingResult(cp_payInfo, 2, "Pending");
                                                    pending.setGoodToDeleteFromSharedPrefs(false);
                                                    cp_payCallback.launchResultReceived(pending);
                                                    showRecheckDialog(cp_payInfo);
                                                    break;
                                                case PaymentValidationResult.STATUS_CODE_BAD_REQUEST:
                                                case PaymentValidationResult.STATUS_CODE_UNKNOWN:
                                                    final BillingResult validationFailed = new BillingResult(cp_payInfo, 2, "Validation Failed");
                                                    validationFailed.setGoodToDeleteFromSharedPrefs(false);
                                                    cp_payCallback.launchResultReceived(validationFailed);
                                                    showRecheckDialog(cp_payInfo);
                                                    break;
                                                default:
                                                    Log.e("MySDK_Billing", "Unknown validation result: " + paymentValidationResult.getStatus());
                                                    final BillingResult unknown = new BillingResult(cp_payInfo, 2, "Unknown validation result");
                                                    unknown.setGoodToDeleteFromSharedPrefs(false);
                                                    cp_payCallback.launchResultReceived(unknown);
                                                    showRecheckDialog(cp_payInfo);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            e.printStackTrace();
                                            // Network, HTTP and parse errors from validatePayment
                                            // arrive here; the order stays stored, but no recheck
                                            // dialog is shown on this path.
                                            final BillingResult validationException = new BillingResult(cp_payInfo, 2, "Validation failed with exception");
                                            validationException.setGoodToDeleteFromSharedPrefs(false);
                                            cp_payCallback.launchResultReceived(validationException);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Thrown when the verified purchase string is not valid JSON
                                    // for InAppPurchaseData, and handled the same way as a
                                    // validation failure.
                                    final BillingResult validationException = new BillingResult(cp_payInfo, 2, "Validation failed with exception");
                                    validationException.setGoodToDeleteFromSharedPrefs(false);
                                    cp_payCallback.launchResultReceived(validationException);
                                }
                            } else {
                                Log.i("MySDK_Billing", "doSignatureCheck failed :(");
                                cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "doSignatureCheck failed"));
                            }
                            break;
                        default:
                            Log.i("MySDK_Billing", "OrderStatusCode: " + purchaseResultInfo.getReturnCode());
                            // Other return codes end with code 2 and the code appended to the
                            // message.
                            cp_payCallback.launchResultReceived(new BillingResult(cp_payInfo, 2, "Unknown OrderStatusCode with the payment: " + purchaseResultInfo.getReturnCode()));
                            break;
                    }
                }
            }
        };
    }

    /**
     * Waits for the first result of the login or agreement resolution, then launches the same
     * status's resolution again; only a return code of 0 from that second screen refreshes the
     * anti-addiction state and restarts doHuaweiPayment from intent creation.
     */
    public ActivityResultListener getNotAgreedResultListener(final Status status, final PayInfo cp_payInfo, final AbstractChinaBillingPayCallback cp_payCallback) {
        return new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQ_CODE_NOT_LOGIN_OR_AGREED) {
                    if (status.hasResolution()) {
                        new WrappedActivityExecutor(activityRef.get(), new WrappedActivityExecutor.WrappedRunnable() {
                            @Override
                            public void run(Activity activity) {
                                try {
                                    status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN_OR_AGREED);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e("MySDK_Billing", "Failed to startResolutionForResult");
                                    e.printStackTrace();
                                }
                            }
                        }, new ActivityResultListener() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (requestCode == REQ_CODE_NOT_LOGIN_OR_AGREED) {
                                    // The return code is read from the resolution's intent; 0 is
                                    // the same success value the other login path in doBilling
                                    // checks for.
                                    int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
                                    if (returnCode == 0) {
                                        Log.i("MySDK_AA", "Login successful");
                                        HMSGameManager.INSTANCE.requestPlayerExtraInfo(activityRef.get(), getRefreshAAStatusListener());
                                        doHuaweiPayment(cp_payInfo, cp_payCallback);
                                    }
                                }
                            }
                        }).runInWrappedActivity();
                    }
                }
            }
        };
    }

    /**
     * Maps the player's extra info onto the anti-addiction manager: a player who is not real-name
     * verified goes into guest mode, while verified players leave guest mode and get user data
     * built with 17 for a non-adult or 19 for an adult.
     */
    private HMSResultListener<PlayerExtraInfo> getRefreshAAStatusListener() {
        return new HMSResultListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(final PlayerExtraInfo playerExtraInfo) {
                // A null info only logs, leaving the anti-addiction state as it was.
                if (playerExtraInfo != null) {
                    Log.i("MySDK_AA", "IsRealName: " + playerExtraInfo.getIsRealName() +
                            ", IsAdult: " + playerExtraInfo.getIsAdult() +
                            ", PlayerId: " + playerExtraInfo.getPlayerId() +
                            ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
                    if (!playerExtraInfo.getIsRealName()) {
                        // Player did not approve real name registration tell that the player is guest
                        AntiAddictionManager.INSTANCE.get().setGuestMode(true);
                    } else {
                        // Player approved real name registration tell that the player is real
                        if (!playerExtraInfo.getIsAdult()) {
                            // Player is not adult
                            AntiAddictionManager.INSTANCE.get().setGuestMode(false);
                            AntiAddictionManager.INSTANCE.get().setUserData(
                                    new AntiAddictionManager.AntiAddictionManagerInstance.UserData.Builder("huawei", 17).build()
                            );
                        } else {
                            // Player is an adult
                            AntiAddictionManager.INSTANCE.get().setGuestMode(false);
                            AntiAddictionManager.INSTANCE.get().setUserData(
                                    new AntiAddictionManager.AntiAddictionManagerInstance.UserData.Builder("huawei", 19).build()
                            );
                        }
                    }
                } else {
                    Log.e("MySDK_AA", "Player extra info is empty.");
                }

            }

            @Override
            public void onFailure(Exception e) {
                // Status code 7022 is handled like an adult player, leaving guest mode with value
                // 19; other ApiException codes only log, and other exceptions print their stack
                // trace.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    final int rtnCode = apiException.getStatusCode();
                    Log.e("MySDK_AA", "getPlayerExtraInfo failed: rtnCode:" + rtnCode);
                    if (rtnCode == 7022) {
                        Log.i("MySDK_AA", "Error code is 7022 so will continue regardless");
                        AntiAddictionManager.INSTANCE.get().setGuestMode(false);
                        AntiAddictionManager.INSTANCE.get().setUserData(
                                new AntiAddictionManager.AntiAddictionManagerInstance.UserData.Builder("huawei", 19).build()
                        );
                    }
                } else {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Inverse of the request built in getPurchaseIntentWithPriceReq: the product ID becomes the
     * billing index and the developer payload, set from the order ID, becomes the order ID again.
     * Only these two fields are restored.
     */
    private PayInfo getPayInfoFromInAppPurchaseData(InAppPurchaseData purchaseData) {
        final PayInfo paidPayInfo = new PayInfo(activityRef.get(), purchaseData.getProductId());
        paidPayInfo.setOrderID(purchaseData.getDeveloperPayload());
        return paidPayInfo;
    }

    /**
     * Default consume used after a fresh purchase: the listener checks the return code, then the
     * signature of the consume response with the same key, and in every case only logs.
     */
    private void consumePurchase(InAppPurchaseData purchaseData) {
        consumePurchase(purchaseData, new HMSResultListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(final ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                if (consumeOwnedPurchaseResult.getReturnCode() == 0) {
                    if (doSignatureCheck(consumeOwnedPurchaseResult.getConsumePurchaseData(), consumeOwnedPurchaseResult.getDataSignature(), getIapPubKey())) {
                        Log.i("MySDK_Billing", "Purchase consumed successfully");
                    } else {
                        Log.i("MySDK_Billing", "doSignatureCheck failed when consuming purchase :(");
                    }
                } else {
                    Log.e("MySDK_Billing", "Consume failed? ConsumePurchase returned return code " + consumeOwnedPurchaseResult.getReturnCode());
                }

            }

            @Override
            public void onFailure(Exception e) {
                Log.e("MySDK_Billing", "Failed to consume purchase");
                e.printStackTrace();
            }
        });
    }

    /**
     * The purchase token identifies what to consume; the one listener is registered for both
     * success and failure, so an HMSResultListener must serve as both HMS listener types.
     */
    private void consumePurchase(InAppPurchaseData purchaseData, HMSResultListener<ConsumeOwnedPurchaseResult> resultListener) {
        final ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseData.getPurchaseToken());
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activityRef.get()).consumeOwnedPurchase(req);
        task.addOnSuccessListener(resultListener);
        task.addOnFailureListener(resultListener);
    }

    /**
     * Lists the account's owned purchases and passes on only those whose signature verifies and
     * whose JSON parses; rejected entries are logged and dropped, so the listener may get an empty
     * list even when Huawei returned entries.
     */
    private void checkUncompletedPayments(final HMSResultListener<List<InAppPurchaseData>> resultListener) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Price type 0 matches the type set on purchase requests in getPurchaseIntentWithPriceReq,
        // so the query covers the products this wrapper sells.
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activityRef.get()).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {

                List<InAppPurchaseData> inAppPurchaseDataList = new ArrayList<>();

                if (ownedPurchasesResult != null) {
                    List<String> inAppPurchaseDataList2 = ownedPurchasesResult.getInAppPurchaseDataList();
                    if (inAppPurchaseDataList2 != null && !inAppPurchaseDataList2.isEmpty()) {
                        Log.i("MySDK_Billing", "We have uncompleted payments");
                        for (int i = 0, inAppPurchaseDataListSize = inAppPurchaseDataList2.size(); i < inAppPurchaseDataListSize; i++) {
                            String inAppPurchaseData = inAppPurchaseDataList2.get(i);
                            // Signatures are paired with data strings by index, so the two lists
                            // Huawei returns must line up one to one.
                            String InAppSignature = ownedPurchasesResult.getInAppSignature().get(i);

                            if (doSignatureCheck(inAppPurchaseData, InAppSignature, getIapPubKey())) {
                                Log.i("MySDK_Billing", "doSignatureCheck successful");
                                try {
                                    InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                                    inAppPurchaseDataList.add(purchaseData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e("MySDK_Billing", "Signature check failed for an uncompleted payment");
                            }
                        }
                    }
                }
                // Called even when the result or its list is null, in which case the listener gets
                // an empty list.
                resultListener.onSuccess(inAppPurchaseDataList);
            }
        });
        // Query failures go straight to the listener's onFailure.
        task.addOnFailureListener(resultListener);
    }

    /**
     * Callers include validation worker threads, so the dialog is built and shown through
     * runOnUiThread on the stored Activity.
     */
    private void showRecheckDialog(final PayInfo cp_payInfo) {
        Runnable showUncompletedDialog = new Runnable() {
            @Override
            public void run() {
                // Only the positive and the negative button do something.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Clicked "Yes"
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Yes reloads incomplete payments through the biller held in Settings
                            // with the global pay callback; both buttons also close the dialog
                            // through the AlertDialog's default behaviour.
                            Settings.Instance.getBiller().loadIncompletedPayments(Settings.Instance.getCPPayCallback(), true);
                            return;
                        }

                        // Clicked "No"
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                            return;
                        }
                    }
                };
                AlertDialog.Builder recheckBuilder = new AlertDialog.Builder(activityRef.get());
                recheckBuilder.setTitle(Settings.Instance.getLocalisedTexts().get("payment_recheck_dialog_title"));
                // The localised text's ${order_id} placeholder is replaced with the order ID;
                // String.replace throws NullPointerException if either the text or the order ID is
                // null.
                recheckBuilder.setMessage(Settings.Instance.getLocalisedTexts().get("payment_recheck_dialog_text").replace("${order_id}", cp_payInfo.getOrderID()));
                recheckBuilder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("payment_recheck_dialog_yes"), listener);
                recheckBuilder.setNegativeButton(Settings.Instance.getLocalisedTexts().get("payment_recheck_dialog_no"), listener);
                recheckBuilder.show();
            }
        };
        activityRef.get().runOnUiThread(showUncompletedDialog);
    }

    /**
     * Looks up one order in the stored uncompleted IAPs. The preferences file is "com.talrator."
     * plus the app ID, e.g. "com.talrator.abc" for app ID "abc", under key "uncompleted_iaps",
     * holding JSON that maps order ID to a map of PayInfo fields. Returns null when nothing is
     * stored or the order ID is absent.
     */
    private PayInfo getStoredPayInfo(String orderID) {
        String KEY_uncompleted_payments = "uncompleted_iaps";
        String GAME_my_PREFS_NAME = "com.talrator." + Settings.Instance.getAppID();

        // The preferences are opened through the game's main Activity from Settings rather than
        // through activityRef.
        SharedPreferences prefs = Settings.Instance.getGameMainActivity().getSharedPreferences(GAME_my_PREFS_NAME, Context.MODE_PRIVATE);
        String uncompletedIAPs = prefs.getString(KEY_uncompleted_payments, "");
        boolean hasUncompletedIAPs = !uncompletedIAPs.isEmpty();
        if (hasUncompletedIAPs) {
            // The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson
            // builds HashMaps of HashMaps instead of its own default map type.
            Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
            }.getType();
            HashMap<String, HashMap<String, String>> mapOfPayInfos = new Gson().fromJson(uncompletedIAPs, type);

            Log.i("MySDK_Billing", "Checking for uncompleted IAPs. Found total  " + mapOfPayInfos.size() + " uncompleted IAPs.");

            HashMap<String, String> hashMap = mapOfPayInfos.get(orderID);
            if (hashMap != null) {
                PayInfo storedPayInfo = new PayInfo();
                storedPayInfo.fromHashMap(hashMap);
                return storedPayInfo;
            }
        }
        return null;
    }

    /**
     * Verifies a Base64 SHA256withRSA signature over the UTF-8 bytes of the data, with the key
     * Base64-decoded as an X.509 public key; each of the five caught exceptions returns false like
     * a bad signature, while other runtime exceptions, such as a null data string, propagate to
     * the caller.
     */
    private boolean doSignatureCheck(String UNSIGNED_DATA, String SIGNED_DATA, String public_key) {
        Log.i("MySDK_Billing", "Starting doSignatureCheck");
        Log.i("MySDK_Billing", "paymentData: " + UNSIGNED_DATA);
        Log.i("MySDK_Billing", "paymentSignature: " + SIGNED_DATA);
        Log.i("MySDK_Billing", "publicKey: " + public_key);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] decodedKey = Base64.decode(public_key, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            signature.update(UNSIGNED_DATA.getBytes("utf-8"));
            return signature.verify(Base64.decode(SIGNED_DATA, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            Log.e("MySDK_Billing", "doSignatureCheck NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e("MySDK_Billing", "doSignatureCheck InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e("MySDK_Billing", "doSignatureCheck InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e("MySDK_Billing", "doSignatureCheck SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e("MySDK_Billing", "doSignatureCheck UnsupportedEncodingException" + e);
        }
        return false;
    }

    private PurchaseIntentWithPriceReq getPurchaseIntentWithPriceReq(PayInfo payInfo) {
        BillingPoint billingPoint = billingPoints.get(payInfo.getBillingIndex());
        // The price text is cut down to digits and dots, then formatted with two decimals in
        // Locale.US so the separator is always a dot: "¥6" becomes "6", 6.0 and then "6.00", and
        // "12.5元" becomes "12.50". Text with no digits, or with two dots, makes Float.valueOf
        // throw NumberFormatException.
        Float priceDecimal = Float.valueOf(billingPoint.getPrice().replaceAll("[^0-9.]", ""));
        String price = String.format(Locale.US, "%.2f", priceDecimal);

        PurchaseIntentWithPriceReq purchaseIntentWithPriceReq = new PurchaseIntentWithPriceReq();
        // Currency CNY and country CN are fixed, so the amount is always sent in CNY whatever the
        // billing point's text says.
        purchaseIntentWithPriceReq.setCurrency("CNY");
        // The order ID travels as the developer payload, which is how
        // getPayInfoFromInAppPurchaseData and validatePayment recover it later.
        purchaseIntentWithPriceReq.setDeveloperPayload(payInfo.getOrderID());
        purchaseIntentWithPriceReq.setPriceType(0);
        // The billing index doubles as the Huawei product ID.
        purchaseIntentWithPriceReq.setProductId(payInfo.getBillingIndex());
        purchaseIntentWithPriceReq.setSdkChannel("1");
        purchaseIntentWithPriceReq.setProductName(billingPoint.getName());
        purchaseIntentWithPriceReq.setAmount(price);
        purchaseIntentWithPriceReq.setCountry("CN");
        purchaseIntentWithPriceReq.setServiceCatalog("X6");

        return purchaseIntentWithPriceReq;
    }

    @Override
    public void checkUncompletedPayment(final PayInfo payInfo, final AbstractChinaBillingPayCallback callback, boolean alwaysShowChineseSpecificUnfinishedPaymentDialog) {
        // Guest mode returns code 0 without contacting Huawei and keeps the order stored.
        if (AntiAddictionManager.INSTANCE.get().isGuestMode()) {
            final BillingResult result = new BillingResult(payInfo, 0, "Guest mode, cannot check", true);
            result.setGoodToDeleteFromSharedPrefs(false);
            callback.launchResultReceived(result);
            return;
        }

        // Unlike checkUncompletedPayments, each owned purchase here is validated on its own and
        // reported to the callback as its own result, rather than gathered into a list.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activityRef.get()).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
                HMSResultListener<PaymentValidationResult> resultListener = new HMSResultListener<PaymentValidationResult>() {
                    @Override
                    public void onSuccess(PaymentValidationResult paymentValidationResult) {
                        Log.i("MySDK_Billing", "Received validation result: " + paymentValidationResult.getStatus() + " " + paymentValidationResult.getMessage());
                        // Server status maps to a result code: PURCHASED gives 1, CANCELLED and
                        // REFUNDED give 3, and every other status, listed or not, leaves 0.
                        int result = 0;
                        switch (paymentValidationResult.getStatus()) {
                            case PaymentValidationResult.STATUS_CODE_PURCHASED:
                                result = 1;
                                break;
                            case PaymentValidationResult.STATUS_CODE_CANCELLED:
                            case PaymentValidationResult.STATUS_CODE_REFUNDED:
                                result = 3;
                                break;
                            case PaymentValidationResult.STATUS_CODE_UNKNOWN:
                            case PaymentValidationResult.STATUS_CODE_PENDING:
                            case PaymentValidationResult.STATUS_CODE_BAD_REQUEST:
                            default:
                                break;

                        }
                        // This local payInfo shadows the method parameter, so each result carries
                        // the PayInfo rebuilt from the purchase, not the caller's.
                        PayInfo payInfo = getPayInfoFromInAppPurchaseData(paymentValidationResult.getPurchaseData());
                        BillingResult billingResult = new BillingResult(payInfo, result, "Checked uncompleted payment");
                        billingResult.setSilent(true);
                        billingResult.setGoodToDeleteFromSharedPrefs(true);
                        callback.launchResultReceived(billingResult);
                        // Every validated purchase is consumed whatever its status, after its
                        // result has been sent.
                        consumePurchase(paymentValidationResult.getPurchaseData());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e("MySDK_Billing", "Failed to validate uncompleted purchase");
                        e.printStackTrace();
                    }
                };
                if (ownedPurchasesResult != null && ownedPurchasesResult.getInAppPurchaseDataList() != null && !ownedPurchasesResult.getInAppPurchaseDataList().isEmpty()) {
                    List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
                    for (int i = 0, inAppPurchaseDataListSize = inAppPurchaseDataList.size(); i < inAppPurchaseDataListSize; i++) {
                        String inAppPurchaseData = inAppPurchaseDataList.get(i);
                        String InAppSignature = ownedPurchasesResult.getInAppSignature().get(i);
                        // A purchase that fails the signature check is still parsed to report code
                        // 2 silently and marked deletable, but it is neither validated nor
                        // consumed.
                        if (doSignatureCheck(inAppPurchaseData, InAppSignature, getIapPubKey())) {
                            try {
                                InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                                validatePayment(purchaseData, resultListener);
                            } catch (JSONException e) {
                                Log.e("MySDK_Billing", "Failed to parse InAppPurchaseData");
                                e.printStackTrace();
                            }
                        } else {
                            Log.i("MySDK_Billing", "doSignatureCheck failed for uncompleted payment :(");
                            try {
                                InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
                                PayInfo payInfo = getPayInfoFromInAppPurchaseData(purchaseData);
                                BillingResult billingResult = new BillingResult(payInfo, 2, "doSignatureCheck failed");
                                billingResult.setSilent(true);
                                billingResult.setGoodToDeleteFromSharedPrefs(true);
                                callback.launchResultReceived(billingResult);
                            } catch (JSONException e) {
                                Log.e("MySDK_Billing", "Failed to parse InAppPurchaseData");
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.i("MySDK_Billing", "Uncompleted billing not found on Huawei backend");
                    // With nothing owned, code 0 is sent for the caller's PayInfo, or for a new
                    // one with an empty billing index when null was passed.
                    PayInfo finalPayInfo = payInfo == null ? new PayInfo(activityRef.get(), "") : payInfo;
                    BillingResult billingResult = new BillingResult(finalPayInfo, 0, "");
                    billingResult.setSilent(true);
                    billingResult.setGoodToDeleteFromSharedPrefs(true);
                    callback.launchResultReceived(billingResult);
                }

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // A failed query reports code 4 only when a PayInfo was given; with null, nothing
                // reaches the callback.
                if (payInfo != null) {
                    final BillingResult validationFailed = new BillingResult(payInfo, 4, "Validation failed");
                    validationFailed.setSilent(true);
                    validationFailed.setGoodToDeleteFromSharedPrefs(false);
                    callback.launchResultReceived(validationFailed);
                }
            }
        });
    }

    /**
     * Runs a two-step server check on a new thread and calls the listener on that thread. Step one
     * posts the order ID, purchase token, product ID, app ID and installation ID to the token
     * endpoint, and only a 200 continues. After a one-second pause, step two posts the purchase
     * token to the result endpoint and maps its reply to a PaymentValidationResult.
     */
    private void validatePayment(final InAppPurchaseData purchaseData, final HMSResultListener<PaymentValidationResult> resultListener) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("order_id", purchaseData.getDeveloperPayload());
                    jsonObject.put("purchase_token", purchaseData.getPurchaseToken());
                    jsonObject.put("product_id", purchaseData.getProductId());
                    String appID = Settings.Instance.getAppID();
                    // The app ID "mydemo" is sent as the literal "YOUR_APP_ID"; any other ID is
                    // sent unchanged.
                    jsonObject.put("app", appID.equals("mydemo") ? "YOUR_APP_ID" : appID);
                    jsonObject.put("installation_long", Settings.Instance.getInstallationID());
                    // The developer payload, which carries the order ID, is sent both as order_id
                    // and as receipt.
                    jsonObject.put("receipt", purchaseData.getDeveloperPayload());

                    HttpCaller2 tokenHttpCaller = HttpCaller2.getInstance("https://payments.example/v1/token", jsonObject.toString(), HttpCaller2.RequestMethod.POST);
                    HttpResponse tokenResponse = tokenHttpCaller.makeRequest();

                    if (tokenResponse.getStatusCode() == 200) {
                        // The pause runs on this worker thread, so it delays only this one
                        // validation.
                        Thread.sleep(1000);
                        JSONObject resultRequestObject = new JSONObject();
                        resultRequestObject.put("purchase_token", purchaseData.getPurchaseToken());
                        HttpCaller2 resultHttpCaller = HttpCaller2.getInstance("https://payments.example/v1/result", resultRequestObject.toString(), HttpCaller2.RequestMethod.POST);
                        HttpResponse resultResponse = resultHttpCaller.makeRequest();
                        Log.i("MySDK_Billing", "HuaweiPaymentValidation: Result Status Code is " + resultResponse.getStatusCode());
                        if (resultResponse.getStatusCode() == 200) {
                            Log.i("MySDK_Billing", "HuaweiPaymentValidation: Server responded 200!!!");
                            // On 200 the body's integer status is passed through unchanged, so the
                            // server's codes must match the STATUS_CODE constants; a missing
                            // message or status field throws JSONException, which reaches
                            // onFailure.
                            JSONObject jsonObject2 = new JSONObject(resultResponse.getResponseBody());
                            String msg = jsonObject2.getString("message");
                            int statusCode = jsonObject2.getInt("status");
                            PaymentValidationResult result = new PaymentValidationResult(purchaseData, statusCode, msg);
                            resultListener.onSuccess(result);
                        } else if (resultResponse.getStatusCode() == 400) {
                            JSONObject jsonObject2 = new JSONObject(resultResponse.getResponseBody());
                            int errorCode = jsonObject2.getInt("error");
                            String msg = jsonObject2.getString("message");
                            PaymentValidationResult result = new PaymentValidationResult(purchaseData, PaymentValidationResult.STATUS_CODE_BAD_REQUEST, "Bad request: errorCode " + errorCode + ", message: " + msg);
                            resultListener.onSuccess(result);
                        } else if (resultResponse.getStatusCode() == 404) {
                            JSONObject jsonObject2 = new JSONObject(resultResponse.getResponseBody());
                            String msg = jsonObject2.getString("message");
                            // On 404 only the message "pending" maps to PENDING; any other message
                            // maps to UNKNOWN.
                            if (msg.equals("pending")) {
                                PaymentValidationResult result = new PaymentValidationResult(purchaseData, PaymentValidationResult.STATUS_CODE_PENDING, "Result pending");
                                resultListener.onSuccess(result);
                            } else {
                                PaymentValidationResult result = new PaymentValidationResult(purchaseData, PaymentValidationResult.STATUS_CODE_UNKNOWN, "Unknown result");
                                resultListener.onSuccess(result);
                            }
                        } else {
                            // Any other HTTP status here, and any non-200 from the token step, is
                            // reported through onFailure with the status code and message.
                            Exception e = new Exception("Server returned status code " + resultResponse.getStatusCode() + ", message: " + resultResponse.getMessage());
                            resultListener.onFailure(e);
                        }
                    } else {
                        Exception e = new Exception("Server returned status code " + tokenResponse.getStatusCode() + ", message: " + tokenResponse.getMessage());
                        resultListener.onFailure(e);
                    }
                } catch (Exception e) {
                    // Network, JSON and interruption errors all end here; if the listener's
                    // onSuccess itself throws, onFailure is called after it as well.
                    resultListener.onFailure(e);
                }
            }
        });
        t.start();
    }

    /**
     * Counts completions toward a fixed limit and calls the listener when the count reaches it.
     * Once at the limit the count stops growing and each further add() calls the listener again; a
     * limit of 0 fires on the first add().
     */
    public static class Counter {
        private int counter = 0;
        private int limit = 0;
        /**
         * A no-op default, overwritten by the only constructor with the listener it is given.
         */
        private LimitHitListener listener = new LimitHitListener() {
            @Override
            public void onLimit() {

            }
        };

        public Counter(int limit, LimitHitListener listener) {
            this.limit = limit;
            this.listener = listener;
        }

        public int getCounter() {
            return counter;
        }

        public void add() {
            if (counter == limit) {
                listener.onLimit();
            } else {
                counter++;
                if (counter == limit) {
                    listener.onLimit();
                }
            }
        }

        public interface LimitHitListener {
            void onLimit();
        }
    }

    /**
     * A mutable boolean for anonymous classes, which can only capture effectively final locals.
     */
    public static class BooleanHolder {
        private boolean isTrue = false;

        public BooleanHolder(boolean isTrue) {
            this.isTrue = isTrue;
        }

        public BooleanHolder() {
            this(false);
        }

        public boolean get() {
            return isTrue;
        }

        public void set(boolean isTrue) {
            this.isTrue = isTrue;
        }
    }

    /**
     * Outcome of validatePayment. The PURCHASED, CANCELLED, REFUNDED and PENDING values are
     * compared with the status integer the result endpoint returns, while PENDING, UNKNOWN and
     * BAD_REQUEST are also assigned locally from 404 and 400 replies.
     */
    public static class PaymentValidationResult {
        public final static int STATUS_CODE_PURCHASED = 0;
        public final static int STATUS_CODE_CANCELLED = 1;
        public final static int STATUS_CODE_REFUNDED = 2;
        public final static int STATUS_CODE_PENDING = 3;
        public final static int STATUS_CODE_UNKNOWN = -1;
        public final static int STATUS_CODE_BAD_REQUEST = 4;
        /**
         * The purchase is kept so that checkUncompletedPayment can rebuild a PayInfo and consume
         * the purchase from the result alone.
         */
        private final InAppPurchaseData purchaseData;
        private final int status;
        private final String message;

        public PaymentValidationResult(InAppPurchaseData purchaseData, int status, String message) {
            this.purchaseData = purchaseData;
            this.status = status;
            this.message = message;
        }

        public InAppPurchaseData getPurchaseData() {
            return purchaseData;
        }

        public String getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }
    }
}
