/*
 * Mutable holder built with only its type, and filled in through setters. Its resource ids and
 * price stay 0 until they are set.
 */
package com.synenor.android.client.ui.shop.items;

/**
 * Row model for an ability in the shop: its resources, price, the owned count, whether buying is
 * disabled, and a one-shot flag that plays the count animation on the next bind.
 */
public class AbilityItem {

    /**
     * Nothing in this class maps a type to resources or a price; callers fill those in.
     */
    public enum AbilityType {
        SLOW_MOTION, GOLDEN_SQUARE, EXTRA_TIME
    }

    /**
     * There is no setter, so an item's type is fixed for its lifetime.
     */
    private AbilityType type;
    private int backgroundId;
    private int iconId;
    private int nameId;
    private int descriptionId;
    private int price;
    private int count;
    private boolean disabled;
    /**
     * Stays true until setCountAnimation(false) is called; nothing in this class clears it after
     * use.
     */
    private boolean countAnimation;

    public AbilityItem(AbilityType type) {
        this.type = type;
    }

    public AbilityType getType() {
        return type;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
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

    public int getDescriptionId() {
        return descriptionId;
    }

    public void setDescriptionId(int descriptionId) {
        this.descriptionId = descriptionId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Adds one with no upper limit, e.g. a count of 2 becomes 3; the price and disabled flag are
     * left unchanged.
     */
    public void addCount() {
        count++;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isCountAnimation() {
        return countAnimation;
    }

    public void setCountAnimation(boolean countAnimation) {
        this.countAnimation = countAnimation;
    }
}
