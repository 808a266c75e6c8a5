package com.talbevio.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.ResourcesUtils;

import com.talbevio.analytics.TrackingHelper;
import com.talbevio.billing.util.IabHelper;
import com.talbevio.billing.util.IabResult;
import com.talbevio.billing.util.Inventory;
import com.talbevio.billing.util.Purchase;
import com.talbevio.billing.util.SkuDetails;
import com.talbevio.launcher.R;
import com.talbevio.wallpaper.WallpaperSetter;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    
    private static BillingClient mInstance;
    private Context mContext;
    private boolean bilingInited = false;
    public boolean initInProgress = false;
    private boolean requestBillingNow = false;
    private boolean requestPurchase = false;
 
    public static final String PUCHASE_ID = "ccstheme_wallpaper";
    public static final String TAG = "billing";

    IabHelper mHelper;
    static final int RC_REQUEST = 10001; 
    Inventory mInventory;
    List<String> additionalSkuList;
    private BillingClient() {

    }
    private BillingClient(Context context) {
        mContext = context;
        boolean  haveInapps = mContext.getResources().getBoolean(R.bool.have_inapps);
        if ( haveInapps) { 
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");  
            mContext.registerReceiver(mReceiver, filter);
            Log.i(BillingClient.TAG,"NetworkOnline");
            initBillingData();
        }
    }
    public static BillingClient getInstance() {
        if (mInstance == null) {
            init();
        } 
        return mInstance;
    }

    public static void initClient(Context context) {
         init(context);
    } 
    
    private synchronized static void init(Context context) {
        if (mInstance == null) {
            mInstance = new BillingClient(context);
        } 
    }
    private synchronized static void init() {
        
            mInstance = new BillingClient();
        
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private boolean isScreenOn = true;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || 
                    action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                Log.i(TAG,"onReceive  "+ action);  
                if (isNetworkOnline()) {
                    Log.i(TAG,"onReceive NetworkOnline "+ action);  
                    initBillingData();
         
                }
            }
        }
    };

    private boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getNetworkInfo(0);
            if (networkInfo != null
                    && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                networkInfo = cm.getNetworkInfo(1);
                if (networkInfo != null
                        && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        return status;
    }
    
    private void initBillingData() {
        boolean  haveInapps = mContext.getResources().getBoolean(R.bool.have_inapps);
        if (!haveInapps) {
            return ; 
        }
        Log.e(TAG, "initBillingData initInProgress=" + initInProgress
                + "   requestBillingNow=" + requestBillingNow);
        AccountManager accountManager = AccountManager.get(mContext
                .getApplicationContext());
        Account[] accounts = accountManager.getAccounts();
        int length = accounts.length;
        if (length != 0 && !requestBillingNow) {
                requestBillingNow = true;
                if (!initInProgress) {
                    {
                        initInProgress = true;
                        Log.e(TAG, "initBillingData i1");
                        if (mContext != null) {
                            /*
                             * base64EncodedPublicKey should be YOUR APPLICATION's
                             * PUBLIC KEY (that you got from the Google Play developer
                             * console). This is not your developer public key.
                             */

                            String base64EncodedPublicKey = "";
                            additionalSkuList = new ArrayList<String>();
                            additionalSkuList.add(PUCHASE_ID+"1");
                            additionalSkuList.add(PUCHASE_ID+"2");
                            additionalSkuList.add(PUCHASE_ID+"3");
                            
                            base64EncodedPublicKey = getPublikKey();
                            Log.i(TAG, "base64EncodedPublicKey "+mContext.getPackageName());
                            if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
                                throw new RuntimeException(
                                        "Please put your app's public key in MainActivity.java. See README.");
                            }
                            Log.i(TAG, "mContext.getPackageName() "+mContext.getPackageName());
                            if (mContext.getPackageName().startsWith("com.example")) {
                                throw new RuntimeException(
                                        "Please change the sample's package name! See README.");
                            }
                            // Create the helper, passing it our context and the public
                            // key to verify signatures with
                            Log.d(TAG, "Creating IAB helper.");
                            mHelper = new IabHelper(mContext, base64EncodedPublicKey);
                            // enable debug logging (for a production application, you
                            // should set this to false).
                            mHelper.enableDebugLogging(true);
                            if (isNetworkOnline()) {
                                requestBillingData();
                            } else {
                                initInProgress = false;
                                requestBillingNow = false;
                            }
                        }
                    }
                }
        
        }
    }

    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        /*
         * TODO: verify that the developer payload of the purchase is correct. It
         * will be the same one that you sent when initiating the purchase. WARNING:
         * Locally generating a random string when starting a purchase and verifying
         * it here might seem like a good approach, but this will fail in the case
         * where the user purchases an item on one device and then uses your app on
         * a different device, because on the other device you will not have access
         * to the random string you originally generated. So a good developer payload
         * has these characteristics: 1. If two different users purchase an item,
         * the payload is different between them, so that one user's purchase can't
         * be replayed to another user. 2. The payload must be such that you can
         * verify it even when the app wasn't the one who initiated the purchase
         * flow (so that items purchased by the user on one device work on other
         * devices owned by the user).
         * Using your own server to store and verify developer payloads across app
         * installations is recommended.
         */

        return true;
    }

    public void onBuyClicked(int value, Activity context) {
        boolean  haveInapps = mContext.getResources().getBoolean(R.bool.have_inapps);
        if (!haveInapps) {
            return ; 
        }
        TrackingHelper.wallpapersShopPurchaseInit(context, value);
        onBuyClicked(PUCHASE_ID+value, context); 
    }

    private void requestBillingData() {
        boolean  haveInapps = mContext.getResources().getBoolean(R.bool.have_inapps);
        if (!haveInapps) {
            return ; 
        }
        if (mHelper != null && !mHelper.getFlagAsyncInProgtess()) {
            initInProgress = true;
            Log.d(TAG, "Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");
        
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }
        
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        return;
                    }

                    // IAB is fully set up. Now, let's get an inventory of stuff we
                    // own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(true, additionalSkuList,
                            mGotInventoryListener);
                }
            });
        }
    }

    public void onBuyClicked(String puchaseId, Activity context) { 
        boolean  haveInapps = mContext.getResources().getBoolean(R.bool.have_inapps);
        if (!haveInapps) {
            return ; 
        }
        if (requestBillingNow) {
            return;
        }
        if (!bilingInited) {
            initBillingData();
            return;
        }
        requestPurchase = true;
        Log.d(TAG, "Buy gas button clicked.");

        final String purchaseId_ = puchaseId;
        /*
         * TODO: for security, generate your payload here for verification. See the
         * comments on verifyDeveloperPayload() for more info. Since this is a
         * SAMPLE, we just use an empty string, but on a production app you should
         * carefully generate this.
         */
        String payload = ""; 
        Log.d(TAG, "Launching purchase flow for gas.");
         if (context != null && mHelper != null){
             initInProgress = true;
             mHelper.launchPurchaseFlow(context, purchaseId_, RC_REQUEST,mPurchaseFinishedListener,
                        payload);
         }
    }

    // Listener that's called when we finish querying the items and subscriptions
    // we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            List<Purchase> additional = new ArrayList<Purchase>();
            if (inventory != null) {
                mInventory = inventory;
                for (int i = 0; i < additionalSkuList.size(); i++) {
                    Purchase purch = inventory.getPurchase(
                            additionalSkuList.get(i));
                    if (purch != null) {
                        Log.i(TAG, " purchase " + additionalSkuList.get(i)
                                + " state " + purch.getPurchaseState());
                        additional.add(purch);
                    }
                    SkuDetails skuDetails =  inventory.getSkuDetails(additionalSkuList.get(i));
                    if (skuDetails!=null)
                        Log.i(TAG, additionalSkuList.get(i)+ "  "+ skuDetails.toString()  );
                    
                    
                }
            }

            initInProgress = false;
            requestBillingNow = false;
            bilingInited = true;
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d(TAG, "Purchase finished: " + result + ", purchase: "
                    + purchase);
            if (purchase !=null)
                Log.d(TAG, " state " + purchase.getPurchaseState());
            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isFailure()) {
                IabHelper helper = mHelper;
                int response = result.getResponse();
                // a -1005 response falls through so the purchase flags get reset below
                if (response != -1005) {
                    complain("Error purchasing: " + result);
                    return;
                }
            }
            if (purchase != null  && !verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");
            for (int i = 0; i < additionalSkuList.size(); i++) {
                if (purchase != null){

                    // change theme settings on selected purchase
                    String sku  = purchase.getSku();
                    if (sku != null) {
                        int index  = sku.lastIndexOf(PUCHASE_ID);
                        if (index != -1){
                            try {
                                int value = Integer.parseInt(sku.substring(index + PUCHASE_ID.length())); 
                                TrackingHelper.wallpapersShopPurchase(mContext, value);
                                WallpaperSetter.switchTheme(mContext,value);

                            } catch (Exception e1){
                                TrackingHelper.wallpapersShopPurchase(mContext, -1);
                            }
                        }
                    }
                    if (purchase.getSku().equals(additionalSkuList.get(i))
                    ){
                        Log.d(TAG, "Purchase ");
                        mInventory.addPurchase(purchase);
                    }
                }
            }
              requestPurchase = false;
              initInProgress = false;
            }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: "
                    + result);
            if (purchase !=null)
                Log.d(TAG, "Consumption finished. Purchase: state"+ purchase.getPurchaseState());

            // if we were disposed of in the meantime, quit.
            if (mHelper == null)
                return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            } else {
                complain("Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    private void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
   
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean  haveInapps = mContext.getResources().getBoolean(R.bool.have_inapps);
        boolean result = false;
        if (!haveInapps) {
            return result; 
        }
        // Pass on the activity result to the helper for handling
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            result = true;
        } 
        return result;
 
    }
    
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
            mContext.unregisterReceiver(mReceiver);
            mInstance =null;
        }
    }

    public String getPrice(int value) {
        String value2 = null;
        if (mContext != null && mContext.getResources().getBoolean(R.bool.have_inapps) && mInventory !=null){
                int state = 1;
                Purchase purchase = mInventory.getPurchase(PUCHASE_ID + value);
                if (purchase != null){
                    state = purchase.getPurchaseState();
                }
                if (state != 0){
                    SkuDetails skuDetails =  mInventory.getSkuDetails(PUCHASE_ID + value);
                    if (skuDetails!=null)
                        value2 = skuDetails.getPrice();
                }
        }
        return value2;
    }
    
    public void endPuchase(){
        if (mContext.getResources().getBoolean(R.bool.have_inapps) && mHelper !=null){
            mHelper.flagEndAsync();
        }

    }
    public int getPuchaseState(int value) { 
        boolean  haveInapps = mContext.getResources().getBoolean(R.bool.have_inapps);
        int result = -1;
        if (!haveInapps) {
            return result; 
        }
        if (mInventory!=null) {
           
            Log.i(TAG, " inventory != null"  );
            Purchase purch = mInventory.getPurchase(
                    PUCHASE_ID + value);
            if (purch !=null) {
                result = purch.getPurchaseState();
                Log.i(TAG, " purchase test_talbevio_ccs_wallpaper_" + value  + " state " + result);
            }
        }
        return result;
    }
    
    private String getPublikKey() {
        String key = ResourcesUtils.getResStringByStrId(mContext, "billing_pk");
        Log.i(TAG, "key on start " + key); 
        
        String  _key= key;
        return _key;
    }
    private String stringTransform(String input,int key) {
       char[] charbuffer =  input.toCharArray();
       for(int i=0;i<charbuffer.length;i++) {     
           int chari  = charbuffer[i]^key;
           charbuffer[i] = (char)chari ; 
        }
        return String.valueOf(charbuffer);
    } 
    private String stringTransform1(String str) {
         byte[] buffer_ = str.getBytes();
         for(int i=0;i<buffer_.length;i++) {     
            if (buffer_[i] >= 65 && buffer_[i] <= 90)
                buffer_[i] = (byte)(buffer_[i] -65 +97);
            else if (buffer_[i] >= 97 && buffer_[i] <= 122)
                buffer_[i] = (byte)(buffer_[i]-97 +65);
         }
         return  new String(buffer_);
    }   
}
