/*
 * Shows the shop screen: a tab strip linked to a pager whose pages come from ShopAdapter, a title
 * that follows the selected tab, a coin balance and a back button. The views are looked up in
 * onActivityCreated, after onCreateView has inflated the layout. The three tab arrays are read by
 * tab position, so each needs an entry for every tab. The balance is read from the cache once at
 * start, then read again and animated each time the shared view model reports a coin change.
 */
package com.synenor.android.client.ui.shop.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.synenor.android.R;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.shop.adapters.ShopAdapter;
import com.synenor.android.client.ui.shop.components.ShopTabView;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;

import java.text.NumberFormat;

public class ShopFragment extends BaseFragment {

    private UserViewModel mViewModel;

    private TabLayout tabs;
    private ViewPager2 viewPager;
    private TextView title;
    private ImageButton back;
    private TextView coins;

    /**
     * Parallel arrays indexed by tab position: the title shown for the tab, its normal icon and
     * its selected icon.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.abilities, R.string.icons, R.string.characters, R.string.coins};
    private static final int[] TAB_ICONS = new int[]{R.drawable.ic_shop_tab_abilities, R.drawable.ic_shop_tab_icons, R.drawable.ic_shop_tab_characters, R.drawable.ic_shop_tab_coins};
    private static final int[] TAB_ICONS_SELECTED = new int[]{R.drawable.ic_shop_tab_abilities_selected, R.drawable.ic_shop_tab_icons_selected, R.drawable.ic_shop_tab_characters_selected, R.drawable.ic_shop_tab_coins_selected};

    /**
     * Last balance written to the label; it is the starting point of the next count animation.
     */
    private int coinsValue;

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to the host activity, so this fragment shares one instance with
        // anything else that asks the same activity for it.
        mViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        tabs = findViewById(R.id.tabs);
        coins = findViewById(R.id.coins);
        viewPager = findViewById(R.id.view_pager);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                title.setText(TAB_TITLES[tab.getPosition()]);

                // The custom view is set by the mediator's strategy below; the null check covers a
                // tab that has not been given one.
                ShopTabView tabView = (ShopTabView) tab.getCustomView();
                if(tabView != null) {
                    tabView.setAsSelected();
                    tabView.setImage(TAB_ICONS_SELECTED[tab.getPosition()]);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ShopTabView tabView = (ShopTabView) tab.getCustomView();
                if(tabView != null) {
                    tabView.setImage(TAB_ICONS[tab.getPosition()]);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.setAdapter(new ShopAdapter(this));
        // The mediator makes one tab per adapter page and gives each a ShopTabView with its
        // unselected icon; attach keeps tab selection and pager swipes in step.
        new TabLayoutMediator(tabs, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        ShopTabView shopTabView = new ShopTabView(getContext());
                        shopTabView.setImage(TAB_ICONS[position]);
                        tab.setCustomView(shopTabView);
                    }
                }
        ).attach();

        coinsValue = Facade.getInstance().cache().getCoins(getContext());
        coins.setText(NumberFormat.getInstance().format(coinsValue));
        // The posted value is ignored; the balance is always read again from the cache.
        mViewModel.getCoinsChanged().observe(getViewLifecycleOwner(), bought -> {
            int newCoins = Facade.getInstance().cache().getCoins(getContext());
            // For example, a change from 100 to 250 makes the label count up through the values in
            // between over 1000 ms, easing in and out.
            final ValueAnimator animator = ValueAnimator.ofInt(coinsValue, newCoins);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animValue = (Integer) animation.getAnimatedValue();
                    coins.setText(NumberFormat.getInstance().format(animValue));
                }
            });
            animator.start();

            // Stored right after start, so a second change that arrives mid-animation starts from
            // this target, not from the number on screen.
            coinsValue = newCoins;
        });

        // Going back pops this fragment off the parent manager's back stack.
        back.setOnClickListener(v -> getParentFragmentManager().popBackStack());
    }

}
