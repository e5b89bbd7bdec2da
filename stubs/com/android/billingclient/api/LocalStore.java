// Stand-in for the store behind the billing service: the catalogue of products, the purchases
// the user holds and the purchase flow in progress. Everything starts empty; only the methods
// below, meant for tests, put products or purchases there.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalStore {

    /** Sku to price. */
    static final Map<String, String> catalogue = new LinkedHashMap<>();
    static final List<Purchase> purchases = new ArrayList<>();
    static PurchaseFlow pendingFlow;

    static class PurchaseFlow {
        final String sku;
        final PurchasesUpdatedListener listener;

        PurchaseFlow(String sku, PurchasesUpdatedListener listener) {
            this.sku = sku;
            this.listener = listener;
        }
    }

    /**
     * For tests: puts a product in the catalogue.
     */
    public static void addProduct(String sku, String price) {
        catalogue.put(sku, price);
    }

    /**
     * For tests: gives the user a purchase of the sku in the given Purchase.PurchaseState.
     */
    public static void addPurchase(String sku, int purchaseState) {
        purchases.add(new Purchase(sku, purchaseState, UUID.randomUUID().toString()));
    }

    /**
     * For tests: the user pays for the purchase flow in progress. Its listener receives OK with the
     * new PURCHASED purchase on the main thread, and the flow will not be canceled any more.
     */
    public static void completePendingPurchase() {
        final PurchaseFlow flow = pendingFlow;
        pendingFlow = null;
        final Purchase purchase = new Purchase(flow.sku, Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString());
        purchases.add(purchase);
        BillingClient.mainHandler.post(() -> {
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            flow.listener.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.OK), list);
        });
    }

    /**
     * For tests: empties the catalogue and the purchases and forgets the flow in progress.
     */
    public static void clear() {
        catalogue.clear();
        purchases.clear();
        pendingFlow = null;
    }
}
