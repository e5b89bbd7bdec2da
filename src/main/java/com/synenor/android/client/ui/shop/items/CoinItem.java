/*
 * Mutable holder built with only its type, and filled in through setters. Its fields stay at Java
 * defaults until set: null strings and details, 0 ids and coins, and false flags.
 */
package com.synenor.android.client.ui.shop.items;

import com.android.billingclient.api.SkuDetails;

/**
 * Row model for a coin deal in the shop. The no-argument constructor makes a store pack (BILLING),
 * which holds its SkuDetails; FREE and GIFT rows have none. A price of null and coins of 0 hide
 * those fields.
 */
public class CoinItem {

    public enum CoinType {
        FREE, BILLING, GIFT
    }

    /**
     * There is no setter, so an item's type is fixed for its lifetime.
     */
    private CoinType type;
    private int iconId;
    private int nameId;
    private int coins;
    /**
     * Holds the price as display text, not as a number, so it is shown as given.
     */
    private String price;
    private String buyText;
    private boolean disabled;
    /**
     * pending, loading and disabled are independent flags; nothing here sets one from another.
     */
    private boolean pending;
    private boolean loading;
    /**
     * Null for a BILLING item until setDetails is called, so a store row read before that has no
     * SkuDetails.
     */
    private SkuDetails details;

    /**
     * Store packs use this constructor, which delegates so that type is set in one place only.
     */
    public CoinItem() {
        this(CoinType.BILLING);
    }

    public CoinItem(CoinType type) {
        this.type = type;
    }

    public CoinType getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBuyText() {
        return buyText;
    }

    public void setBuyText(String buyText) {
        this.buyText = buyText;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public SkuDetails getDetails() {
        return details;
    }

    public void setDetails(SkuDetails details) {
        this.details = details;
    }
}
