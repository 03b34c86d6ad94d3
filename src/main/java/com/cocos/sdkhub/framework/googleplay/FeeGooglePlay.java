/*
 * Runs Google Play in-app and subscription purchases through the Play Billing client and reports
 * each outcome to FeeWrapper as a numeric code plus a message. The constructor registers for
 * activity callbacks, builds the client and starts connecting. onBillingSetupFinished then marks
 * the plugin ready and settles purchases left from earlier sessions. feeForProduct validates a
 * request into instance fields, purchase() looks up the product and launches the billing flow, and
 * onPurchasesUpdated turns the result into a JSON report and a state table. consume() finishes a
 * purchase afterwards, and onDestroy ends the connection; a second request started before the
 * first completes replaces the fields the first one's callbacks read.
 */
package com.cocos.sdkhub.framework.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cocos.sdkhub.framework.PluginHelper;
import com.cocos.sdkhub.framework.PluginWrapper;
import com.cocos.sdkhub.framework.ifs.IActivityCallback;
import com.cocos.sdkhub.framework.ifs.InterfaceFee;
import com.cocos.sdkhub.framework.wrapper.FeeWrapper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeGooglePlay implements InterfaceFee, PurchasesUpdatedListener, BillingClientStateListener,
    IActivityCallback {

    private static final String LOG_TAG = "FeeGooglePlay";
    private static final String PLUGIN_ID = "FeeGooglePlay";
    private static final String PLUGIN_NAME = "Google Play Services";

    private static final String SDK_VERSION = "4.0.0";
    private static final String PLUGIN_VERSION = "1.0.0_" + SDK_VERSION;

    /**
     * Codes used inline elsewhere: 0 carries purchase JSON, 2 is cancel, 3 is disconnect and 5 is
     * setup success. The fallback branch of onPurchasesUpdated sends the billing response code
     * plus 30000.
     */
    public static final int FEE_RESULT_CONSUME_INAPP_SUCCESS = 9;
    public static final int FEE_RESULT_CONSUME_SUBS_SUCCESS = 10;
    public static final int FEE_RESULT_PARAM_ERROR = 11;

    public static final int FEE_RESULT_ENV_READY = 12;

    /**
     * Must be an Activity, because purchase() casts it to launch the billing flow.
     */
    private final Context context;

    // 商品的id
    private String productId = "";

    // 订单的id
    private String orderId = "";

    // sku type
    private String skuType = BillingClient.SkuType.INAPP;

    // 账号id
    private String accountId = "";

    // 游戏角色id
    private String profileId = "";

    // sku details
    private SkuDetails skuDetails;

    // 是否支持计费
    private boolean isReady = false;

    // google play api client
    private BillingClient billingClient;

    // state info
    private Hashtable<String, String> feeStateInfo = null;

    /**
     * Connecting is asynchronous, so isReady stays false and consume() does nothing until
     * onBillingSetupFinished sees OK. The activity callback is registered so that onDestroy can
     * end the connection.
     */
    public FeeGooglePlay(Context context) {
        this.context = context;

        PluginWrapper.setActivityCallback(this);

        initBillingClient();

        startConnection();
    }

    @Override
    public void feeForProduct(Hashtable<String, String> hashtable) {
        LogD("feeForProduct(\"" + hashtable.toString() + "\") invoked!");

        // Sku_Type is checked first and must equal the INAPP or SUBS constant exactly. A missing
        // or other value stops with code 11 and leaves every field as it was before the call.
        if (hashtable.containsKey("Sku_Type")) {
            String skuType = hashtable.get("Sku_Type");
            if (!BillingClient.SkuType.INAPP.equals(skuType)
                    && !BillingClient.SkuType.SUBS.equals(skuType)) {
                actionResult(FEE_RESULT_PARAM_ERROR, "Sku_Type value missing or error!");
                return;
            }
            this.skuType = skuType;
        } else {
            actionResult(FEE_RESULT_PARAM_ERROR, "skuType value missing!");
            return;
        }
        // Product_Id and Order_Id are required; both stay in fields that the billing callbacks
        // read later.
        if (hashtable.containsKey("Product_Id")) {
            productId = hashtable.get("Product_Id");
        } else {
            actionResult(FEE_RESULT_PARAM_ERROR, "Product_Id value missing!");
            return;
        }

        if (hashtable.containsKey("Order_Id")) {
            orderId = hashtable.get("Order_Id");
        } else {
            actionResult(FEE_RESULT_PARAM_ERROR, "Order_Id value missing!");
            return;
        }

        // Account and role ids are optional. When their keys are absent, the values from an
        // earlier call stay in the fields and are still attached to this purchase.
        if (hashtable.containsKey("Account_Id")) {
            accountId = hashtable.get("Account_Id");
        }

        if (hashtable.containsKey("Role_Id")) {
            profileId = hashtable.get("Role_Id");
        }

        purchase();
    }

    /**
     * Public entry for finishing a purchase. Its keys are purchaseToken and skuType, unlike the
     * Sku_Type key of feeForProduct, and a blank value for either gives code 11.
     */
    public void consume(Hashtable<String, String> hashtable) {
        String token = "";
        String skuType = "";
        if (hashtable.containsKey("purchaseToken")) {
            token = hashtable.get("purchaseToken");
        } else {
            actionResult(FEE_RESULT_PARAM_ERROR, "purchaseToken value missing!");
            return;
        }
        if (hashtable.containsKey("skuType")) {
            skuType = hashtable.get("skuType");
        } else {
            actionResult(FEE_RESULT_PARAM_ERROR, "skuType value missing!");
            return;
        }

        if (!stringIsEmpty(token) && !stringIsEmpty(skuType)) {
            consume(token, skuType);
        } else {
            actionResult(FEE_RESULT_PARAM_ERROR, "purchaseToken or skuType value not empty!");
        }
    }

    @Override
    public Hashtable<String, String> getFeeStateInfo() {
        return feeStateInfo;
    }

    /**
     * Treats null and whitespace-only text alike, so "  " counts as empty.
     */
    private boolean stringIsEmpty(String str) {
        if (str == null)
            return true;
        return "".equals(str.trim());
    }

    /**
     * Purchase updates, pending ones included, are delivered to onPurchasesUpdated on this object.
     */
    private void initBillingClient() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this).enablePendingPurchases()
                .build();
    }

    private void startConnection() {
        billingClient.startConnection(this);
    }

    /**
     * Queries details for the requested product type. The flow is launched only for an entry whose
     * SKU equals productId; a non-OK response or a null list ends silently without any result
     * code.
     */
    private void purchase() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(productId, "gas"))
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

            if (skuDetailsList == null) return;

            LogD(String.format("skuDetailsList count : %d ", skuDetailsList.size()));
            for (SkuDetails skuDetails : skuDetailsList) {
                if (productId.equals(skuDetails.getSku())) {
                    final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails);

                    if (!"".equals(accountId)) {
                        builder.setObfuscatedAccountId(accountId);
                    }

                    if (!"".equals(profileId)) {
                        builder.setObfuscatedProfileId(profileId);
                    }

                    // Kept so onPurchasesUpdated can read the price and SKU of the product being
                    // bought.
                    this.skuDetails = skuDetails;

                    billingClient.launchBillingFlow((Activity) context, builder.build());
                }
            }
        });
    }

    /**
     * Reports a purchase as code 0 with a JSON object holding the game's orderId, Play's
     * gpOrderId, productId and purchaseToken. If building the JSON throws, nothing is reported.
     */
    private void verifyPayment(String orderId, String gpOrderId, String productId,
            String purchaseToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            jsonObject.put("gpOrderId", gpOrderId);
            jsonObject.put("productId", productId);
            jsonObject.put("purchaseToken", purchaseToken);
            String retData = jsonObject.toString();

            actionResult(0, retData);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Settles purchases of both product types, once after setup succeeds and again when Play says
     * the item is already owned. Without a connected client it does nothing.
     */
    private void queryPurchases() {
        if (null != billingClient && billingClient.isReady()) {
            queryPurchases(BillingClient.SkuType.INAPP);
            queryPurchases(BillingClient.SkuType.SUBS);
        }
    }

    private void queryPurchases(String skuType) {
        if (BillingClient.SkuType.INAPP.equals(skuType) || BillingClient.SkuType.SUBS.equals(skuType)) {
            billingClient.queryPurchasesAsync(skuType, (result, purchases) -> {
                // Acknowledged purchases go to consume(). Unacknowledged ones are reported as code
                // 0 with an empty game order id and the first SKU of the purchase.
                for (Purchase purchase : purchases) {
                    if (purchase.isAcknowledged()) {
                        consume(purchase.getPurchaseToken(), skuType);
                    } else {
                        verifyPayment("", purchase.getOrderId(), purchase.getSkus().get(0), purchase.getPurchaseToken());
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the client is not connected or skuType is neither type. INAPP purchases
     * are consumed, which lets them be bought again, and report 9. SUBS purchases are acknowledged
     * and report 10. Failed calls report nothing.
     */
    private void consume(String purchaseToken, String skuType) {
        if (null == billingClient || !billingClient.isReady()) return;

        if (BillingClient.SkuType.INAPP.equals(skuType)) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
            billingClient.consumeAsync(params, (result, token) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    actionResult(FEE_RESULT_CONSUME_INAPP_SUCCESS, result.getDebugMessage());
                }
            });
        } else if (BillingClient.SkuType.SUBS.equals(skuType)) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            billingClient.acknowledgePurchase(params, result -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    actionResult(FEE_RESULT_CONSUME_SUBS_SUCCESS, result.getDebugMessage());
                }
            });
        }
    }

    /**
     * Ready needs both the flag set by a successful setup and a client that still reports a live
     * connection.
     */
    private boolean isReady() {
        return null != billingClient && billingClient.isReady() && isReady;
    }

    /**
     * Answers through the callback as code 12 with the text "true" or "false", not through a
     * return value.
     */
    public void isEnvReady() {
        LogD("isEnvReady() invoked!");
        actionResult(FEE_RESULT_ENV_READY, isReady() ? "true" : "false");
    }

    private void endConnection() {
        if (isReady()) {
            billingClient.endConnection();
        }
    }

    //////////////////////////////////// Delegate Function ////////////////////////////////

    @Override
    public boolean isFunctionSupported(String functionName) {
        LogD("isFunctionSupported(\"" + functionName + "\") invoked!");
        // 存在才返回true
        Method[] methods = getClass().getDeclaredMethods();
        // Matches by name only, against methods declared on the runtime class with private helpers
        // included, so any helper with that name counts as supported.
        for (Method method : methods) {
            if (method.getName().equals(functionName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return PLUGIN_ID;
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return SDK_VERSION;
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return PLUGIN_VERSION;
    }

    @Override
    public String getPluginName() {
        LogD("getPluginName() invoked!");
        return PLUGIN_NAME;
    }

    protected void LogD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    /**
     * Every outcome passes through here, so it is logged and sent to FeeWrapper with this plugin
     * as the source.
     */
    private void actionResult(int retCode, String msg) {
        LogD("actionResult(" + retCode + ", \"" + msg + "\")");
        FeeWrapper.onFeeResult(this, retCode, msg);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        // Ends the billing connection when the hosting activity is destroyed, but only if it is
        // ready.
        endConnection();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        LogD(String.format("onPurchasesUpdated(code: %d, msg: %s)", billingResult.getResponseCode(), billingResult.getDebugMessage()));

        int responseCode = billingResult.getResponseCode();
        // Each purchase is reported on its own, but feeStateInfo is rebuilt for every purchase, so
        // after the loop it describes only the last one. Amount and sku come from the skuDetails
        // saved by purchase(); orderId and productId come from the last feeForProduct call.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                String gpOrderId = purchase.getOrderId();
                String purchaseToken = purchase.getPurchaseToken();
                verifyPayment(orderId, gpOrderId, productId, purchaseToken);

                feeStateInfo = new Hashtable<>();
                feeStateInfo.put("amount", skuDetails.getPrice());
                feeStateInfo.put("orderId", orderId);
                feeStateInfo.put("gpOrderId", gpOrderId);
                feeStateInfo.put("productId", productId);
                feeStateInfo.put("sku", skuDetails.getSku());
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            actionResult(2, "fee cancel");
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Owning the item means an earlier purchase was not consumed, so querying purchases
            // settles it instead of reporting an error.
            queryPurchases();
        } else {
            // Other responses are shifted by 30000 to keep them apart from the plugin's own codes;
            // for example, a response code of 2 is reported as 30002.
            responseCode += 30000;
            actionResult(responseCode, billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        LogD(String.format("onBillingSetupFinished(code: %d, msg: %s)", billingResult.getResponseCode(), billingResult.getDebugMessage()));
        // A non-OK setup result reports nothing and leaves isReady false.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            isReady = true;
            queryPurchases();
            actionResult(5, "init success!");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        LogD("onBillingServiceDisconnected()");
        // The flag is cleared before reconnecting, so isEnvReady answers false until setup
        // succeeds again. The reconnect is skipped if the client already reports ready.
        isReady = false;
        actionResult(3, "service disconnected");
        if (null != billingClient && !billingClient.isReady()) {
            startConnection();
        }
    }
}
