// Stand-in for Google Play Billing's Purchase: a paid purchase, owned until it is consumed.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String orderId;
    private final String productId;
    private final String purchaseToken;
    final String type;
    boolean acknowledged;

    Purchase(String orderId, String productId, String type, String purchaseToken) {
        this.orderId = orderId;
        this.productId = productId;
        this.type = type;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        // Always PURCHASED here; a real Purchase can also be pending or in an unspecified state.
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public List<String> getSkus() {
        return getProducts();
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        try {
            return "Purchase. Json: " + new JSONObject().put("orderId", orderId)
                    .put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
