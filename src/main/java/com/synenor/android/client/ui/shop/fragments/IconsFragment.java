/*
 * Shows the icon shop, where coins upgrade the icon set of each game-button type through levels up
 * to 3. Five rows are built from the cache: stars is always open, and each of the other four stays
 * an unknown row until the user's best click count reaches its resource threshold. Each open row
 * shows the price and drawables of its next level and is disabled when the cached balance is below
 * that price or the level is already 3. A purchase raises the level, stores it, deducts the price
 * and fires coinsChanged on the shared user view model. The observer of that signal re-reads the
 * balance and re-checks every row, and logged-in users get the balance and all five levels pushed
 * to the cloud.
 */
package com.synenor.android.client.ui.shop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.synenor.android.R;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.game.utils.GameButtonHelper;
import com.synenor.android.client.ui.game.utils.GameButtonType;
import com.synenor.android.client.ui.shop.adapters.IconsAdapter;
import com.synenor.android.client.ui.shop.items.IconItem;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.UserDetails;

import java.util.ArrayList;
import java.util.List;

public class IconsFragment extends BaseFragment implements IconsAdapter.OnBuyClickListener {

    private UserViewModel mViewModel;
    private RecyclerView icons;
    private IconsAdapter adapter;
    /**
     * Snapshot of the cached balance, read when the view is built, refreshed by the coinsChanged
     * observer and used by onClick to deduct prices.
     */
    private int coins;

    public IconsFragment() {}

