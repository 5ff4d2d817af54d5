package com.talrator.billing;

/**
 * Something the game sells: its name and a price text such as "¥6".
 */
public class BillingPoint {
    private final String name;
    private final String price;

    public BillingPoint(String name, String price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return name + " (" + price + ")";
    }
}
