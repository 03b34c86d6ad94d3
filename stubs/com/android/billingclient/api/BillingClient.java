// Stand-in for Google Play Billing's BillingClient, with the device's one store behind it. The store
// knows only the products that a test or run puts in its catalog, and leaves every purchase unpaid
// until a test or run sets it to pay. Listeners are called at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = ProductType.INAPP;
        public static final String SUBS = ProductType.SUBS;
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // The store of the device, shared by every client.
    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static boolean paying;
    private static int orders;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** Puts a product in the store's catalog; type is ProductType.INAPP or SUBS. */
    public static void addProduct(String productId, String type, String price) {
        catalog.put(productId, new ProductDetails(productId, type, price));
    }

    /** Whether the purchase screen pays; it does not until this is set. */
    public static void setPaying(boolean pays) {
        paying = pays;
    }

    /** Empties the catalog and forgets every purchase. */
    public static void clearStore() {
        catalog.clear();
        owned.clear();
        paying = false;
    }

    /** The billing service goes away: every connected client loses its connection. */
    public static void disconnectService() {
        List<BillingClient> clients = new ArrayList<>(connected);
        connected.clear();
        for (BillingClient client : clients) {
            client.ready = false;
            client.stateListener.onBillingServiceDisconnected();
        }
    }

    /**
     * The context is ignored in this stub, while the library's client works through the context it
     * is given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; in the library it allows purchases to arrive in the pending
         * state.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is accepted here, where the library's build() throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup here always succeeds and the client is ready before the listener runs; in the library
     * setup can finish with an error code such as BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        ready = true;
        connected.add(this);
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = find(product.productId, product.productType);
            if (details != null) found.add(details);
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            ProductDetails details = find(sku, params.type);
            if (details != null) found.add(new SkuDetails(details.getProductId(), details.price));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    private static ProductDetails find(String productId, String type) {
        ProductDetails details = catalog.get(productId);
        return details != null && details.type.equals(type) ? details : null;
    }

    /** Shows the purchase screen, whose outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = catalog.get(params.productId);
        if (ProductType.INAPP.equals(details.type) && ownedProduct(details.getProductId())) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(
                    BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
        } else if (!paying) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(
                    BillingResponseCode.USER_CANCELED, "User canceled."), null);
        } else {
            orders++;
            Purchase purchase = new Purchase("GPA.0000-" + orders, details.getProductId(),
                    details.type, UUID.randomUUID().toString());
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static boolean ownedProduct(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) return true;
        }
        return false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.type.equals(skuType)) found.add(purchase);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ownedByToken(params.purchaseToken);
        if (purchase != null) owned.remove(purchase);
        listener.onConsumeResponse(result(purchase), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ownedByToken(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        listener.onAcknowledgePurchaseResponse(result(purchase));
    }

    private static Purchase ownedByToken(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    private static BillingResult result(Purchase ownedPurchase) {
        return ownedPurchase != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }
}
