/*
 * Settings screen shown as a UFO that swoops in, then reveals a spotlight and a panel with sound
 * and vibrate toggles, share, help, version text and privacy and terms links. onCreate runs the
 * swoop, a fade-in and endless bobbing of the title and four buttons; dismiss stays inert until
 * the fade ends. dismiss plays the reverse sequence once and ends in dismissNow, which closes the
 * window directly and is also used when the help dialog's tutorial is picked. Tapping the UFO's
 * upper area cracks its cover in stages and finally reveals the character.
 */
package com.synenor.android.client.ui.home.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.synenor.android.BuildConfig;
import com.synenor.android.R;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.common.facade.Facade;

import java.util.ArrayList;
import java.util.List;

public class SettingsDialog extends Dialog implements View.OnClickListener {

    /**
     * Used to start the share chooser and link intents and to resolve link text colours.
     */
    private Activity activity;
    /**
     * Receives the tutorial click forwarded from the help dialog.
     */
    private HowToPlayDialog.Listener listener;

    private ImageView character;
    private ImageView spotlight;
    private ImageView cover;
    private ImageView ufo;
    private LinearLayout settingsPanel;
    private TextView title;
    private ImageButton sound;
    private ImageButton vibrate;
    private ImageButton share;
    private ImageButton help;
    private TextView version;
    private TextView privacy;
    private TextView terms;

    /**
     * Set only after the intro fade finishes; until then dismiss and UFO taps do nothing.
     */
    private boolean dismissEnabled;
    /**
     * Makes the outro run at most once, even if dismiss is called repeatedly.
     */
    private boolean dismissHappened;
    /**
     * Counts accepted UFO taps; the cover changes at 3, 6 and 9 and falls away at 12.
     */
    private int brokenClicks;
    /**
     * Kept so that onStop can reach and cancel the infinite bobbing animators.
     */
    private List<AppAnimator> buttonAnimators = new ArrayList<>();

