/*
 * A compound view that inflates a progress bar and a heart image and tints the heart's two layers.
 * Calling start fills the bar in step with elapsed time over the given duration. It also holds a
 * finish type that callers set and read and that nothing here uses.
 */
package com.synenor.android.client.ui.game.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.synenor.android.R;
import com.synenor.android.server.database.entities.FinishType;

public class ProgressHeartGameButton extends LinearLayout {
    private ProgressBar progress;
    private ImageView image;
    private FinishType finishType;

    public ProgressHeartGameButton(Context context) {
        this(context, null);
    }

    public ProgressHeartGameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_progress_heart_game_button, this);
        progress = findViewById(R.id.progress);
        image = findViewById(R.id.image);

        // The heart drawable must be a LayerDrawable with at least two layers, or the cast or
        // getDrawable(1) fails. Layer 0 takes the heart_on colour and layer 1 white.
        LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_plus_heart_game_item);
        DrawableCompat.setTint(drawable.getDrawable(0), ContextCompat.getColor(getContext(), R.color.heart_on));
        DrawableCompat.setTint(drawable.getDrawable(1), Color.WHITE);
        image.setImageDrawable(drawable);
    }

    /**
     * The bar's maximum equals the duration, so progress is elapsed milliseconds. For example,
     * start(3000) after 1000 ms shows 1000 of 3000. Each call starts a new timer that ticks every
     * 10 ms.
     */
    public void start(final int millis) {
        progress.setMax(millis);
        new CountDownTimer(millis, 10) {
            public void onTick(long millisUntilFinished) {
                progress.setProgress((int) (millis - millisUntilFinished));
            }

            // The last tick can arrive before time runs out, so the bar is set full here to end
            // exactly at the maximum.
            public void onFinish() {
                progress.setProgress(millis);
            }
        }.start();
    }

    public FinishType getFinishType() {
        return finishType;
    }

    public void setFinishType(FinishType finishType) {
        this.finishType = finishType;
    }
}
