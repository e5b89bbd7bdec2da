/*
 * Robolectric tests that start MainActivity from the state Tests.reset leaves, with frames paused,
 * and drive it through its home squares, dialogs, back navigation and activity-scoped
 * GameViewModel. The tests check the screen, the local cache reached through Facade, and the
 * Firestore "users" documents. start() builds a fresh activity and lets 500 ms of frames and
 * queued work run. idle() alternates Tests.settle() with 50 ms looper steps, so background tasks
 * and frames both move on. tap() and back() add the waiting each screen change needs, and
 * cloudUser() reads a user document by settling its task before taking the result.
 */
package com.synenor.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.models.SquareType;
import com.synenor.android.client.ui.game.fragments.TutorialFragment;
import com.synenor.android.client.ui.game.utils.GameButtonType;
import com.synenor.android.client.ui.home.components.MenuButton;
import com.synenor.android.client.ui.home.dialogs.ChangeUserNameOrLoginDialog;
import com.synenor.android.client.ui.home.dialogs.HowToPlayDialog;
import com.synenor.android.client.ui.home.dialogs.SettingsDialog;
import com.synenor.android.client.ui.home.fragments.HomeFragment;
import com.synenor.android.client.ui.shop.fragments.ShopFragment;
import com.synenor.android.client.ui.top.fragments.LeaderboardsFragment;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The qualifiers fix the screen at 360 by 640 dp at xhdpi density, so layouts and square positions
 * do not depend on the runner's default device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private Context context;
    /**
     * Kept so tests can drive the lifecycle themselves, for example pause, stop and destroy;
     * start() replaces it on each call.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Always the activity of the latest start(); a second start() leaves the earlier activity
     * alive but unreferenced here.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so each test begins without a stored user id, the
        // first-launch case the first test depends on.
        Tests.reset(context);
        // Frames come only as the clock is advanced, so the endless animations of the home
        // screen and its background let idle() end.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void firstLaunchMakesAnonymousPlayerAndShowsHomeWithFirstRunDialog() {
        start();

        String id = Facade.getInstance().cache().getUserId(context);
        String name = Facade.getInstance().cache().getUserName(context);
        assertNotNull(id);
        // The generated name is the localized player string, an underscore and exactly five
        // digits, for example "<player>_04217".
        assertTrue(name, name.matches(context.getString(R.string.player) + "_\\d{5}"));
        // The Firestore copy under users/<id> already carries the same name, so the anonymous
        // player is written to the cloud during start().
        assertEquals(name, cloudUser(id).getName());

        assertTrue(frameFragment() instanceof HomeFragment);
        List<SquareType> types = new ArrayList<>();
        for (MenuButton button : menuButtons()) {
            types.add(button.getType());
        }
        // Children are read in container order, so this also fixes the layout order: red first,
        // then settings, chart, shop and top, five squares in all.
        assertEquals(Arrays.asList(SquareType.RED, SquareType.SETTINGS, SquareType.CHART, SquareType.SHOP, SquareType.TOP), types);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user).getVisibility());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeUserNameOrLoginDialog);
        assertTrue(dialog.isShowing());
        // The first-run dialog is prefilled with the generated name, so confirming it unchanged
        // keeps that name.
        assertEquals(name, ((EditText) dialog.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void nextLaunchKeepsThePlayerAndSkipsTheFirstRunDialog() {
        start();
        String id = Facade.getInstance().cache().getUserId(context);
        ShadowDialog.getLatestDialog().dismiss();

        // The second launch reuses the process's cache, because setUp runs only once per test.
        start();

        assertEquals(id, Facade.getInstance().cache().getUserId(context));
        assertEquals(5, menuButtons().size());
        // ShadowDialog still lists the dismissed first-run dialog, so a count of one means the
        // second launch showed no dialog of its own.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nameGivenInFirstRunDialogReachesCacheAndCloud() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.name)).setText("Ann");
        // performClick returns true only when a click listener is set, so this also checks that
        // the inner btn_image, not its wrapper, carries the listener.
        assertTrue(dialog.findViewById(R.id.enter).findViewById(R.id.btn_image).performClick());
        // 100 ms lets the rename reach the cache and Firestore and the dialog close before the
        // checks.
        idle(100);

        assertFalse(dialog.isShowing());
        assertEquals("Ann", Facade.getInstance().cache().getUserName(context));
        assertEquals("Ann", cloudUser(Facade.getInstance().cache().getUserId(context)).getName());
    }

    @Test
    public void loginInFirstRunDialogSignsInThroughFacebook() {
        start();
        String anonymousId = Facade.getInstance().cache().getUserId(context);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.findViewById(R.id.login).findViewById(R.id.button).performClick());
        // Sign-in, the profile read and the cloud write run as tasks, which the 500 ms of settling
        // steps let finish.
        idle(500);

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        String uid = FirebaseAuth.getInstance().getUid();
        // After login the cached id is the authenticated uid, and it differs from the anonymous id
        // generated at first launch.
        assertEquals(uid, Facade.getInstance().cache().getUserId(context));
        assertNotEquals(anonymousId, uid);
        assertEquals("Robin Local", Facade.getInstance().cache().getUserName(context));
        assertEquals("Robin Local", cloudUser(uid).getName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsTogglesSoundAndVibrationAndOpensTutorial() {
        start();
        // The starting values are read rather than assumed, so the test holds whatever the
        // defaults are.
        boolean sound = Facade.getInstance().cache().getSound(context);
        boolean vibrate = Facade.getInstance().cache().getVibrate(context);

        Dialog settings = tap(SquareType.SETTINGS);
        assertTrue(settings instanceof SettingsDialog);
        settings.findViewById(R.id.sound).performClick();
        settings.findViewById(R.id.vibrate).performClick();
        // Each tap flips its stored flag at once; no waiting is needed.
        assertEquals(!sound, Facade.getInstance().cache().getSound(context));
        assertEquals(!vibrate, Facade.getInstance().cache().getVibrate(context));

        settings.findViewById(R.id.help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HowToPlayDialog);
        // HowToPlayDialog opens over SettingsDialog; its tutorial button must close both dialogs
        // and place TutorialFragment in the frame.
        assertTrue(help.findViewById(R.id.tutorial).findViewById(R.id.btn_image).performClick());
        idle(200);

        assertFalse(settings.isShowing());
        assertFalse(help.isShowing());
        assertTrue(frameFragment() instanceof TutorialFragment);
    }

    @Test
    public void menuSquaresOpenTheirScreens() {
        start();

        assertTrue(tap(SquareType.SETTINGS) instanceof SettingsDialog);

        // No game is stored yet: the statistics stay closed and a message says why.
        tap(SquareType.CHART);
        assertEquals(context.getString(R.string.chart_disabled_description), ShadowToast.getTextOfLatestToast());
        // The chart tap shows only a toast, so the frame still holds home.
        assertTrue(frameFragment() instanceof HomeFragment);

        tap(SquareType.SHOP);
        assertTrue(frameFragment() instanceof ShopFragment);
        // Needed before the next tap, because tap() looks squares up in home's container, which is
        // gone while the shop shows.
        back();

        tap(SquareType.TOP);
        assertTrue(frameFragment() instanceof LeaderboardsFragment);
    }

    @Test
    public void iconSetInPlayChangesBackground() {
        start();
        // A ViewModelProvider on the activity returns the activity's own GameViewModel, so values
        // set here reach the activity's observers.
        GameViewModel viewModel = new ViewModelProvider(activity).get(GameViewModel.class);
        View appContent = activity.findViewById(R.id.app_content);

        // Each icon set maps to its own background: fruits to a solid color with leaf images,
        // beach to a PaintDrawable, stars to star images; 600 ms of frames let each change finish.
        viewModel.setBackgroundChanged(GameButtonType.FRUITS);
        idle(600);
        assertEquals(ContextCompat.getColor(context, R.color.color_app_background_fruits),
                ((ColorDrawable) appContent.getBackground()).getColor());
        assertBackgroundShows(R.drawable.ic_leaf);

        viewModel.setBackgroundChanged(GameButtonType.BEACH);
        idle(600);
        assertTrue(appContent.getBackground() instanceof PaintDrawable);

        viewModel.setBackgroundChanged(GameButtonType.STARS);
        idle(600);
        assertBackgroundShows(R.drawable.ic_star);
    }

    @Test
    public void destroyedActivityNoLongerObservesItsViewModels() {
        start();
        // the view models outlive the activity on a rotation
        GameViewModel viewModel = new ViewModelProvider(activity).get(GameViewModel.class);

        // After destroy, none of the activity's observers may remain on these LiveData objects;
        // otherwise a view model kept over a rotation would still call into the dead activity.
        controller.pause().stop().destroy();

        assertFalse(viewModel.getTopClicked().hasObservers());
        assertFalse(viewModel.getBackgroundChanged().hasObservers());
    }

    @Test
    public void leavingHomeByBackStopsTheSquareSwingTimer() throws Exception {
        start();
        HomeFragment home = (HomeFragment) frameFragment();
        // timer is private, so reflection reads it; the same Field object is reused after destroy
        // to compare instances.
        Field timer = HomeFragment.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Object swingTimer = timer.get(home);
        assertNotNull(swingTimer);

        activity.onBackPressed();
        controller.pause().stop().destroy();
        // 21 seconds is just over one 20-second round, so a timer restarted after leaving home
        // would have replaced the field by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));

        // no new 20-second round was started
        assertSame(swingTimer, timer.get(home));
    }

    private void start() {
        // setup() runs create, start, resume and makes the window visible; the 500 ms that follow
        // cover the first layout, after which the squares exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(500);
    }

    /**
     * Lets the queued work finish and the clock move on by the given time, frame by frame.
     */
    private static void idle(int millis) {
        // Example: idle(100) makes two 50 ms steps and three settle calls; idle(0) only settles
        // and leaves the clock where it is.
        for (int time = 0; time < millis; time += 50) {
            Tests.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Tests.settle();
    }

    private Fragment frameFragment() {
        // Null when no fragment is in the frame yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private List<MenuButton> menuButtons() {
        ViewGroup container = activity.findViewById(R.id.container);
        List<MenuButton> buttons = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // The cast requires every child of the container to be a MenuButton; before the first
            // layout the list is empty.
            buttons.add((MenuButton) container.getChildAt(i));
        }
        return buttons;
    }

    /**
     * Taps the home square of the given type; returns the dialog shown last.
     */
    private Dialog tap(SquareType type) {
        for (MenuButton button : menuButtons()) {
            if (button.getType() == type) {
                assertTrue(button.performClick());
                idle(200);
                // When the tap opens no dialog, as with chart or shop, this returns an older
                // dialog or null, so callers use it only for squares that open one.
                return ShadowDialog.getLatestDialog();
            }
        }
        // Reached when no square of that type is on screen, for example while another fragment
        // covers home.
        throw new AssertionError("no square " + type);
    }

    private void back() {
        activity.onBackPressed();
        idle(500);
        assertTrue(frameFragment() instanceof HomeFragment);
    }

    private void assertBackgroundShows(int drawableId) {
        ViewGroup background = activity.findViewById(R.id.background);
        assertTrue(background.getChildCount() > 0);
        // The expected bitmap comes from the resource itself; every background child must hold
        // that exact Bitmap object, compared by identity rather than by pixels.
        Bitmap expected = ((BitmapDrawable) ContextCompat.getDrawable(activity, drawableId)).getBitmap();
        for (int i = 0; i < background.getChildCount(); i++) {
            assertSame(expected, ((BitmapDrawable) ((ImageView) background.getChildAt(i)).getDrawable()).getBitmap());
        }
    }

    private static User cloudUser(String id) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("users").document(id).get();
        // getResult on an unfinished task throws, so settling first is required.
        Tests.settle();
        User user = task.getResult().toObject(User.class);
        assertNotNull(user);
        return user;
    }
}
