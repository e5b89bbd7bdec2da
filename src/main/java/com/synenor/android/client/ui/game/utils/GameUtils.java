/*
 * Static game helpers: they turn click movement into a speed in inches per minute, choose a button
 * theme from the correct-click count, pick a text colour per theme, and play sound or vibration
 * when the cached settings allow it.
 */
package com.synenor.android.client.ui.game.utils;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;

import com.synenor.android.R;
import com.synenor.android.client.ui.game.items.ClickEvent;
import com.synenor.android.common.facade.Facade;

import java.util.List;

public class GameUtils {
    /**
     * Sums only clicks with nonzero distance, so zero-distance clicks add no time; for example,
     * two clicks of 320 px over 500 ms each give 640 px in 1000 ms.
     */
    public static int calculateSpeed(Context context, List<ClickEvent> clicks) {
        float distance = 0;
        int time = 0;
        for(ClickEvent event : clicks) {
            if (event.getDistance() != 0) {
                distance += event.getDistance();
                time += (int) event.getTime();
            }
        }

        return calculateSpeed(context, distance, time);
    }

    private static int calculateSpeed(Context context, float distancePixels, int timeMillis) {
        // Pixels per inch from the display's xdpi. At 160, 640 px is 4 inches, and 1000 ms is 1/60
        // minute, so the speed is 240.
        float inchMultiplier = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1, context.getResources().getDisplayMetrics());
        float distance = distancePixels / inchMultiplier;
        float timeMinutes = timeMillis / 60000F;
        int speed;
        // With no timed clicks, including an empty list, the speed is 1; otherwise the result is
        // floored at 1.
        if (timeMinutes == 0) {
            speed = 1;
        } else {
            speed = (int) Math.max(1, distance / timeMinutes);
        }

        return speed;
    }

    public static GameButtonType getGameButtonType(Context context, int correctButtonClicks) {
        // Thresholds are tested from beach down to fruits and the first one reached wins; a count
        // below the fruits threshold gives STARS.
        if (correctButtonClicks >= context.getResources().getInteger(R.integer.game_beach_clicks)) {
            return GameButtonType.BEACH;
        } else if (correctButtonClicks >= context.getResources().getInteger(R.integer.game_candies_clicks)) {
            return GameButtonType.CANDIES;
        } else if (correctButtonClicks >= context.getResources().getInteger(R.integer.game_animals_clicks)) {
            return GameButtonType.ANIMALS;
        } else if (correctButtonClicks >= context.getResources().getInteger(R.integer.game_fruits_clicks)) {
            return GameButtonType.FRUITS;
        } else {
            return GameButtonType.STARS;
        }
    }

    /**
     * White for STARS and black for the other four types; the final return is reached only for a
     * null type.
     */
    public static int getTextColorByType(GameButtonType type) {
        if (type == GameButtonType.STARS) {
            return Color.WHITE;
        } else if (type == GameButtonType.FRUITS || type == GameButtonType.CANDIES ||
                   type == GameButtonType.ANIMALS || type == GameButtonType.BEACH) {
            return Color.BLACK;
        }

        return  Color.WHITE;
    }

    /**
     * Plays only when the cached sound setting is on; each call creates its own player and
     * releases it on completion.
     */
    public static void makeSound(Context context, int soundId) {
        if (Facade.getInstance().cache().getSound(context)) {
            MediaPlayer player = MediaPlayer.create(context, soundId);
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        }
    }

    public static void makeVibrate(Context context, long duration) {
        makeVibrate(context, duration, false);
    }

    /**
     * force vibrates even when the cached setting is off. API 26 and later uses a one-shot effect
     * at default amplitude; older versions use the duration-only call.
     */
    public static void makeVibrate(Context context, long duration, boolean force) {
        if (Facade.getInstance().cache().getVibrate(context) || force) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(duration);
            }
        }
    }
}
