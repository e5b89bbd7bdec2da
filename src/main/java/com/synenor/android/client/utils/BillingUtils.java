/*
 * Maps a purchase SKU id to the coins it grants by comparing it with three SKU strings from the
 * app resources and reading the matching integer resource. Any other id returns 0. A null skuId
 * throws NullPointerException, because equals is called on it.
 */
package com.synenor.android.client.utils;

import android.content.Context;

import com.synenor.android.R;

public class BillingUtils {

    public static int getCoinsBySku(Context context, String skuId) {

        if (skuId.equals(context.getString(R.string.bag_sku))) {
            return context.getResources().getInteger(R.integer.shop_coins_bag_value);
        } else if (skuId.equals(context.getString(R.string.barrel_sku))) {
            return context.getResources().getInteger(R.integer.shop_coins_barrel_value);
        } else if (skuId.equals(context.getString(R.string.chest_sku))) {
            return context.getResources().getInteger(R.integer.shop_coins_chest_value);
        }

        return 0;
    }
}
