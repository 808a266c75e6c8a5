// Stand-in for the Play in-app billing helper's product details: its SKU and price.
package com.talbevio.billing.util;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails " + mSku + " " + mPrice;
    }
}
