/*
 * Seam between AbstractBiller and a channel's billing SDK. The biller uses it to initialize the
 * app, bill orders and recheck stored orders, and hands both doBilling and checkUncompletedPayment
 * the game's pay callback. The game uses it for billing points and exit.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Context;

import com.talrator.common.Consts;

import java.util.HashMap;

/**
 * A channel's billing SDK as the biller and the game use it.
 */
public interface IBillingWrapper {
    void exit(Context context, TalraTorExitCallback excallback);

    void viewMoreGames(Context context);

    void viewMoreGames(Context context, Consts.GameStore store);

    void deinitializeBilling();

    void onPause(Context context);

    void onResume(Context context);

    int isMusicEnabled();

    void setBillingPoints(HashMap<String, BillingPoint> billingPoints);

    BillingPoint getBillingPoint(String TalraTorBillingIndex);

    void initializeApp(Activity activity);

    void doBilling(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback);

    void checkUncompletedPayment(PayInfo payInfo, AbstractChinaBillingPayCallback callback, boolean alwaysShowChineseSpecificUnfinishedPaymentDialog);
}