    public static IconsFragment newInstance() {
        return new IconsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_icons, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        icons = findViewById(R.id.icons);

        coins = Facade.getInstance().cache().getCoins(getContext());
        // LiveData calls onChanged only once the view lifecycle is started, which is after the
        // adapter below has been assigned.
        mViewModel.getCoinsChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean coinsChanged) {
                coins = Facade.getInstance().cache().getCoins(getContext());
                for (int i = 0; i < adapter.getItemCount(); ++i) {
                    IconItem item = adapter.getItem(i);
                    // Level 3 is the top level, so a row at level 3 stays disabled whatever the
                    // balance.
                    item.setDisabled(coins < item.getPrice() || item.getLevel() == 3);
                }
                // Any row's disabled state may have changed, so the whole list is redrawn.
                adapter.notifyDataSetChanged();
            }
        });

        adapter = new IconsAdapter(getContext());
        adapter.setListener(this);
        icons.setItemAnimator(null);

        IconItem starsItem = new IconItem(GameButtonType.STARS);
        starsItem.setNameId(R.string.stars);
        starsItem.setLevel(Facade.getInstance().cache().getStarsIconLevel(getContext()));
        starsItem.setPrice(getPriceByLevel(starsItem.getLevel()));
        starsItem.setIcons(getIconsByType(starsItem.getType(), starsItem.getLevel()));
        // Stars has no unlock threshold, so its row is always built from its cached level.
        starsItem.setDisabled(coins < starsItem.getPrice() || starsItem.getLevel() == 3);
        adapter.addItem(starsItem);

        int userBestClicks = Facade.getInstance().cache().getUserBestClicks(getContext());

        IconItem fruitsItem = new IconItem(GameButtonType.FRUITS);
        int fruitsUnlockClicks = getInteger(R.integer.game_fruits_clicks);
        // A locked row only records its threshold; its level, price and icons are not set here.
        if (userBestClicks < fruitsUnlockClicks) {
            fruitsItem.setUnknown(true);
            fruitsItem.setUnknownClicks(fruitsUnlockClicks);
        } else {
            fruitsItem.setNameId(R.string.fruits);
            fruitsItem.setLevel(Facade.getInstance().cache().getFruitsIconLevel(getContext()));
            fruitsItem.setPrice(getPriceByLevel(fruitsItem.getLevel()));
            fruitsItem.setIcons(getIconsByType(fruitsItem.getType(), fruitsItem.getLevel()));
            fruitsItem.setDisabled(coins < fruitsItem.getPrice() || fruitsItem.getLevel() == 3);
        }
        adapter.addItem(fruitsItem);

        IconItem animalsItem = new IconItem(GameButtonType.ANIMALS);
        int animalsUnlockClicks = getInteger(R.integer.game_animals_clicks);
        if (userBestClicks < animalsUnlockClicks) {
            animalsItem.setUnknown(true);
            animalsItem.setUnknownClicks(animalsUnlockClicks);
        } else {
            animalsItem.setNameId(R.string.animals);
            animalsItem.setLevel(Facade.getInstance().cache().getAnimalsIconLevel(getContext()));
            animalsItem.setPrice(getPriceByLevel(animalsItem.getLevel()));
            animalsItem.setIcons(getIconsByType(animalsItem.getType(), animalsItem.getLevel()));
            animalsItem.setDisabled(coins < animalsItem.getPrice() || animalsItem.getLevel() == 3);
        }
        adapter.addItem(animalsItem);

        IconItem candiesItem = new IconItem(GameButtonType.CANDIES);
        int candiesUnlockClicks = getInteger(R.integer.game_candies_clicks);
        if (userBestClicks < candiesUnlockClicks) {
            candiesItem.setUnknown(true);
            candiesItem.setUnknownClicks(candiesUnlockClicks);
        } else {
            candiesItem.setNameId(R.string.candies);
            candiesItem.setLevel(Facade.getInstance().cache().getCandiesIconLevel(getContext()));
            candiesItem.setPrice(getPriceByLevel(candiesItem.getLevel()));
            candiesItem.setIcons(getIconsByType(candiesItem.getType(), candiesItem.getLevel()));
            candiesItem.setDisabled(coins < candiesItem.getPrice() || candiesItem.getLevel() == 3);
        }
        adapter.addItem(candiesItem);

        IconItem beachItem = new IconItem(GameButtonType.BEACH);
        int beachUnlockClicks = getInteger(R.integer.game_beach_clicks);
        if (userBestClicks < beachUnlockClicks) {
            beachItem.setUnknown(true);
            beachItem.setUnknownClicks(beachUnlockClicks);
        } else {
            beachItem.setNameId(R.string.beach);
            beachItem.setLevel(Facade.getInstance().cache().getBeachIconLevel(getContext()));
            beachItem.setPrice(getPriceByLevel(beachItem.getLevel()));
            beachItem.setIcons(getIconsByType(beachItem.getType(), beachItem.getLevel()));
            beachItem.setDisabled(coins < beachItem.getPrice() || beachItem.getLevel() == 3);
        }
        adapter.addItem(beachItem);

        icons.setAdapter(adapter);
    }

    @Override
    public void onClick(IconItem item) {
        // The level is raised before the deduction, but the price is replaced only afterwards, so
        // the amount taken is the price of the level just bought; for example, level 1 becomes 2,
        // the level-2 price is deducted, and then the row shows the level-3 price.
        item.addLevel();
        if (item.getType() == GameButtonType.STARS) {
            Facade.getInstance().cache().setStarsIconLevel(getContext(), item.getLevel());
        } else if (item.getType() == GameButtonType.FRUITS) {
            Facade.getInstance().cache().setFruitsIconLevel(getContext(), item.getLevel());
        } else if (item.getType() == GameButtonType.CANDIES) {
            Facade.getInstance().cache().setCandiesIconLevel(getContext(), item.getLevel());
        } else if (item.getType() == GameButtonType.ANIMALS) {
            Facade.getInstance().cache().setAnimalsIconLevel(getContext(), item.getLevel());
        } else if (item.getType() == GameButtonType.BEACH) {
            Facade.getInstance().cache().setBeachIconLevel(getContext(), item.getLevel());
        }
        // The deduction uses the coins field, so the balance snapshot must be current; the
        // coinsChanged observer keeps it in step after each change.
        Facade.getInstance().cache().setCoins(getContext(), coins - item.getPrice());

        item.setPrice(getPriceByLevel(item.getLevel()));
        item.setIcons(getIconsByType(item.getType(), item.getLevel()));
        // This signal runs the observer above, which re-reads the balance and updates each row's
        // disabled state.
        mViewModel.setCoinsChanged();

        if (AppLoginManager.isUserLoggedIn()) {
            // The cloud gets the balance and all five levels read from the cache, not only the
            // level of the row just bought.
            UserDetails details = new UserDetails();
            details.setCoins(Facade.getInstance().cache().getCoins(getContext()));
            details.setStarsLevel(Facade.getInstance().cache().getStarsIconLevel(getContext()));
            details.setFruitLevel(Facade.getInstance().cache().getFruitsIconLevel(getContext()));
            details.setCandiesLevel(Facade.getInstance().cache().getCandiesIconLevel(getContext()));
            details.setAnimalsLevel(Facade.getInstance().cache().getAnimalsIconLevel(getContext()));
            details.setBeachLevel(Facade.getInstance().cache().getBeachIconLevel(getContext()));
            Facade.getInstance().cloud().updateIcons(getUserId(), details);
        }
    }

    /**
     * The price is that of the next level: level 1 pays the level-2 price, level 2 pays the
     * level-3 price, and any other level, including 3, yields 0.
     */
    private int getPriceByLevel(int level) {
        if (level == 1) {
            return getInteger(R.integer.shop_icon_level_2_price);
        } else if (level == 2) {
            return getInteger(R.integer.shop_icon_level_3_price);
        }
        return 0;
    }

    private List<Integer> getIconsByType(GameButtonType type, int level) {
        List<Integer> ids = new ArrayList<>();
        // The drawables are those of the next level, capped at 3, so a row at level 3 shows its
        // own set; the red drawable comes first, followed by the ad drawables.
        ids.add(GameButtonHelper.getInstance().getRedDrawable(type,  level < 3 ? level + 1 : 3));
        ids.addAll(GameButtonHelper.getInstance().getAdDrawables(type,  level < 3 ? level + 1 : 3));
        return ids;
    }
}
