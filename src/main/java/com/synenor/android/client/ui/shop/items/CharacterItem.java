/*
 * Holds one character with three independent flags for bought, in use and buying disabled; both
 * constructors leave every flag false.
 */
package com.synenor.android.client.ui.shop.items;

import com.synenor.android.client.models.Character;

public class CharacterItem {

    private Character character;
    private boolean bought;
    private boolean used;
    private boolean buyDisabled;

    /**
     * Leaves the character null until setCharacter is called.
     */
    public CharacterItem() {

    }

    public CharacterItem(Character character) {
        this.character = character;
    }

    public boolean isBuyDisabled() {
        return buyDisabled;
    }

    public void setBuyDisabled(boolean buyDisabled) {
        this.buyDisabled = buyDisabled;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public Character getCharacter() {
        return character;
    }

    public void setCharacter(Character character) {
        this.character = character;
    }
}
