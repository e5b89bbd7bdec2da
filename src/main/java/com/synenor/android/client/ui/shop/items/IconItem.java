package com.synenor.android.client.ui.shop.items;

import com.synenor.android.client.ui.game.utils.GameButtonType;

import java.util.List;

/**
 * Row model for an icon set in the shop: its level (1 to 3), the price of the next level, the
 * drawable ids shown, and whether buying is disabled. A locked set is marked unknown and only
 * holds the clicks needed to unlock it; its level and price stay 0.
 */
public class IconItem {

    private GameButtonType type;
    private int nameId;
    /**
     * Runs 1 to 3 for a known set, and stays 0 while it is unknown.
     */
    private int level;
    private int price;
    /**
     * null until set.
     */
    private List<Integer> icons;
    private boolean disabled;
    private boolean unknown;
    /**
     * Used only while the set is unknown.
     */
    private int unknownClicks;

    public IconItem(GameButtonType type) {
        this.type = type;
    }

    public GameButtonType getType() {
        return type;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Adds one with no check against the top level of 3.
     */
    public void addLevel() {
        level++;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public List<Integer> getIcons() {
        return icons;
    }

    public void setIcons(List<Integer> icons) {
        this.icons = icons;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isUnknown() {
        return unknown;
    }

    public void setUnknown(boolean unknown) {
        this.unknown = unknown;
    }

    public int getUnknownClicks() {
        return unknownClicks;
    }

    public void setUnknownClicks(int unknownClicks) {
        this.unknownClicks = unknownClicks;
    }
}
