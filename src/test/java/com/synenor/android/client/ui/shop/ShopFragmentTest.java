/*
 * Robolectric tests of the shop screen and its gift dialog. They host ShopFragment in a bare
 * AppCompatActivity, set a coin balance and other values in the cache, pick a tab, press a row's
 * buy button, and then check both the cache and the row's texts and enabled state. Because the
 * Choreographer is paused, settle() moves the clock one 16 ms frame at a time. Each test must
 * first call openTab or openGiftDialog, since these create the shared activity. The gift tests
 * read the stored code back through the facade's cloud getGift.
 */
package com.synenor.android.client.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.ui.shop.dialogs.GiftDialog;
import com.synenor.android.client.ui.shop.fragments.ShopFragment;
import com.synenor.android.client.ui.shop.listeners.SkuDetailsGetterListener;
import com.synenor.android.client.view_models.BillingViewModel;
import com.synenor.android.common.facade.CacheFacade;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.Gift;
import com.synenor.android.server.firestore.listeners.GiftListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopFragmentTest {

    /**
     * The cache and the activity are shared by every helper. activity stays null until openTab or
     * openGiftDialog runs.
     */
    private Context context;
    private CacheFacade cache;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The reset comes before the cache is fetched, so every test begins from the state that
        // Tests.reset leaves.
        Tests.reset(context);
        cache = Facade.getInstance().cache();
        // frames come only as the clock is advanced, so the rows' endless animations let idle() end
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void buyingAnAbilityTakesItsPriceAndAddsOne() {
        // 400 coins minus the 300-coin price of the first ability leaves the 100 checked below.
        cache.setCoins(context, 400);
        RecyclerView abilities = openTab(0, R.id.abilities);
        assertEquals("Abilities", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("2", text(row(abilities, 0), R.id.ability_count));

        buy(row(abilities, 0));

        assertEquals(100, cache.getCoins(context));
        assertEquals(3, cache.getSlowMotionAbilityCount(context));
        assertEquals("3", text(row(abilities, 0), R.id.ability_count));
        // 100 coins reach none of the 300-coin prices any more
        for (int i = 0; i < 3; i++) {
            // Only the first three ability rows are checked, since the comment above gives each of
            // them a 300-coin price.
            assertFalse(buyEnabled(row(abilities, i)));
        }
        assertEquals("100", ((TextView) activity.findViewById(R.id.coins)).getText().toString());
    }

    @Test
    public void levellingAnIconThemeChargesTheNextLevelsPrice() {
        cache.setCoins(context, 2000);
        // 60 lies between the two unlock counts, so the fruits row is open and the animals row in
        // position 2 shows Locked.
        cache.setUserBestClicks(context, 60); // fruits unlock at 50, animals at 100
        cache.setFruitsIconLevel(context, 3);
        RecyclerView icons = openTab(1, R.id.icons);

        View stars = row(icons, 0);
        // Buying the stars level at 1,000 from 2000 leaves 1000 coins. The next level then costs
        // 3,000, which is more than that, so the button is disabled afterwards.
        assertEquals("1,000", text(stars, R.id.level_price));
        assertTrue(buyEnabled(stars));
        // the top level can't be bought whatever the balance
        assertEquals("Fruits", text(row(icons, 1), R.id.type_name));
        assertFalse(buyEnabled(row(icons, 1)));
        assertEquals("Locked", text(row(icons, 2), R.id.type_name));
        assertEquals("Unlocks at 100 clicks", text(row(icons, 2), R.id.level_price));
        assertFalse(buyEnabled(row(icons, 2)));

        buy(stars);

        assertEquals(1000, cache.getCoins(context));
        assertEquals(2, cache.getStarsIconLevel(context));
        // The row is looked up again so the checks read the row as the list holds it after the
        // purchase.
        stars = row(icons, 0);
        assertEquals("2/3", text(stars, R.id.level_progress_value));
        assertEquals("3,000", text(stars, R.id.level_price));
        assertFalse(buyEnabled(stars));
    }

    @Test
    public void buyingACharacterTakesItsPriceAndItCanThenBeUsed() {
        // 1600 minus 100 left over puts the second character's price at 1500. The remaining 100
        // coins can't buy the third character.
        cache.setCoins(context, 1600);
        RecyclerView characters = openTab(2, R.id.characters);
        assertEquals("Used", buyText(row(characters, 0)));
        assertFalse(buyEnabled(row(characters, 0)));
        assertEquals("Buy", buyText(row(characters, 1)));
        assertTrue(buyEnabled(row(characters, 1)));

        buy(row(characters, 1));

        assertEquals(100, cache.getCoins(context));
        assertEquals(Collections.singleton("ALIEN_2"), cache.getCharacters(context));
        assertEquals("Use", buyText(row(characters, 1)));
        assertTrue(buyEnabled(row(characters, 1)));
        assertEquals("Buy", buyText(row(characters, 2)));
        assertFalse(buyEnabled(row(characters, 2)));

        // The same button now reads Use, so this click makes the character active and takes no
        // coins.
        buy(row(characters, 1));

        assertEquals("ALIEN_2", cache.getActiveCharacter(context));
        assertEquals(100, cache.getCoins(context));
        assertEquals("Used", buyText(row(characters, 1)));
        assertFalse(buyEnabled(row(characters, 1)));
        assertEquals("Use", buyText(row(characters, 0)));
        assertTrue(buyEnabled(row(characters, 0)));
    }

    @Test
    public void closingTheShopStopsTheRowsAnimations() {
        RecyclerView abilities = openTab(0, R.id.abilities);
        View ability = row(abilities, 0);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        settle();
        View[] parts = {ability.findViewById(R.id.ability_coin_icon), ability.findViewById(R.id.shine),
                row(activity.findViewById(R.id.characters), 0).findViewById(R.id.coin_icon)};

        // Replacing the shop with an empty Fragment is what closes it.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, new Fragment())
                .commit();
        settle();
        // The pose is taken once after closing and must stay the same over 400 frames of 16 ms,
        // about 6.4 s.
        String still = Tests.pose(parts);
        for (int frame = 0; frame < 400; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            assertEquals(still, Tests.pose(parts));
        }
    }

    @Test
    public void aStoreAnswerAfterTheShopClosedIsDropped() {
        openTab(3, R.id.details);
        // The activity's view model keeps the coins tab's request, as MainActivity reads it.
        SkuDetailsGetterListener request = new ViewModelProvider(activity).get(BillingViewModel.class)
                .getSkuDetailsGetterNotified().getValue();
        // The request is taken before the shop closes, so it still points at the tab that is about
        // to go.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, new Fragment())
                .commit();
        settle();

        // The closed tab takes no answer: it has no view or context left to fill.
        request.onResponse(Collections.emptyList(), new HashMap<>());
        request.onFailed();
        settle();
    }

    @Test
    public void theGiftsCodeGivesItsCoinsAndIsReplaced() {
        List<Integer> coins = new ArrayList<>();
        // The list gathers every amount passed to onSuccess, so an empty list means no gift was
        // given.
        GiftDialog dialog = openGiftDialog(coins);

        enter(dialog, "GIFTCODE1");

        assertEquals(Collections.singletonList(100), coins);
        assertFalse(dialog.isShowing());
        String code = storedGiftCode();
        assertFalse(code.isEmpty());
        assertNotEquals("GIFTCODE1", code);
    }

    @Test
    public void aWrongOrEmptyGiftCodeIsRefused() {
        List<Integer> coins = new ArrayList<>();
        GiftDialog dialog = openGiftDialog(coins);

        // Both refusals leave the dialog open, the listener uncalled and the stored code
        // unchanged.
        enter(dialog, "");
        assertEquals("Please enter a gift code", text(dialog.getWindow().getDecorView(), R.id.error_message));

        enter(dialog, "GIFTCODE2");
        assertEquals("This gift code is not valid", text(dialog.getWindow().getDecorView(), R.id.error_message));

        assertTrue(coins.isEmpty());
        assertTrue(dialog.isShowing());
        // The stored code is still GIFTCODE1, so the code refused above was compared against this
        // one.
        assertEquals("GIFTCODE1", storedGiftCode());
    }

    /**
     * Opens the shop the way MainActivity does, in its frame, and selects the tab.
     */
    private RecyclerView openTab(int tab, int listId) {
        // A bare activity whose only content is a FrameLayout given the frame id, so
        // replace(R.id.frame, ...) finds its container.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.frame);
        activity.setContentView(frame);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, ShopFragment.newInstance())
                .commit();
        settle();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        settle();
        return activity.findViewById(listId);
    }

    private GiftDialog openGiftDialog(final List<Integer> coins) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GiftDialog dialog = new GiftDialog(activity);
        dialog.setListener(new GiftDialog.GiftDialogListener() {
            @Override
            public void onSuccess(int amount) {
                coins.add(amount);
            }
        });
        dialog.show();
        settle();
        return dialog;
    }

    private void enter(GiftDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.code)).setText(code);
        // The click goes to btn_image inside the enter view, the same part that buy() presses.
        dialog.findViewById(R.id.enter).findViewById(R.id.btn_image).performClick();
        settle();
    }

    private String storedGiftCode() {
        // A one-element array lets the anonymous listener write the code. It stays null if
        // onCancelled runs or no answer comes before settle ends.
        final String[] code = new String[1];
        Facade.getInstance().cloud().getGift(new GiftListener() {
            @Override
            public void onSucceed(Gift gift) {
                code[0] = gift.getCode();
            }

            @Override
            public void onCancelled() {
            }
        });
        settle();
        return code[0];
    }

    private static void settle() {
        // After Tests.settle come 100 frames of 16 ms, about 1.6 s of animation time.
        Tests.settle();
        // frame by frame, so animations and smooth scrolls run to their end
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out, so
        // reading itemView would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String buyText(View row) {
        // The label is read from btn_text inside the row's buy view.
        return text(row.findViewById(R.id.buy), R.id.btn_text);
    }

    private static boolean buyEnabled(View row) {
        // The enabled state is read from the same btn_image that buy() clicks.
        return row.findViewById(R.id.buy).findViewById(R.id.btn_image).isEnabled();
    }

    private static void buy(View row) {
        row.findViewById(R.id.buy).findViewById(R.id.btn_image).performClick();
        // The settle lets the purchase's updates reach the row before any checks are made.
        settle();
    }
}
