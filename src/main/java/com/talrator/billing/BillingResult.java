package com.talrator.billing;

/**
 * The outcome of an order: 0 none or pending, 1 success, 2 failure, 3 cancelled, 4 validation
 * failed. A silent result needs no message to the player. By default the order is settled and
 * its stored record may be deleted.
 */
public class BillingResult {
    private final PayInfo payInfo;
    private final int result;
    private final String message;
    private boolean silent;
    private boolean goodToDeleteFromSharedPrefs = true;

    public BillingResult(PayInfo payInfo, int result, String message) {
        this(payInfo, result, message, false);
    }

    public BillingResult(PayInfo payInfo, int result, String message, boolean silent) {
        this.payInfo = payInfo;
        this.result = result;
        this.message = message;
        this.silent = silent;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isGoodToDeleteFromSharedPrefs() {
        return goodToDeleteFromSharedPrefs;
    }

    public void setGoodToDeleteFromSharedPrefs(boolean goodToDeleteFromSharedPrefs) {
        this.goodToDeleteFromSharedPrefs = goodToDeleteFromSharedPrefs;
    }
}
