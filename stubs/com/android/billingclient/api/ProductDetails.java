// Stand-in for Google Play Billing's ProductDetails: a product of the store's catalog.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    private final String productId;
    final String type;
    final String price;

    /**
     * Built from fields here; the library's ProductDetails is parsed from JSON.
     */
    ProductDetails(String productId, String type, String price) {
        this.productId = productId;
        this.type = type;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        try {
            String json = new JSONObject().put("productId", productId).put("type", type)
                    .put("price", price).toString();
            return "ProductDetails{jsonString='" + json + "'}";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
