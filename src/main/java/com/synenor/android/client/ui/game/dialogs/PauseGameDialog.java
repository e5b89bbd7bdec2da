/*
 * A pause dialog that cannot be cancelled, with resume, restart, menu, sound and vibrate buttons.
 * Each click plays a wobble and calls the listener method for that button. Sound and vibrate flags
 * may be set before or after onCreate: the update methods skip while the buttons are null, and
 * onCreate applies the stored values once the views exist. Clicking sound or vibrate does not flip
 * a flag here, so the icons change only when setSound or setVibrate is called.
 */
package com.synenor.android.client.ui.game.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;

public class PauseGameDialog extends Dialog implements View.OnClickListener {
    private PauseGameListener listener;
    private ImageButton resume;
    private ImageButton restart;
    private ImageButton menu;
    private ImageButton sound;
    private ImageButton vibrate;

    /**
     * Kept apart from the buttons so values set before onCreate survive until the views are
     * created.
     */
    private boolean soundValue;
    private boolean vibrateValue;

    public PauseGameDialog(Context context) {
        super(context);
    }

    public void setListener(PauseGameListener listener) {
        this.listener = listener;
    }

    public void setSound(boolean sound) {
        soundValue = sound;
        updateSoundText();
    }
    public void setVibrate(boolean vibrate) {
        vibrateValue = vibrate;
        updateVibrateText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pause_game);
        // A transparent window background hides the default dialog frame, leaving only the
        // layout's own shape visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        resume = findViewById(R.id.resume);
        restart = findViewById(R.id.restart);
        menu = findViewById(R.id.menu);
        sound = findViewById(R.id.sound);
        vibrate = findViewById(R.id.vibrate);

        updateSoundText();
        updateVibrateText();

        resume.setOnClickListener(this);
        restart.setOnClickListener(this);
        menu.setOnClickListener(this);
        sound.setOnClickListener(this);
        vibrate.setOnClickListener(this);

        // Back presses and outside touches do not close the dialog, so leaving it goes through the
        // listener buttons.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // X and Y scale move in opposite directions through nine keyframes, squashing the button
        // twice in 500 ms. The wobble runs even when no listener is set.
        AppAnimator.create()
                .addScaleX(v, 1, 1.1f, 1, 0.9f, 1, 1.1f, 1, 0.9f, 1)
                .addScaleY(v, 1, 0.9f, 1, 1.1f, 1, 0.9f, 1, 1.1f, 1)
                .withDuration(500)
                .withAccelerateDecelerateInterpolator()
                .start();

        // The dialog is the single click listener for all five buttons, so the id picks the
        // callback. With no listener, clicks only animate.
        if (listener != null) {
            if (v.getId() == R.id.resume) {
                listener.onResumeClicked(this);
            } else if (v.getId() == R.id.restart) {
                listener.onRestartClicked(this);
            } else if (v.getId() == R.id.menu) {
                listener.onMenuClicked(this);
            } else if (v.getId() == R.id.sound) {
                listener.onSoundClicked(this);
            } else if (v.getId() == R.id.vibrate) {
                listener.onVibrateClicked(this);
            }
        }
    }

    private void updateSoundText() {
        // Null before onCreate, so an early setSound only stores the value.
        if (sound != null) {
            if (soundValue) {
                sound.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sound));
            } else {
                sound.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sound_off));
            }
        }
    }

    private void updateVibrateText() {
        // Same guard as the sound icon: before onCreate, only vibrateValue is kept.
        if (vibrate != null) {
            if (vibrateValue) {
                vibrate.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_vibrate));
            } else {
                vibrate.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_vibrate_off));
            }
        }
    }

    public interface PauseGameListener {
        void onResumeClicked(PauseGameDialog dialog);

        void onRestartClicked(PauseGameDialog dialog);

        void onMenuClicked(PauseGameDialog dialog);

        void onSoundClicked(PauseGameDialog dialog);

        void onVibrateClicked(PauseGameDialog dialog);
    }
}
