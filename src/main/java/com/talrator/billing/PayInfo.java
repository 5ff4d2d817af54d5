package com.talrator.billing;

import android.app.Activity;

import com.talrator.common.Settings;

import java.util.HashMap;

/**
 * One order: its order ID and the billing index of what it buys.
 */
public class PayInfo {
    private String orderID;
    private String billingIndex;

    public PayInfo() {
    }

    /**
     * A new order for billingIndex, with an order ID from the biller.
     */
    public PayInfo(Activity activity, String billingIndex) {
        this.billingIndex = billingIndex;
        this.orderID = Settings.Instance.getBiller().getOrderId();
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getBillingIndex() {
        return billingIndex;
    }

    public void fromHashMap(HashMap<String, String> map) {
        orderID = map.get("order_id");
        billingIndex = map.get("billing_index");
    }

    public HashMap<String, String> toHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderID);
        map.put("billing_index", billingIndex);
        return map;
    }
}
