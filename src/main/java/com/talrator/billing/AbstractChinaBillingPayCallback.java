package com.talrator.billing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's pay callback. Results may arrive on a worker thread, and a result may carry no
 * PayInfo.
 */
public abstract class AbstractChinaBillingPayCallback {

    public interface PaymentProcessCompletedListener {
        void onPaymentProcessCompleted(BillingResult result);
    }

    private final List<PaymentProcessCompletedListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(PaymentProcessCompletedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Forgets the stored order when the result settles it, tells the listeners, then the game.
     */
    public void launchResultReceived(BillingResult result) {
        if (result.isGoodToDeleteFromSharedPrefs() && result.getPayInfo() != null) {
            AbstractBiller.removeUncompletedPayment(result.getPayInfo().getOrderID());
        }
        for (PaymentProcessCompletedListener listener : listeners) {
            listener.onPaymentProcessCompleted(result);
        }
        onBillingResult(result);
    }

    /**
     * The game's part: what to do with the result of an order.
     */
    public abstract void onBillingResult(BillingResult result);
}
