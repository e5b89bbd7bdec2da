/*
 * Shop page that lists three buyable abilities and records purchases in the local cache. Setup
 * reads the coin balance and each ability's owned count, builds one AbilityItem per type and
 * disables those the balance cannot cover. A buy click raises the item's count, stores it and the
 * reduced balance, then signals the activity-scoped UserViewModel. The coins-changed observer,
 * which CharactersFragment also triggers, re-reads the balance and re-evaluates every item. For a
 * logged-in user the new balance and all three counts are also sent to the cloud.
 */
package com.synenor.android.client.ui.shop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.synenor.android.R;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.shop.adapters.AbilitiesAdapter;
import com.synenor.android.client.ui.shop.items.AbilityItem;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.UserDetails;

public class AbilitiesFragment extends BaseFragment implements AbilitiesAdapter.OnBuyClickListener {

    /**
     * Obtained from the activity, so this instance is shared with other fragments of the same
     * activity.
     */
    private UserViewModel mViewModel;

    private RecyclerView abilities;
    private AbilitiesAdapter adapter;

    /**
     * Snapshot of the cached balance, taken at setup and on every coins-changed event; onClick
     * computes the new balance from it.
     */
    private int coins;

    public static AbilitiesFragment newInstance() {
        return new AbilitiesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_abilities, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        abilities = findViewById(R.id.abilities);

        coins = Facade.getInstance().cache().getCoins(getContext());

        adapter = new AbilitiesAdapter(getContext());

        AbilityItem slowMotionItem = new AbilityItem(AbilityItem.AbilityType.SLOW_MOTION);
        slowMotionItem.setBackgroundId(R.drawable.bg_ability_slow_motion);
        slowMotionItem.setIconId(R.drawable.ic_shop_slow_motion);
        slowMotionItem.setNameId(R.string.ability_slow_motion_name);
        slowMotionItem.setDescriptionId(R.string.ability_slow_motion_description);
        slowMotionItem.setPrice(getInteger(R.integer.shop_slow_motion_price));
        slowMotionItem.setCount(Facade.getInstance().cache().getSlowMotionAbilityCount(getContext()));
        // Disabled when the balance is below the price, e.g. 40 coins against a price of 50; an
        // equal balance leaves the item enabled.
        slowMotionItem.setDisabled(coins < slowMotionItem.getPrice());
        adapter.addItem(slowMotionItem);

        AbilityItem goldenSquareItem = new AbilityItem(AbilityItem.AbilityType.GOLDEN_SQUARE);
        goldenSquareItem.setBackgroundId(R.drawable.bg_ability_golden_square);
        goldenSquareItem.setIconId(R.drawable.ic_shop_golden_square);
        goldenSquareItem.setNameId(R.string.ability_golden_square_name);
        goldenSquareItem.setDescriptionId(R.string.ability_golden_square_description);
        goldenSquareItem.setPrice(getInteger(R.integer.shop_golden_square_price));
        goldenSquareItem.setCount(Facade.getInstance().cache().getGoldenSquareAbilityCount(getContext()));
        goldenSquareItem.setDisabled(coins < goldenSquareItem.getPrice());
        adapter.addItem(goldenSquareItem);

        AbilityItem extraTimeItem = new AbilityItem(AbilityItem.AbilityType.EXTRA_TIME);
        extraTimeItem.setBackgroundId(R.drawable.bg_ability_extra_time);
        extraTimeItem.setIconId(R.drawable.ic_shop_extra_time);
        extraTimeItem.setNameId(R.string.ability_extra_time_name);
        extraTimeItem.setDescriptionId(R.string.ability_extra_time_description);
        extraTimeItem.setPrice(getInteger(R.integer.shop_extra_time_price));
        extraTimeItem.setCount(Facade.getInstance().cache().getExtraTimeAbilityCount(getContext()));
        extraTimeItem.setDisabled(coins < extraTimeItem.getPrice());
        adapter.addItem(extraTimeItem);

        adapter.setListener(this);

        abilities.setAdapter(adapter);
        // With no item animator, notifyDataSetChanged redraws rows without RecyclerView's change
        // animations.
        abilities.setItemAnimator(null);

        // The Boolean payload is ignored: any emission re-reads the balance, and every item is
        // rechecked. For example, after the balance falls from 100 to 20, an item priced 30
        // becomes disabled.
        mViewModel.getCoinsChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean coinsChanged) {
                coins = Facade.getInstance().cache().getCoins(getContext());

                for (int i = 0; i < adapter.getItemCount(); i++) {
                    AbilityItem abilityItem = adapter.getItem(i);
                    abilityItem.setDisabled(coins < abilityItem.getPrice());
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Taking the adapter off detaches the rows, which stops their endless animations.
        abilities.setAdapter(null);
    }

    @Override
    public void onClick(AbilityItem abilityItem) {
        // The count is raised on the item itself, and that value is what gets written to the cache
        // entry for its type below.
        abilityItem.addCount();
        abilityItem.setCountAnimation(true);

        if (abilityItem.getType() == AbilityItem.AbilityType.SLOW_MOTION) {
            Facade.getInstance().cache().setSlowMotionAbilityCount(getContext(), abilityItem.getCount());
        } else if (abilityItem.getType() == AbilityItem.AbilityType.GOLDEN_SQUARE) {
            Facade.getInstance().cache().setGoldenSquareAbilityCount(getContext(), abilityItem.getCount());
        } else if (abilityItem.getType() == AbilityItem.AbilityType.EXTRA_TIME) {
            Facade.getInstance().cache().setExtraTimeAbilityCount(getContext(), abilityItem.getCount());
        }

        // The new balance comes from the snapshot field, e.g. 100 coins and a price of 30 store
        // 70.
        Facade.getInstance().cache().setCoins(getContext(), coins - abilityItem.getPrice());

        // Triggers the coins observer here, and in any other fragment observing the same view
        // model, so the snapshot and the disabled flags follow the stored 70.
        mViewModel.setCoinsChanged();

        if (AppLoginManager.isUserLoggedIn()) {
            // The cloud payload is read back from the cache, so it carries exactly the stored
            // balance and all three counts, not only the one that changed.
            UserDetails details = new UserDetails();
            details.setCoins(Facade.getInstance().cache().getCoins(getContext()));
            details.setSlowMotionCount(Facade.getInstance().cache().getSlowMotionAbilityCount(getContext()));
            details.setGoldenSquareCount(Facade.getInstance().cache().getGoldenSquareAbilityCount(getContext()));
            details.setExtraTimeCount(Facade.getInstance().cache().getExtraTimeAbilityCount(getContext()));
            Facade.getInstance().cloud().updateAbilities(getUserId(), details);
        }
    }
}
