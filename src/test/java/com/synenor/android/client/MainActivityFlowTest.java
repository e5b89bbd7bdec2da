/*
 * Each test starts from Tests.reset, builds MainActivity with start(), and then drives it either
 * by tapping real views or by posting straight to GameViewModel. Work hops between ExecutionTask's
 * single background thread and a main looper whose frames are paused, so every step is followed by
 * settle, idle or await before anything is checked. Outcomes are read from three places: the
 * shared cache, the game database through local-facade tasks run with run(), and Firestore
 * documents fetched with result().
 */
package com.synenor.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.LocalStore;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.models.SquareType;
import com.synenor.android.client.ui.game.components.GameButton;
import com.synenor.android.client.ui.game.fragments.GameFragment;
import com.synenor.android.client.ui.game.fragments.ResultFragment;
import com.synenor.android.client.ui.game.fragments.TutorialFragment;
import com.synenor.android.client.ui.home.components.MenuButton;
import com.synenor.android.client.ui.home.fragments.HomeFragment;
import com.synenor.android.client.ui.statistics.fragments.StatisticsFragment;
import com.synenor.android.client.view_models.GameViewModel;
import com.synenor.android.common.facade.CacheFacade;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTask;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.FinishType;
import com.synenor.android.server.database.entities.TotalDetails;
import com.synenor.android.server.firestore.entities.Score;
import com.synenor.android.server.firestore.entities.User;
import com.synenor.android.server.firestore.entities.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

