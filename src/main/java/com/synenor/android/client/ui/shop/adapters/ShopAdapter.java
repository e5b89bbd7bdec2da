/*
 * Supplies the four shop tabs of a ViewPager2 as fragments, creating one on demand for each page
 * position. Positions 0 to 3 map to abilities, icons, characters and coins in that order.
 */
package com.synenor.android.client.ui.shop.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.synenor.android.client.ui.shop.fragments.AbilitiesFragment;
import com.synenor.android.client.ui.shop.fragments.CharactersFragment;
import com.synenor.android.client.ui.shop.fragments.CoinsFragment;
import com.synenor.android.client.ui.shop.fragments.IconsFragment;

public class ShopAdapter extends FragmentStateAdapter {
    public ShopAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return AbilitiesFragment.newInstance();
        } else if (position == 1) {
            return IconsFragment.newInstance();
        } else if (position == 2) {
            return CharactersFragment.newInstance();
        } else if (position == 3) {
            return CoinsFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