    public SettingsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setListener(HowToPlayDialog.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        // Full width and content height with a transparent background, so the animated decor view
        // shows only the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        character = findViewById(R.id.character);
        cover = findViewById(R.id.ufo_cover);
        ufo = findViewById(R.id.ufo);
        spotlight = findViewById(R.id.ufo_spotlight);
        settingsPanel = findViewById(R.id.settings_panel);
        title = findViewById(R.id.title);
        sound = findViewById(R.id.sound);
        vibrate = findViewById(R.id.vibrate);
        share = findViewById(R.id.share);
        help = findViewById(R.id.help);
        version = findViewById(R.id.version);
        privacy = findViewById(R.id.privacy);
        terms = findViewById(R.id.terms);

        final View view = getWindow().getDecorView();
        // Intro over 1000 ms: the whole window scales from 0 to full size while passing through
        // rotations of 0, 25, -25 and 0 degrees and Y offsets of -200, 0, 200 and 0 px.
        AppAnimator.create()
                .addScale(view, 0.0f, 1.0f)
                .addRotation(view, 0.0f, 25.0f, -25.0f, 0.0f)
                .addTranslationY(view, -200.0f, 0.0f, 200.0f, 0.0f)
                .withAccelerateDecelerateInterpolator()
                .withDuration(1000)
                .addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The spotlight and panel are made visible and faded in over 500 ms only
                        // after the swoop ends.
                        spotlight.setVisibility(View.VISIBLE);
                        settingsPanel.setVisibility(View.VISIBLE);
                        AppAnimator.create()
                                .addAlpha(spotlight, 0.0f, 1.0f)
                                .addAlpha(settingsPanel, 0.0f, 1.0f)
                                .withLinearInterpolator()
                                .withDuration(500)
                                .addListener(new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        dismissEnabled = true;
                                    }
                                })
                                .start();
                    }
                })
                .start();


        // Shows the version label followed by a space and the build's version name.
        version.setText(String.format("%s %s", getContext().getString(R.string.version), BuildConfig.VERSION_NAME));
        // The cached active character value is mapped through Character.get to the drawable that
        // appears once the cover is broken.
        character.setImageDrawable(ContextCompat.getDrawable(
                getContext(),
                com.synenor.android.client.models.Character.get(Facade.getInstance().cache().getActiveCharacter(getContext())).getDrawableId()));
        updateSoundIcon(Facade.getInstance().cache().getSound(getContext()));
        updateVibrateIcon(Facade.getInstance().cache().getVibrate(getContext()));

        // Delays of 0, 100, 300, 500 and 700 ms put the bobbing title and buttons out of phase.
        startButtonAnimation(title, 0);
        startButtonAnimation(sound, 100);
        startButtonAnimation(vibrate, 300);
        startButtonAnimation(share, 500);
        startButtonAnimation(help, 700);

        sound.setOnClickListener(this);
        vibrate.setOnClickListener(this);
        share.setOnClickListener(this);
        help.setOnClickListener(this);
        privacy.setOnClickListener(this);
        terms.setOnClickListener(this);

        // Colours the privacy and terms text while pressed; returning false lets the click still
        // fire. A cancelled gesture ends like a lift.
        View.OnTouchListener listener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cast holds because this listener is attached only to the privacy and terms
                // text views.
                TextView textView = (TextView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textView.setTextColor(ContextCompat.getColor(
                            activity,
                            R.color.color_settings_bottom_text_active));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    textView.setTextColor(ContextCompat.getColor(
                            activity,
                            R.color.color_settings_bottom_text));
                }
                return false;
            }
        };
        privacy.setOnTouchListener(listener);
        terms.setOnTouchListener(listener);

        ufo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is consumed, and only a press after the intro can count.
                if (!dismissEnabled || event.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }
                // The touch position is taken as a fraction of the view. Only presses strictly
                // between 10% and 33% down and inside the left 80% count. For example, on a 300 px
                // tall view, y = 60 gives 0.2 and counts, while y = 30 gives 0.1 and is rejected.
                float relativeY = event.getY() / v.getHeight();
                float relativeX = event.getX() / v.getWidth();
                if (relativeY <= 0.10f || relativeY >= 0.33f || relativeX <= 0.0f || relativeX >= 0.8f) {
                    return true;
                }
                // Taps past 12 still count but match no stage and no longer shake the cover.
                brokenClicks++;
                if (brokenClicks == 3) {
                    cover.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ufo_cover_broken_level_1));
                } else if (brokenClicks == 6) {
                    cover.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ufo_cover_broken_level_2));
                } else if (brokenClicks == 9) {
                    cover.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ufo_cover_broken_level_3));
                } else if (brokenClicks == 12) {
                    // At 12 the cover fades out and, after 300 ms, the character is shown and
                    // slides 50 px up into place.
                    YoYo.with(Techniques.FadeOut)
                            .duration(500)
                            .playOn(cover);
                    AppAnimator.create()
                        .addTranslationY(character, 50f, 0f)
                        .withDuration(500)
                        .withStartDelay(300)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                character.setVisibility(View.VISIBLE);
                            }
                        })
                        .start();
                }
                // Below 12, each accepted tap shakes the cover for 200 ms.
                if (brokenClicks < 12) {
                    YoYo.with(Techniques.Shake)
                            .duration(200)
                            .playOn(cover);
                }
                return true;
            }
        });
    }

    /**
     * Endless 10 px bob that reverses each second; it is cancelled when the dialog stops.
     */
    private void startButtonAnimation(View view, int startDelay) {
        buttonAnimators.add(AppAnimator.create()
                .addTranslationY(view, 0.0f, 10.0f)
                .withDuration(1000)
                .withStartDelay(startDelay)
                .withAccelerateDecelerateInterpolator()
                .withRepeatInfinite()
                .withRepeatMode(ObjectAnimator.REVERSE)
                .start());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the bobbing animators are cancelled; the intro and outro animations are not tracked
        // here.
        for (AppAnimator animator : buttonAnimators) {
            animator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // The links open without the squash effect. Every other clicked view first gets a 500 ms
        // squash and stretch in which X and Y scale in opposite phase between 0.9 and 1.1.
        if (v.getId() == R.id.privacy) {
            openUrl(R.string.app_privacy_policy_url);
        } else if (v.getId() == R.id.terms) {
            openUrl(R.string.app_terms_and_conditions_url);
        } else {
            AppAnimator.create()
                    .addScaleX(v, 1.0f, 1.1f, 1.0f, 0.9f, 1.0f, 1.1f, 1.0f, 0.9f, 1.0f)
                    .addScaleY(v, 1.0f, 0.9f, 1.0f, 1.1f, 1.0f, 0.9f, 1.0f, 1.1f, 1.0f)
                    .withDuration(500)
                    .withAccelerateDecelerateInterpolator()
                    .start();
            if (v.getId() == R.id.sound) {
                onSoundClicked();
            } else if (v.getId() == R.id.vibrate) {
                onVibrateClicked();
            } else if (v.getId() == R.id.share) {
                onShareClicked();
            } else if (v.getId() == R.id.help) {
                onHelpClicked();
            }
        }
    }

    private void onSoundClicked() {
        // Inverts the cached flag and redraws the icon from the same inverted value rather than
        // reading the cache again.
        boolean sound = Facade.getInstance().cache().getSound(getContext());
        Facade.getInstance().cache().setSound(getContext(), !sound);
        updateSoundIcon(!sound);
    }

    private void onVibrateClicked() {
        boolean vibrate = Facade.getInstance().cache().getVibrate(getContext());
        Facade.getInstance().cache().setVibrate(getContext(), !vibrate);
        updateVibrateIcon(!vibrate);
    }

    private void onShareClicked() {
        // Shares the app name and a store link built from the application id.
        String text = String.format("%s\n\nhttp://play.google.com/store/apps/details?id=%s",
                getContext().getString(R.string.app_name), BuildConfig.APPLICATION_ID);
        // Opens the system share chooser from the activity with the plain-text message.
        ShareCompat.IntentBuilder
                .from(activity)
                .setType("text/plain")
                .setText(text)
                .startChooser();
    }

    private void onHelpClicked() {
        // The help dialog opens as a separate window on top. Picking its tutorial forwards the
        // click and closes this dialog at once through dismissNow, skipping the outro.
        HowToPlayDialog dialog = new HowToPlayDialog(getContext());
        dialog.setListener(new HowToPlayDialog.Listener() {

            @Override
            public void onTutorialClicked() {
                if (listener != null) {
                    listener.onTutorialClicked();
                }
                dismissNow();
            }
        });
        dialog.show();
    }

    private void openUrl(int urlId) {
        // Opens the link from the string resource with a view intent started from the activity.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlId)));
        activity.startActivity(browserIntent);
    }

    private void updateSoundIcon(boolean sound) {
        // Picks the on or off icon for the given flag; it is called at creation with the cached
        // value and after each toggle.
        if (sound) {
            this.sound.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sound));
        } else {
            this.sound.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_sound_off));
        }
    }

    private void updateVibrateIcon(boolean vibrate) {
        if (vibrate) {
            this.vibrate.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_vibrate));
        } else {
            this.vibrate.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_vibrate_off));
        }
    }

    /**
     * Closes the window at once, bypassing both the gating and the outro in dismiss.
     */
    public void dismissNow() {
       super.dismiss();
    }

    @Override
    public void dismiss() {
        // Before the intro fade ends, or once an outro has started, dismiss does nothing, so back
        // presses and outside taps are ignored then.
        if (dismissHappened || !dismissEnabled) {
            return;
        }
        dismissHappened = true;
        final View view = getWindow().getDecorView();
        // The outro mirrors the intro. Spotlight and panel fade over 500 ms, then the window
        // shrinks over 1000 ms with the reverse swing and ends 200 px above, and only then does
        // the real dismiss run.
        AppAnimator.create()
                .addAlpha(spotlight, 1.0f, 0.0f)
                .addAlpha(settingsPanel, 1.0f, 0.0f)
                .withLinearInterpolator()
                .withDuration(500)
                .addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AppAnimator.create()
                                .addScale(view, 1.0f, 0.0f)
                                .addRotation(view, 0.0f, -25.0f, 25.0f, 0.0f)
                                .addTranslationY(view, 0.0f, 200.0f, 0.0f, -200.0f)
                                .withAccelerateDecelerateInterpolator()
                                .withDuration(1000)
                                .addListener(new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        dismissNow();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }
}