/**
 * MainActivity as the hub: the screens it opens from GameViewModel's events, what it does with a
 * finished game (database, best scores, rank counters, achievements) and how it answers the coin
 * shop's billing queries and purchases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityFlowTest {

    /**
     * The application, shared with the activity, so cache and database calls here see the same
     * data it does.
     */
    private Context context;
    private CacheFacade cache;
    /**
     * Replaced on every start(), so viewModel has to be fetched again after each one.
     */
    private MainActivity activity;
    /**
     * The activity-scoped instance the fragments also use, so posting to it acts as the game
     * itself would.
     */
    private GameViewModel viewModel;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The game sounds play as on a device, also for a game the last test left loading, whose
        // start can come during the reset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Runs before the cache is fetched, and ends with a settle, so the database clear is done
        // before any test step.
        Tests.reset(context);
        // Facade is a singleton, so this is the same cache the activity writes to.
        cache = Facade.getInstance().cache();
        // Frames run only as the clock is moved, so the endless menu and coin animations leave
        // the looper idle between steps.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void playFromHomeRunsTheTutorialFirstAndTheGameAfterIt() {
        start();

        // After the reset the instructions flag is unset, so the red square leads to the tutorial.
        tap(menuSquare(SquareType.RED));
        assertTrue(shown() instanceof TutorialFragment);

        // The tutorial's skip takes taps after two seconds and starts the game.
        idle(2000);
        activity.findViewById(R.id.skip).performClick();
        idle(50);
        assertTrue(shown() instanceof GameFragment);
        // Waits until an enabled red square exists, which shows that the game is running.
        redSquare();

        viewModel.setHomeClicked();
        settle();
        // The second tap opens the game directly, so the tutorial is shown only once.
        tap(menuSquare(SquareType.RED));
        assertTrue(shown() instanceof GameFragment);
    }

    @Test
    public void aPlayedGameIsSavedShownCountedAndThenInStatistics() {
        // Marks the tutorial as seen, so the red square opens the game straight away.
        cache.setGameInstructionsDisplayed(context, true);
        start();
        List<GameResult> results = new ArrayList<>();
        // observeForever because the test has no lifecycle owner; every finished result is
        // collected.
        viewModel.getGameFinished().observeForever(results::add);

        // With no games saved yet, the chart square keeps home on screen and shows a toast
        // instead.
        tap(menuSquare(SquareType.CHART));
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(context.getString(R.string.chart_disabled_description), ShadowToast.getTextOfLatestToast());

        tap(menuSquare(SquareType.RED));
        // Five taps 600 ms apart, each waiting for an enabled red square.
        for (int i = 0; i < 5; i++) {
            tap(redSquare());
            idle(600);
        }
        // The turn runs out, then the extra-heart offer.
        await("finished game", () -> results.isEmpty() ? null : results);

        // Exactly one result means the game was reported once.
        assertEquals(1, results.size());
        int clicks = results.get(0).getClickCount();
        int speed = results.get(0).getSpeed();
        // One more than the five taps, just as game() makes redClicks-1 calls to get redClicks
        // clicks.
        assertEquals(6, clicks);
        assertTrue(speed > 0);
        await("result screen", () -> shown() instanceof ResultFragment ? shown() : null);

        // The local task's result is awaited on the main looper.
        TotalDetails saved = run(Facade.getInstance().local().getTotalDetails(context));
        assertEquals(1, saved.getGamesCount());
        assertEquals(clicks, saved.getBestClicks());
        assertEquals(speed, saved.getBestSpeed());

        // The first game sets the cached bests, the user document and a counter of 1 for each
        // value.
        assertEquals(clicks, cache.getUserBestClicks(context));
        assertEquals(speed, cache.getUserBestSpeed(context));
        User user = document("users", cache.getUserId(context)).toObject(User.class);
        assertEquals(clicks, user.getBestClicks());
        assertEquals(speed, user.getBestSpeed());
        assertEquals(1, count("clicks", clicks));
        assertEquals(1, count("speed", speed));

        // With a single game, the achievement total is just its clicks.
        assertEquals(clicks, cache.getAchievementTotalClicks(context));

        // Back on home with one game saved, the chart square now opens statistics.
        activity.findViewById(R.id.menu).performClick();
        settle();
        tap(menuSquare(SquareType.CHART));
        assertTrue(shown() instanceof StatisticsFragment);
    }

    @Test
    public void onlyABetterScoreMovesTheBestAndTheRankCounters() {
        start();
        // 50 clicks at speed 100, then 80 clicks at speed 90: clicks improve, speed does not.
        finish(game(50, 100, true));
        finish(game(80, 90, true));

        assertEquals(80, cache.getUserBestClicks(context));
        assertEquals(100, cache.getUserBestSpeed(context));
        User user = document("users", cache.getUserId(context)).toObject(User.class);
        assertEquals(80, user.getBestClicks());
        assertEquals(100, user.getBestSpeed());
        // The user moved from the 50-clicks counter to the 80 one; speed 90 is no best.
        assertEquals(0, count("clicks", 50));
        assertEquals(1, count("clicks", 80));
        assertEquals(1, count("speed", 100));
        assertFalse(document("speed", "90").exists());
        // Both games are kept and counted.
        assertEquals(2, run(Facade.getInstance().local().getTotalDetails(context)).getGamesCount());
        // 50 + 80 = 130; achievements add every game, not only the best ones.
        assertEquals(130, cache.getAchievementTotalClicks(context));
    }

    @Test
    public void anOfflineGameIsShownButNeitherSavedNorCounted() {
        start();
        // internetConnected is false.
        finish(game(50, 100, false));

        // The result screen is still shown for an offline game.
        assertTrue(shown() instanceof ResultFragment);
        assertEquals(0, run(Facade.getInstance().local().getTotalDetails(context)).getGamesCount());
        assertEquals(0, cache.getUserBestClicks(context));
        assertFalse(document("clicks", "50").exists());
        assertEquals(0, cache.getAchievementTotalClicks(context));
    }

    @Test
    public void aSignedInUsersGameBonusCoinsReachTheCloud() {
        // Signs in with a Facebook credential and waits for the sign-in to finish.
        result(FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token")));
        cache.setLoginCompleted(context, true);
        start();
        String id = cache.getUserId(context);
        // Writes an empty UserDetails so the user already has a details document before the game.
        WriteBatch batch = FirebaseFirestore.getInstance().batch();
        Facade.getInstance().cloud().setUserDetails(batch, id, new UserDetails());
        result(batch.commit());

        // GameFragment has put the end bonus of 5 coins (one for 10 clicks) in the cache.
        cache.setCoins(context, 1005);
        GameResult game = game(50, 100, true);
        game.setExtraCoins(5);
        finish(game);

        // The cloud gets the cached 1005, which already includes the bonus, not 1005 + 5 = 1010.
        assertEquals(1005, document("users_details", id).toObject(UserDetails.class).getCoins());
    }

    @Test
    public void coinsTabListsTheFreeCoinsStorePacksAndGiftAndTheAdGivesTheFreeCoins() {
        // 100 coins, so each grant can be read as a difference.
        cache.setCoins(context, 100);
        start();
        RecyclerView rows = openCoinsTab();

        // Five rows: free, bag, barrel, chest and gift.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.free), text(row(rows, 0), R.id.deal_name));
        assertEquals("+50", text(row(rows, 0), R.id.coins));
        assertEquals(context.getString(R.string.bag), text(row(rows, 1), R.id.deal_name));
        assertEquals("$0.99", text(row(rows, 1), R.id.deal_price));
        assertEquals("+1,000", text(row(rows, 1), R.id.coins));
        assertEquals(context.getString(R.string.barrel), text(row(rows, 2), R.id.deal_name));
        assertEquals(context.getString(R.string.chest), text(row(rows, 3), R.id.deal_name));
        assertEquals("+15,000", text(row(rows, 3), R.id.coins));
        assertEquals(context.getString(R.string.gift), text(row(rows, 4), R.id.deal_name));

        buy(row(rows, 0));

        // 100 + 50 from the free row, and its button is then disabled.
        assertEquals(150, cache.getCoins(context));
        assertFalse(buyEnabled(row(rows, 0)));
    }

    @Test
    public void aStorePackAddsItsCoinsOnceAndOnlyWhenPaid() {
        cache.setCoins(context, 100);
        start();
        RecyclerView rows = openCoinsTab();

        // The purchase sheet is left without paying.
        buy(row(rows, 1));
        // Waiting past BillingClient.CANCEL_DELAY_MS lets the sheet close unpaid.
        idle(BillingClient.CANCEL_DELAY_MS + 100);
        assertEquals(100, cache.getCoins(context));

        buy(row(rows, 2));
        LocalStore.completePendingPurchase();
        settle();
        // 100 + 5000 from the barrel once the pending purchase completes.
        assertEquals(5100, cache.getCoins(context));

        // A new start finds nothing more to hand out.
        start();
        assertEquals(5100, cache.getCoins(context));
    }

    @Test
    public void aPendingPurchaseShowsAsPendingAndAddsNothing() {
        // Added before start so the activity's purchase query finds it.
        LocalStore.addPurchase(context.getString(R.string.chest_sku), Purchase.PurchaseState.PENDING);
        cache.setCoins(context, 100);
        start();
        RecyclerView rows = openCoinsTab();

        // Row 3 is the chest: it shows the pending text and is disabled, while the other packs can
        // still be bought.
        assertEquals(context.getString(R.string.pending), text(row(rows, 3).findViewById(R.id.buy), R.id.btn_text));
        assertFalse(buyEnabled(row(rows, 3)));
        assertTrue(buyEnabled(row(rows, 1)));
        assertEquals(100, cache.getCoins(context));
    }

    private void start() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen is laid out, then its menu waits for the games' totals.
        settle();
        settle();
        // ViewModelProvider on the activity returns the same instance its fragments share.
        viewModel = new ViewModelProvider(activity).get(GameViewModel.class);
        assertTrue(shown() instanceof HomeFragment);
    }

    /** A finished online or offline game, as GameFragment hands it over. */
    private static GameResult game(int redClicks, int speed, boolean online) {
        GameResult result = new GameResult();
        // Starting from 1 gives redClicks-1 calls, which with the count init leaves yields
        // redClicks clicks (50 gives 49 calls).
        result.init();
        for (int i = 1; i < redClicks; i++) {
            result.addRedClick(500, 100f);
        }
        result.setSpeed(speed);
        // The current date keeps the game inside the date-based queries' ranges.
        result.setDate(new Date());
        result.setFinishType(FinishType.TIME_OVER);
        result.setInternetConnected(online);
        return result;
    }

    private void finish(GameResult result) {
        // The activity's observer saves the game, updates the bests and sends it on; settle lets
        // the background and cloud work finish.
        viewModel.setGameFinished(result);
        settle();
    }

    private RecyclerView openCoinsTab() {
        tap(menuSquare(SquareType.SHOP));
        // The pager shows its first page before the tab is changed.
        await("first shop page", () -> {
            RecyclerView abilities = activity.findViewById(R.id.abilities);
            return abilities == null ? null : abilities.getAdapter();
        });
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        // Waits until rows are bound, so that row() can find their holders.
        return await("coin rows", () -> {
            RecyclerView rows = activity.findViewById(R.id.details);
            return rows != null && rows.getAdapter() != null && rows.getChildCount() > 0 ? rows : null;
        });
    }

    private Fragment shown() {
        // The fragment currently in the activity's frame container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private MenuButton menuSquare(SquareType type) {
        // Awaited because the menu squares are added only once the games' totals have loaded.
        return await(type + " menu square", () -> {
            ViewGroup container = shown().getView().findViewById(R.id.container);
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof MenuButton && ((MenuButton) child).getType() == type) {
                    return (MenuButton) child;
                }
            }
            return null;
        });
    }

    private GameButton redSquare() {
        // The panel is null until the game layout exists; only an enabled red square counts.
        return await("red square", () -> {
            ViewGroup panel = activity.findViewById(R.id.game_panel);
            for (int i = 0; panel != null && i < panel.getChildCount(); i++) {
                View child = panel.getChildAt(i);
                if (child instanceof GameButton && ((GameButton) child).getType() == SquareType.RED
                        && child.isEnabled()) {
                    return (GameButton) child;
                }
            }
            return null;
        });
    }

    /** What the screen shows once its layout and loading are done. */
    private static <T> T await(String what, Supplier<T> find) {
        // Up to 60 rounds, each a settle plus 200 ms of looper time, so about 12 s of clock before
        // an AssertionError naming the awaited item.
        for (int i = 0; i < 60; i++) {
            T found = find.get();
            if (found != null) {
                return found;
            }
            settle();
            idle(200);
        }
        throw new AssertionError("no " + what);
    }

    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so this checks that the view
        // takes taps.
        assertTrue(view.performClick());
        settle();
    }

    private static View row(RecyclerView rows, int position) {
        // Works only for rows that are laid out; off-screen positions have no holder.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean buyEnabled(View row) {
        // The enabled state of a buy button lives on its inner image.
        return row.findViewById(R.id.buy).findViewById(R.id.btn_image).isEnabled();
    }

    private static void buy(View row) {
        // The click goes to the inner image, where the buy listener is set.
        row.findViewById(R.id.buy).findViewById(R.id.btn_image).performClick();
        settle();
    }

    private static DocumentSnapshot document(String collection, String id) {
        return result(FirebaseFirestore.getInstance().collection(collection).document(id).get());
    }

    /** The rank counter: how many users have this best value. */
    private static int count(String collection, int value) {
        DocumentSnapshot document = document(collection, String.valueOf(value));
        // Fails with the collection and value when no counter exists.
        assertTrue(collection + "/" + value, document.exists());
        return document.toObject(Score.class).getCount();
    }

    private static <T> T result(Task<T> task) {
        // The task completes through the looper, so it is settled before its status is read.
        settle();
        assertTrue(task.isSuccessful());
        return task.getResult();
    }

    private static <T> T run(ExecutionTask<T> task) {
        final List<T> out = new ArrayList<>();
        task.execute(new ExecutionTaskListener<T>() {
            @Override
            public void onSucceed(T result) {
                out.add(result);
            }

            @Override
            public void onFailed(Exception e) {
                // Thrown on the main looper during settle, which makes the test fail.
                throw new AssertionError(e);
            }
        });
        settle();
        // Exactly one result is expected.
        assertEquals(1, out.size());
        return out.get(0);
    }

    private static void settle() {
        Tests.settle();
        // The extra 50 ms lets short delayed posts run as well.
        idle(50);
    }

    private static void idle(long millis) {
        // Moves the looper clock forward; since frames are paused, this is also what runs them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
