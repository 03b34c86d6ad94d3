/*
 * Connects Google Play Billing to the Cocos JavaScript side through one lazily created instance.
 * doInit builds the BillingClient and connects it. checkSku fills productDetailsMap.
 * purchasesUpdatedListener and queryHistory pass bought items to onSuccess and record them in
 * purchaseMap, where consumeAsync later finds them. Every result returns as a JavaScript string
 * run on the game thread: googlePay.getCatalogBack, googlePay.onSuccess, or googlePay.onFail with
 * a response-code label. doInit must run before checkSku or consumeAsync, because both use
 * billingClient directly.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayUtils {

    private static GooglePayUtils instance;
    private BillingClient billingClient;
    private String mNotifyUrl = "";

    //商品
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    //已购买
    private Map<String, Purchase> purchaseMap = new HashMap<>();


    private static String TAG = "GooglePay";
    private Activity _activity;

    /**
     * Private constructor, so getInstance is the only way to create the instance.
     */
    private GooglePayUtils() {}

    public static GooglePayUtils getInstance() {
        if (instance == null) {
            instance = new GooglePayUtils();
        }
        return instance;
    }


    /**
     * Every purchase result from the billing flow reaches purchasesUpdatedListener, which is why
     * it is registered on the builder before build.
     */
    public void doInit(Activity activity) {
        System.out.println("start connenct");
        _activity = activity;
        billingClient =
                BillingClient.newBuilder(activity)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();

        connectBillPay();
    }

    private void connectBillPay() {
        billingClient.startConnection(new BillConnectListener());


    }

    /**
     * The setup result is read but ignored. Each disconnect starts a new connection at once, with
     * no delay and no retry limit.
     */
    class BillConnectListener implements BillingClientStateListener {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {

            billingResult.getResponseCode();

        }

        @Override
        public void onBillingServiceDisconnected() {
            connectBillPay();

        }
    }


    /**
     * Takes a JSON-like list of product IDs. For example, ["a","b"] loses its brackets and quotes,
     * becomes a,b, and splits into a and b. Spaces are kept, so ["a", "b"] yields the ID " b".
     */
    public static void checkSku(String product) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        product = product.replaceAll("\\[", "");
        product = product.replaceAll("\\]", "");
        product = product.replaceAll("\"", "");

        String[] arr = product.split(",");

        for (String temp : arr) {
            // Every ID is queried as a one-time in-app product.
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(temp).setProductType(BillingClient.ProductType.INAPP).build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        ProductDetailsResponseListener productDetailsResponseListener =
                (billingResult, productDetailsList) -> {
                    // check billingResult
                    // process returned productDetailsList
                    int code = billingResult.getResponseCode();

                    // A result that is OK but has an empty list also falls through to onFail.
                    // Since OK has no case there, it reaches JavaScript as FAIL.
                    if (code == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                        List<String> ret = new ArrayList<>();
                        for (ProductDetails productDetails : productDetailsList) {
                            // The first details stored for an ID are kept; a later query for the
                            // same ID does not replace them.
                            if (!getInstance().productDetailsMap.containsKey(productDetails.getProductId())) {
                                getInstance().productDetailsMap.put(productDetails.getProductId(), productDetails);
                            }

                            // Takes the text between the first and second single quotes of the
                            // library's string form of the product details.
                            String[] temp = productDetails.toString().split("'", 3);
                            ret.add(temp[1]);
                        }

                        // ret.toString gives text like [x, y], which goes unescaped inside the
                        // single-quoted argument.
                        final String jsCall = String.format("googlePay.getCatalogBack('%s');", ret.toString());
                        Log.i(TAG, jsCall);

                        CocosHelper.runOnGameThread(new Runnable() {
                            @Override
                            public void run() {
                                CocosJavascriptJavaBridge.evalString(jsCall);
                            }
                        });
                        return;
                    }

                    Log.e(TAG, "查询商品失败" + "    code = " + code + "    msg = " + billingResult.getDebugMessage());
                    getInstance().onFail(code);
                };

        getInstance().billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                productDetailsResponseListener);
    }


    /**
     * OK and ITEM_ALREADY_OWNED are both treated as success when a list comes with them. Any other
     * code, or a null list, goes to onFail.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener =
            (billingResult, list) -> {

                int code = billingResult.getResponseCode();

                if (code == BillingClient.BillingResponseCode.OK && list != null) {
                    onSuccess(list);
                } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && list != null) {
                    onSuccess(list);
                } else {
                    onFail(code);
                }
            };


    private static void buy(String product) {
        ImmutableList productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(getInstance().productDetailsMap.get(product))
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();


        BillingResult billingResult = getInstance().billingClient.launchBillingFlow(getInstance()._activity, billingFlowParams);
        int code = billingResult.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK) {
            getInstance().onFail(code);
        }

    }

    /**
     * Records only purchases in the PURCHASED state, so pending ones are skipped. Each is keyed by
     * its first product ID.
     */
    private void handlePurchase(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty() || billingClient == null) return;
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.i(TAG, purchase.getProducts().toString());
                // If a purchase is already stored for that product, the earlier one stays until
                // consumeAsync removes it.
                if (!getInstance().purchaseMap.containsKey(purchase.getProducts().get(0))) {
                    getInstance().purchaseMap.put(purchase.getProducts().get(0), purchase);
                }
            }
        }
    }

    /**
     * The argument is used as a purchaseMap key, which is a product ID (the first product of a
     * purchase), not an order ID. An unknown key is only logged; JavaScript gets no callback.
     */
    public static void consumeAsync(String orderID) {
        if (!getInstance().purchaseMap.containsKey(orderID)) {
            Log.e(TAG, "consumeAsync:orderId not found ");
            return;
        }

        Purchase purchase = getInstance().purchaseMap.get(orderID);

        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            getInstance().onFail(purchase.getPurchaseState());
            return;
        }

        // Consumption is identified by the purchase token, not by the product or order ID.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener listener = (billingResult, s) -> {

            int code = billingResult.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK) {
                // Removing the entry only after an OK consume lets a later purchase of the same
                // product be recorded.
                getInstance().purchaseMap.remove(orderID);
            } else {
                Log.e(TAG, "consumeAsync: " + code);
            }

        };


        Log.i(TAG, "consumeAsync: " + purchase.getProducts().toString() + ":" + purchase.getOrderId());
        getInstance().billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Turns a billing response code into a label for JavaScript. Any code without a case,
     * including OK, stays FAIL, and -4 has its own label.
     */
    private void onFail(int code) {
        String errorMsg = "FAIL";
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                errorMsg = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                errorMsg = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorMsg = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                errorMsg = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                errorMsg = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                errorMsg = "ERROR";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                errorMsg = "USER_CANCELED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                errorMsg = "SERVICE_TIMEOUT";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                errorMsg = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                errorMsg = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                errorMsg = "ITEM_NOT_OWNED";
                break;
            case -4:
                errorMsg = "NOTIFY SERVICE FAIL";
                break;

        }
        String finalErrorMsg = errorMsg;
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // The labels contain no quotes, so they go into the double-quoted literal without
                // escaping.
                CocosJavascriptJavaBridge.evalString("googlePay.onFail(\"" + finalErrorMsg + "\")");
            }
        });


        Log.e(TAG, "onFail: " + errorMsg);

    }

    /**
     * Sends the purchase list's string form to JavaScript after removing each "Purchase. Json:"
     * prefix. replaceAll treats the dot as any character. The result is not escaped inside the
     * single quotes. Purchases are recorded before the call is queued.
     */
    private void onSuccess(List<Purchase> purchases) {
        System.out.println("purchase success");

        String temp = purchases.toString();

        temp = temp.replaceAll("Purchase. Json:", "");

        final String jsCall = String.format("googlePay.onSuccess('%s');", temp);
        Log.i(TAG, jsCall);


        handlePurchase(purchases);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(jsCall);
            }
        });

    }

    /**
     * Queries the owned one-time purchases. It returns silently if doInit has not run yet. Results
     * are sent in the same format as onSuccess.
     */
    public static void queryHistory() {
        if (getInstance().billingClient == null) return;

        PurchasesResponseListener listener = (BillingResult billingResult, List<Purchase> list) -> {

            int code = billingResult.getResponseCode();
            if (code != BillingClient.BillingResponseCode.OK) {
                getInstance().onFail(code);
                return;
            }

            String temp = list.toString();

            temp = temp.replaceAll("Purchase. Json:", "");

            final String jsCall = String.format("googlePay.onSuccess('%s');", temp);
            Log.i(TAG, jsCall);


            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(jsCall);
                }
            });
            // Recording the returned purchases lets consumeAsync find items restored from an
            // earlier session.
            getInstance().handlePurchase(list);

        };

        getInstance().billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                listener
        );
    }


}
