// Stand-in for the store behind the billing service: the catalogue of products, the purchases
// the user holds and the purchase flow in progress. The catalogue starts from
// stubs/com/android/billingclient/api/catalogue.json (relative to the working directory, the
// project root); the user owns nothing, and only the methods below, meant for tests, put
// purchases there.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalStore {

    /** Sku to price. */
    static final Map<String, String> catalogue = new LinkedHashMap<>();
    static final List<Purchase> purchases = new ArrayList<>();
    static PurchaseFlow pendingFlow;

    private static final String CATALOGUE_FILE = "stubs/com/android/billingclient/api/catalogue.json";

    static {
        clear();
    }

    static class PurchaseFlow {
        final String sku;
        final PurchasesUpdatedListener listener;

        PurchaseFlow(String sku, PurchasesUpdatedListener listener) {
            this.sku = sku;
            this.listener = listener;
        }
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
     * For tests: puts the catalogue back to the data file's, empties the purchases and forgets the
     * flow in progress.
     */
    public static void clear() {
        catalogue.clear();
        try {
            JSONObject products = new JSONObject(new String(Files.readAllBytes(Paths.get(CATALOGUE_FILE)), StandardCharsets.UTF_8));
            for (Iterator<String> skus = products.keys(); skus.hasNext(); ) {
                String sku = skus.next();
                catalogue.put(sku, products.getString(sku));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + CATALOGUE_FILE, e);
        }
        purchases.clear();
        pendingFlow = null;
    }
}
