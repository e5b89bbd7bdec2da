/*
 * Shop tab that inflates a layout holding one image into itself; both constructors run init, so
 * the image view exists before setImage or setAsSelected is called.
 */
package com.synenor.android.client.ui.shop.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;

public class ShopTabView extends LinearLayout {

    private ImageView image;

    public ShopTabView(Context context) {
        this(context, null);
    }

    public ShopTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setImage(int drawableId) {
        image.setImageDrawable(ContextCompat.getDrawable(getContext(), drawableId));
    }

    /**
     * X and Y scale move in opposite directions through nine keyframes over 750 ms, so the image
     * squashes and stretches twice and ends at 1f on both axes.
     */
    public void setAsSelected() {
        AppAnimator.create()
                .addScaleX(image, 1f, 1.2f, 1f, 0.8f, 1f, 1.2f, 1f, 0.8f, 1f)
                .addScaleY(image, 1f, 0.8f, 1f, 1.2f, 1f, 0.8f, 1f, 1.2f, 1f)
                .withDuration(750)
                .withAccelerateDecelerateInterpolator()
                .start();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_shop_tab, this);

        image = findViewById(R.id.image);
    }
}
