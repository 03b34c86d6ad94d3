/*
 * Checks FeeGooglePlay through the messages it logs under FeeWrapper as plugin name, code and
 * message: creating a plugin connects billing, resends purchases still owned and reports init
 * success; feeForProduct checks its keys and buys; consume consumes or acknowledges by type;
 * isEnvReady follows the activity's life. Each plugin's first result is its init success, so the
 * checked indices start at 1.
 */
package com.cocos.sdkhub.framework.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.cocos.game.AppTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Hashtable;
import java.util.List;

public class FeeGooglePlayTest extends AppTestCase {
    private static final String INAPP = BillingClient.SkuType.INAPP;
    private static final String SUBS = BillingClient.SkuType.SUBS;

    @Before
    public void fillCatalog() {
        BillingClient.addProduct("coins", INAPP, "$0.99");
        BillingClient.addProduct("vip", SUBS, "$4.99");
    }

    @Test
    public void creatingSendsLeftoverPurchasesThenInitSuccessAndReconnects() throws Exception {
        BillingClient.setPaying(true);
        new FeeGooglePlay(activity).feeForProduct(order(INAPP, "coins", "order-1"));
        // Index 0 is this plugin's init success and index 1 the purchase; nothing consumes the
        // coins, so they stay owned.
        String token = new JSONObject(result(1)).getString("purchaseToken");

        // The second plugin finds the owned coins at connection and sends them with code 0, an
        // empty orderId and the same token, before its own init success at index 3.
        new FeeGooglePlay(activity);
        JSONObject leftover = new JSONObject(result(2));
        assertEquals("", leftover.getString("orderId"));
        assertEquals(token, leftover.getString("purchaseToken"));
        assertEquals("FeeGooglePlay 5 init success!", results().get(3));

        // Both plugins' clients are connected, so each reports code 3 and then reconnects with
        // code 5; containsAll ignores how their messages interleave.
        BillingClient.disconnectService();
        assertTrue(results().subList(4, 8).containsAll(
                List.of("FeeGooglePlay 3 service disconnected", "FeeGooglePlay 5 init success!")));
    }

    @Test
    public void feeForProductNeedsItsKeys() {
        FeeGooglePlay fee = new FeeGooglePlay(activity);
        Hashtable<String, String> order = new Hashtable<>();
        // The keys are checked in the order Sku_Type, Product_Id, Order_Id, each filled in turn to
        // reach the next message, all with code 11; a Sku_Type other than inapp or subs is an
        // error.
        fee.feeForProduct(order);
        order.put("Sku_Type", "other");
        fee.feeForProduct(order);
        order.put("Sku_Type", INAPP);
        fee.feeForProduct(order);
        order.put("Product_Id", "coins");
        fee.feeForProduct(order);
        assertEquals(List.of("FeeGooglePlay 11 skuType value missing!",
                "FeeGooglePlay 11 Sku_Type value missing or error!",
                "FeeGooglePlay 11 Product_Id value missing!",
                "FeeGooglePlay 11 Order_Id value missing!"), results().subList(1, 5));
    }

    @Test
    public void feeForProductIsCancelledUnpaidVerifiedPaidAndRequeriedOwned() throws Exception {
        FeeGooglePlay fee = new FeeGooglePlay(activity);
        fee.feeForProduct(order(INAPP, "coins", "order-1"));
        // The store pays nothing yet, so the purchase ends with code 2.
        assertEquals("FeeGooglePlay 2 fee cancel", results().get(1));

        BillingClient.setPaying(true);
        fee.feeForProduct(order(INAPP, "coins", "order-2"));
        JSONObject paid = new JSONObject(result(2));
        // orderId is the game's Order_Id; the store's own order id comes back as gpOrderId, which
        // getFeeStateInfo repeats, with the price as amount.
        assertEquals("order-2", paid.getString("orderId"));
        assertEquals("coins", paid.getString("productId"));
        Hashtable<String, String> state = fee.getFeeStateInfo();
        assertEquals("$0.99", state.get("amount"));
        assertEquals(paid.getString("gpOrderId"), state.get("gpOrderId"));
        assertEquals("coins", state.get("sku"));

        // The coins are still owned, so the store answers ITEM_ALREADY_OWNED and the plugin sends
        // the owned purchase instead: code 0, empty orderId, the earlier token.
        fee.feeForProduct(order(INAPP, "coins", "order-3"));
        JSONObject owned = new JSONObject(result(3));
        assertEquals("", owned.getString("orderId"));
        assertEquals(paid.getString("purchaseToken"), owned.getString("purchaseToken"));
    }

    @Test
    public void consumeConsumesInappAcknowledgesSubsAndNeedsBothValues() throws Exception {
        BillingClient.setPaying(true);
        FeeGooglePlay fee = new FeeGooglePlay(activity);
        fee.feeForProduct(order(INAPP, "coins", "order-1"));
        fee.feeForProduct(order(SUBS, "vip", "order-2"));
        fee.consume(consume(new JSONObject(result(1)).getString("purchaseToken"), INAPP));
        fee.consume(consume(new JSONObject(result(2)).getString("purchaseToken"), SUBS));
        // A blank token gets the combined message, while a missing key gets the purchaseToken
        // message.
        fee.consume(consume(" ", INAPP));
        fee.consume(new Hashtable<>());
        // Code 9 answers an in-app consumption and code 10 a subscription's acknowledgement, both
        // with an empty message.
        assertEquals(List.of("FeeGooglePlay 9 ", "FeeGooglePlay 10 ",
                "FeeGooglePlay 11 purchaseToken or skuType value not empty!",
                "FeeGooglePlay 11 purchaseToken value missing!"), results().subList(3, 7));

        // The consumed coins are no longer owned, so a new order goes through with its own
        // orderId.
        fee.feeForProduct(order(INAPP, "coins", "order-3"));
        assertEquals("order-3", new JSONObject(result(7)).getString("orderId"));
    }

    @Test
    public void envIsReadyUntilTheActivityIsDestroyed() {
        FeeGooglePlay fee = new FeeGooglePlay(activity);
        fee.isEnvReady();
        // Destroying runs AppActivity.onDestroy, after which isEnvReady reports false; stopApp
        // then skips its own destroy.
        controller.destroy();
        fee.isEnvReady();
        assertEquals(List.of("FeeGooglePlay 12 true", "FeeGooglePlay 12 false"), results().subList(1, 3));
        assertTrue(fee.isFunctionSupported("consume"));
        assertFalse(fee.isFunctionSupported("showToolBar"));
    }

    private static Hashtable<String, String> order(String skuType, String productId, String orderId) {
        Hashtable<String, String> order = new Hashtable<>();
        order.put("Sku_Type", skuType);
        order.put("Product_Id", productId);
        order.put("Order_Id", orderId);
        return order;
    }

    private static Hashtable<String, String> consume(String purchaseToken, String skuType) {
        Hashtable<String, String> values = new Hashtable<>();
        values.put("purchaseToken", purchaseToken);
        values.put("skuType", skuType);
        return values;
    }

    private static List<String> results() {
        return logged("FeeWrapper");
    }

    /** The message of the index-th result, which must have code 0. */
    private static String result(int index) {
        String result = results().get(index);
        assertTrue(result, result.startsWith("FeeGooglePlay 0 "));
        return result.substring("FeeGooglePlay 0 ".length());
    }
}
