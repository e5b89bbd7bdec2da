// Stand-in for the billing service's client, backed by LocalStore. The connection always
// succeeds; all listeners are answered on the main thread. A purchase flow is answered with
// USER_CANCELED after CANCEL_DELAY_MS unless a test completes it first
// (LocalStore.completePendingPurchase).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** How long the stand-in purchase sheet stays open before the user leaves it unpaid. */
    public static final long CANCEL_DELAY_MS = 1000;

    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the context, unlike the library, whose client needs it to reach the Google
     * Play billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; in the library this call turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This stub ignores skuType and returns every held purchase of any type, unlike the library,
     * which returns only purchases of the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(LocalStore.purchases));
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        mainHandler.post(() -> {
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                if (LocalStore.catalogue.containsKey(sku)) {
                    details.add(new SkuDetails(sku, LocalStore.catalogue.get(sku)));
                }
            }
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final LocalStore.PurchaseFlow flow = new LocalStore.PurchaseFlow(params.getSkuDetails().getSku(), listener);
        LocalStore.pendingFlow = flow;
        mainHandler.postDelayed(() -> {
            if (LocalStore.pendingFlow == flow) {
                LocalStore.pendingFlow = null;
                flow.listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        }, CANCEL_DELAY_MS);
        return result(BillingResponseCode.OK);
    }

    /**
     * Only a PURCHASED purchase is owned and can be consumed; a PENDING one stays as it is and is
     * answered ITEM_NOT_OWNED.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        mainHandler.post(() -> {
            String token = params.getPurchaseToken();
            for (Purchase purchase : LocalStore.purchases) {
                if (purchase.getPurchaseToken().equals(token)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    LocalStore.purchases.remove(purchase);
                    responseListener.onConsumeResponse(result(BillingResponseCode.OK), token);
                    return;
                }
            }
            responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), token);
        });
    }
}
