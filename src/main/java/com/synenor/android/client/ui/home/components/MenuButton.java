/*
 * A horizontal container that inflates the menu button layout into itself and lets the caller set
 * the icon and uniform padding of its star image. Only the constructor taking a SquareType stores
 * a type; a button inflated from XML keeps type null.
 */
package com.synenor.android.client.ui.home.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.synenor.android.R;
import com.synenor.android.client.models.SquareType;

public class MenuButton extends LinearLayout {

    private ImageView star;
    private SquareType type;

    public MenuButton(Context context, SquareType type) {
        super(context);
        this.type = type;
        init(context);
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Init the object - this method will be called from all constructors
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_menu_button, this);
        star = findViewById(R.id.star);
    }

    /**
     * The padding is read as an integer resource, not a dimension, so the same raw pixel value is
     * applied on all four sides of the star.
     */
    public void setAttributes(int drawableId, int paddingId) {
        int padding = getContext().getResources().getInteger(paddingId);

        star.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));
        star.setPadding(padding, padding, padding, padding);
    }

    public SquareType getType() {
        return type;
    }
}
