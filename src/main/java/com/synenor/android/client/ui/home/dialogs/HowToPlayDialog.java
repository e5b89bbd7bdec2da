/*
 * Runs three short demo animations that show how to play and two ways a game ends, plus a tutorial
 * button and a close button. onCreate starts the three demos staggered in time, and tapping a
 * panel replays only that panel's demo with no delay. The tutorial button notifies the optional
 * listener and then dismisses; close only dismisses.
 */
package com.synenor.android.client.ui.home.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;

public class HowToPlayDialog extends Dialog implements View.OnClickListener {

    /**
     * Called once, just before dismissal, when the tutorial button is clicked.
     */
    public interface Listener {

        void onTutorialClicked();
    }

    private Listener listener;

    private ImageButton cancel;
    private AppButton tutorial;
    private LinearLayout gamePanel;
    private ImageView red;
    private ImageView hand;
    private LinearLayout gameOverByAdPanel;
    private ImageView ad;
    private ImageView handGameOver;
    private LinearLayout gameOverByTimePanel;
    private ImageView redGameOver;

    public HowToPlayDialog(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_how_to_play);
        cancel = findViewById(R.id.cancel);
        tutorial = findViewById(R.id.tutorial);
        gamePanel = findViewById(R.id.game_panel);
        red = findViewById(R.id.red);
        hand = findViewById(R.id.hand);
        gameOverByAdPanel = findViewById(R.id.game_over_by_ad_panel);
        ad = findViewById(R.id.ad);
        handGameOver = findViewById(R.id.hand_game_over);
        gameOverByTimePanel = findViewById(R.id.game_over_by_time_panel);
        redGameOver = findViewById(R.id.red_game_over);
        startGameAnimation();
        // The offsets stagger the demos. The game demo runs 0–2000 ms. The ad demo fades 3000–5000
        // ms, then blinks until 8000 ms. The time demo fades 7000–9000 ms, then blinks until 12000
        // ms.
        startGameOverByAdAnimation(3000);
        startGameOverByTimeAnimation(7000);
        cancel.setOnClickListener(this);
        tutorial.setOnClickListener(this);
        gamePanel.setOnClickListener(this);
        gameOverByAdPanel.setOnClickListener(this);
        gameOverByTimePanel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A panel tap restarts that panel's demo at once, because startAnimation replaces whatever
        // animation the view was running.
        if (v.getId() == R.id.game_panel) {
            startGameAnimation();
        } else if (v.getId() == R.id.game_over_by_ad_panel) {
            startGameOverByAdAnimation(0);
        } else if (v.getId() == R.id.game_over_by_time_panel) {
            startGameOverByTimeAnimation(0);
        } else if (v.getId() == R.id.tutorial) {
            if (listener != null) {
                listener.onTutorialClicked();
            }
            dismiss();
        } else if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    private void startGameAnimation() {
        // The red image fades to 30% opacity over 2 s. Meanwhile the hand, after a 1 s start
        // offset, moves up during the second half.
        AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
        alpha.setDuration(2000);
        red.startAnimation(alpha);

        // The deltas are absolute pixels, so the hand ends 150 px above its layout position. It
        // snaps back when the animation ends because no fill-after is set.
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -150);
        translate.setDuration(1000);
        translate.setStartOffset(1000);
        hand.startAnimation(translate);
    }

    /**
     * The offset delays both parts alike. The ad fades to 30% from offset to offset+2000 ms and
     * the hand moves from offset+1000 to offset+2000 ms. After that the ad blinks.
     */
    private void startGameOverByAdAnimation(int offset) {
        AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
        alpha.setDuration(2000);
        alpha.setStartOffset(offset);
        ad.startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Blink: each 500 ms pass runs between full and zero opacity, repeated 5 times in
                // reverse mode, giving six passes or 3000 ms.
                AlphaAnimation alpha = new AlphaAnimation(1, 0);
                alpha.setDuration(500);
                alpha.setInterpolator(new LinearInterpolator());
                alpha.setRepeatCount(5);
                alpha.setRepeatMode(Animation.REVERSE);
                ad.startAnimation(alpha);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -150);
        translate.setDuration(1000);
        translate.setStartOffset(offset + 1000);
        handGameOver.startAnimation(translate);
    }

    private void startGameOverByTimeAnimation(int offset) {
        // Follows the ad demo's pattern, except that the red image fades fully out and no hand
        // moves.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(2000);
        alpha.setStartOffset(offset);
        redGameOver.startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alpha = new AlphaAnimation(1, 0);
                alpha.setDuration(500);
                alpha.setInterpolator(new LinearInterpolator());
                alpha.setRepeatCount(5);
                alpha.setRepeatMode(Animation.REVERSE);
                redGameOver.startAnimation(alpha);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
