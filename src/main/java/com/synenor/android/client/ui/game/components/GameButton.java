/*
 * An image view that carries a square type and a remove-on-click flag, both changeable after
 * construction. isSyneNor checks the current type, so it answers true only while that type is RED
 * or AD.
 */
package com.synenor.android.client.ui.game.components;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.synenor.android.client.models.SquareType;

public class GameButton extends AppCompatImageView {
    private SquareType type;
    /**
     * Starts true in the constructor and changes only through setRemoveOnClick.
     */
    private boolean removeOnClick;

    public GameButton(Context context, SquareType type) {
        super(context);
        this.type = type;
        this.removeOnClick = true;
    }

    public SquareType getType() {
        return type;
    }

    public void setType(SquareType type) {
        this.type = type;
    }

    public boolean isSyneNor() {
        return type == SquareType.RED || type == SquareType.AD;
    }

    public boolean isRemoveOnClick() {
        return removeOnClick;
    }

    public void setRemoveOnClick(boolean removeOnClick) {
        this.removeOnClick = removeOnClick;
    }
}
