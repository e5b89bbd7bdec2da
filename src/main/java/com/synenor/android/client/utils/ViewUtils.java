/*
 * Two helpers for game views. One places a view at a square's size and position through
 * RelativeLayout margins. The other styles a GameButton with a drawable, padding and a transparent
 * background, plus an optional animation.
 */
package com.synenor.android.client.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.synenor.android.client.models.Square;
import com.synenor.android.client.ui.game.components.GameButton;

public class ViewUtils {

    public static void setViewPosAndSize(View view, Square square) {
        int size = square.getSize();
        int left = square.getLeft();
        int top = square.getTop();
        
        // New params replace any the view had, so rules set earlier on it are dropped; the margins
        // only take effect when the parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    public static void setGameButtonAttributes(Context context, GameButton gameButton, int buttonResId, int paddingResId, Animation animation) {
        // Padding is read as a plain integer resource, not a dimension, and setPadding treats it
        // as raw pixels on all four sides.
        int padding = context.getResources().getInteger(paddingResId);
        gameButton.setImageDrawable(ContextCompat.getDrawable(context, buttonResId));
        gameButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        gameButton.setPadding(padding, padding, padding, padding);
        gameButton.setBackgroundColor(Color.TRANSPARENT);
        // A null animation leaves the button static.
        if (animation != null) {
            gameButton.startAnimation(animation);
        }
    }
}
