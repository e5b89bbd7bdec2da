// Stand-in for the billing service's consume listener.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ConsumeResponseListener {

    void onConsumeResponse(@NonNull BillingResult billingResult, @Nullable String purchaseToken);
}
