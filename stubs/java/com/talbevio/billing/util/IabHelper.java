// Stand-in for the Play in-app billing helper: there is no store here. Setup succeeds, the inventory it answers
// is sStore, empty (nothing for sale, nothing bought) unless a test's own call adds to it, and a purchase flow
// ends as cancelled by the user, unless a test's own call has put that SKU's purchase in sCheckout.
package com.talbevio.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    public static final int IABHELPER_USER_CANCELLED = -1005;

    // what the stand-in store holds
    public static Inventory sStore = new Inventory();
    // the purchases a purchase flow completes: none unless a test's own call adds one
    public static Inventory sCheckout = new Inventory();

    private boolean mAsyncInProgress;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public boolean getFlagAsyncInProgtess() {
        return mAsyncInProgress;
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), sStore);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = sCheckout.getPurchase(sku);
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful."), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "No store here: not bought."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
