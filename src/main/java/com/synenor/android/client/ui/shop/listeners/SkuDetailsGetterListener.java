/*
 * Callback for a product-details request: onResponse delivers the details and a map of flags keyed
 * by string, while onFailed reports failure.
 */
package com.synenor.android.client.ui.shop.listeners;

import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.Map;

public interface SkuDetailsGetterListener {
    public void onResponse(List<SkuDetails> skuDetails, Map<String, Boolean> map);

    public void onFailed();
}
