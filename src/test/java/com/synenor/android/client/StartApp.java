package com.synenor.android.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.ui.home.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command: `mvn -B test -Dtest=StartApp` launches the app in Robolectric, waits for the
 * home screen and saves a picture of it to target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Starts from the reset state, so the picture always shows a first launch.
     */
    @Test
    public void start() throws IOException {
        Tests.reset(RuntimeEnvironment.getApplication());
        // Frames come only as the clock is advanced, so the endless animations let idle() end.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Wait until home shows its menu squares (they are placed after the first layout).
        ViewGroup container = null;
        // At most 20 rounds of 100 ms, i.e. 2 s of clock. The loop stops as soon as the container
        // has children.
        for (int i = 0; i < 20 && (container == null || container.getChildCount() == 0); i++) {
            Tests.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            container = activity.findViewById(R.id.container);
        }
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue("home screen shows", home instanceof HomeFragment && container.getChildCount() > 0);
        // On a device the window is laid out again when the system bars hide (immersive mode),
        // which places the background stars added during the first layout; Robolectric's window
        // keeps its size, so ask for that layout here.
        activity.findViewById(R.id.background).requestLayout();
        // The squares' bounce and the stars' twinkle move as the screen is drawn, as on a device:
        // draw frame after frame, each at its own drawing time (which the window sets on a
        // device), until the 2 s bounce is over, and keep the last frame.
        View root = activity.getWindow().getDecorView();
        // The view's private attach info; on a device the window writes mDrawingTime before each
        // draw.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        // Sized to the laid-out decor view; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 12 frames of 250 ms move the clock 3 s, past the 2 s bounce.
        for (int frame = 0; frame < 12; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            // Clears to transparent, so nothing of the previous frame shows through.
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
        }
        File file = new File("target/screenshots/home.png");
        // The stream below cannot create a missing directory.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + file.getAbsolutePath());
    }
}
