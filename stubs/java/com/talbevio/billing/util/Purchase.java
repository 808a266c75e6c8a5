// Stand-in for the Play in-app billing helper's purchase: its SKU and state (0 bought).
package com.talbevio.billing.util;

public class Purchase {
    private final String mSku;
    private final int mPurchaseState;

    public Purchase(String sku, int purchaseState) {
        mSku = sku;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase " + mSku + " state " + mPurchaseState;
    }
}
