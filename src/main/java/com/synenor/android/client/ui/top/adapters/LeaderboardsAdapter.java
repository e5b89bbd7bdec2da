/*
 * Supplies the two leaderboard pages of a ViewPager2: page 0 ranks by clicks and page 1 by speed.
 * facebookMode chooses friend-score fragments instead of top-score fragments for both pages.
 */
package com.synenor.android.client.ui.top.adapters;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.synenor.android.client.ui.top.fragments.FriendScoresFragment;
import com.synenor.android.client.ui.top.fragments.TopScoresFragment;
import com.synenor.android.client.ui.top.items.LeaderboardType;

public class LeaderboardsAdapter extends FragmentStateAdapter {
    private boolean facebookMode;

    public LeaderboardsAdapter(Fragment fragment) {
        super(fragment);
    }

    public boolean isFacebookMode() {
        return facebookMode;
    }

    /**
     * Read only in createFragment, so it applies to pages the adapter creates after this call; no
     * change is notified here.
     */
    public void setFacebookMode(boolean facebookMode) {
        this.facebookMode = facebookMode;
    }

    @Override
    public Fragment createFragment(int position) {
        LeaderboardType type;

        // Any position other than 0 gives SPEED; getItemCount keeps positions to 0 and 1.
        if (position == 0) {
            type = LeaderboardType.CLICKS;
        } else {
            type = LeaderboardType.SPEED;
        }

        if (facebookMode) {
            return FriendScoresFragment.newInstance(type);
        }

        return TopScoresFragment.newInstance(type);
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
