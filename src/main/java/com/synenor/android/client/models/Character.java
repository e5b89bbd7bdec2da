/*
 * Lists the alien characters that can be bought, each pairing a drawable resource with a price.
 * All twenty-one entries currently cost 1500. get turns a stored name back into an entry and falls
 * back to ALIEN_1 for any name that does not match.
 */
package com.synenor.android.client.models;

import com.synenor.android.R;

public enum Character {

    ALIEN_1 (R.drawable.ic_shop_alien_1, 1500),
    ALIEN_2 (R.drawable.ic_shop_alien_2, 1500),
    ALIEN_3 (R.drawable.ic_shop_alien_3, 1500),
    ALIEN_4 (R.drawable.ic_shop_alien_4, 1500),
    ALIEN_5 (R.drawable.ic_shop_alien_5, 1500),
    ALIEN_6 (R.drawable.ic_shop_alien_6, 1500),
    ALIEN_7 (R.drawable.ic_shop_alien_7, 1500),
    ALIEN_8 (R.drawable.ic_shop_alien_8, 1500),
    ALIEN_9 (R.drawable.ic_shop_alien_9, 1500),
    ALIEN_10 (R.drawable.ic_shop_alien_10, 1500),
    ALIEN_11 (R.drawable.ic_shop_alien_11, 1500),
    ALIEN_12 (R.drawable.ic_shop_alien_12, 1500),
    ALIEN_13 (R.drawable.ic_shop_alien_13, 1500),
    ALIEN_14 (R.drawable.ic_shop_alien_14, 1500),
    ALIEN_15 (R.drawable.ic_shop_alien_15, 1500),
    ALIEN_16 (R.drawable.ic_shop_alien_16, 1500),
    ALIEN_17 (R.drawable.ic_shop_alien_17, 1500),
    ALIEN_18 (R.drawable.ic_shop_alien_18, 1500),
    ALIEN_19 (R.drawable.ic_shop_alien_19, 1500),
    ALIEN_20 (R.drawable.ic_shop_alien_20, 1500),
    ALIEN_21 (R.drawable.ic_shop_alien_21, 1500);

    private int drawableId;
    private int price;

    Character(int drawableId, int price) {
        this.drawableId = drawableId;
        this.price = price;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getPrice() {
        return price;
    }

    /**
     * valueOf throws on a null or unknown name such as "ALIEN_22", and the catch maps every such
     * failure to ALIEN_1, so callers never receive null.
     */
    public static Character get(String character) {
        try {
            return valueOf(character);
        } catch (Exception ex) {
            return ALIEN_1;
        }
    }
}
