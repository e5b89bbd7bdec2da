/*
 * Holds shop events as LiveData channels. One carries a listener for SKU-details requests, one the
 * details of a purchased SKU, and one an SKU id paired with a pending flag. Each setter uses
 * setValue, so it must run on the main thread, and observers see only the latest value. The
 * getters return the MutableLiveData objects, so holders can set values as well as observe them.
 */
package com.synenor.android.client.view_models;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.SkuDetails;
import com.synenor.android.client.ui.shop.listeners.SkuDetailsGetterListener;

public class BillingViewModel extends ViewModel {

    /**
     * The value is a listener object rather than data, so setting it hands a callback to whoever
     * observes this channel.
     */
    private MutableLiveData<SkuDetailsGetterListener> skuDetailsGetterNotified = new MutableLiveData<>();
    private MutableLiveData<SkuDetails> skuDetailsPurchased = new MutableLiveData<>();
    /**
     * The pair holds the SKU id first and its pending status second.
     */
    private MutableLiveData<Pair<String, Boolean>> skuPendingChanged = new MutableLiveData<>();

    public MutableLiveData<SkuDetailsGetterListener> getSkuDetailsGetterNotified() {
        return skuDetailsGetterNotified;
    }

    public void setSkuDetailsGetterNotified(SkuDetailsGetterListener skuDetailsGetterListener) {
        this.skuDetailsGetterNotified.setValue(skuDetailsGetterListener);
    }

    public MutableLiveData<SkuDetails> getSkuDetailsPurchased() {
        return skuDetailsPurchased;
    }

    public void setSkuDetailsPurchased(SkuDetails skuDetails) {
        this.skuDetailsPurchased.setValue(skuDetails);
    }

    public MutableLiveData<Pair<String, Boolean>> getSkuPendingChanged() {
        return skuPendingChanged;
    }

    public void setSkuPendingChanged(Pair<String, Boolean> skuPendingStatusPair) {
        this.skuPendingChanged.setValue(skuPendingStatusPair);
    }
}
