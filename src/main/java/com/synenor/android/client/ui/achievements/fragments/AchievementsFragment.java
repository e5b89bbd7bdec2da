/*
 * Shows the achievement rows and the coin balance, and pays out a row's reward when it is
 * collected. onActivityCreated fills the adapter from AchievementHelper, shows the cached coin
 * count and observes the activity-scoped UserViewModel. Its coin-change signal animates the text
 * from the last shown value to the cached one. onCollectClicked, reached through the adapter
 * listener, advances that row's collect counter in the cache and rebuilds the row. It then adds
 * the reward to the cached abilities and coins, raises the signal, and sends the new totals to the
 * cloud when a user is logged in.
 */
package com.synenor.android.client.ui.achievements.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.synenor.android.R;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.achievements.adapters.AchievementsAdapter;
import com.synenor.android.client.ui.achievements.items.AchievementItem;
import com.synenor.android.client.utils.AchievementHelper;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.UserDetails;

import java.text.NumberFormat;

public class AchievementsFragment extends BaseFragment implements AchievementsAdapter.AchievementListener {

    private RecyclerView achievements;
    private AchievementsAdapter adapter;
    private TextView coins;
    private ImageButton back;

    private UserViewModel mViewModel;
    /**
     * Coin count last shown on screen: the start value of the next animation and the base that
     * onCollectClicked adds a reward to.
     */
    private int coinsValue;

    public static AchievementsFragment newInstance() {
        return new AchievementsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_achievements, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so every fragment of that activity shares one UserViewModel and
        // sees the same coin-change signal.
        mViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        achievements = findViewById(R.id.achievements_details);
        back = findViewById(R.id.back);
        coins = findViewById(R.id.coins);

        adapter = new AchievementsAdapter(getContext());
        adapter.setItems(AchievementHelper.getAchievementItems(getContext()));
        // Routes each row's collect click back to onCollectClicked.
        adapter.setListener(this);
        achievements.setAdapter(adapter);

        coinsValue = Facade.getInstance().cache().getCoins(getContext());
        // Formatted for the default locale, so 12500 shows as 12,500 under a US locale.
        coins.setText(NumberFormat.getInstance().format(coinsValue));

        // Bound to the view's lifecycle owner rather than the fragment's. Each signal re-reads the
        // cache instead of using the value it carries.
        mViewModel.getCoinsChanged().observe(getViewLifecycleOwner(), (changed) -> {
            int newCoins = Facade.getInstance().cache().getCoins(getContext());
            // Counts from the shown value to the cached one over one second, e.g. 1000 up to 1250.
            ValueAnimator animator = ValueAnimator.ofInt(coinsValue, newCoins);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    coins.setText(NumberFormat.getInstance().format(animatedValue));
                }
            });
            animator.start();
            // Set right after start rather than at the animation's end, so onCollectClicked and
            // the next signal build on the target value, not the number still on screen.
            coinsValue = newCoins;
        });

        back.setOnClickListener(v -> {
            getParentFragmentManager().popBackStack();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Taking the adapter off detaches the rows, which stops their endless animations.
        achievements.setAdapter(null);
    }

    /**
     * Position picks the achievement kind: 0 game clicks, 1 total clicks, 2 game speed, 3 sequence
     * combo, 4 game combo. A last collect of 2 is stored as 3, and the row is rebuilt at that
     * level.
     */
    @Override
    public void onCollectClicked(AchievementItem achievementItem, int position) {
        int lastCollect = achievementItem.getLastCollect() + 1;
        AchievementItem achievement = null;
        if (position == 0) {
            Facade.getInstance().cache().setAchievementGameClicksCollect(getContext(), lastCollect);
            achievement = AchievementHelper.getGameClicksAchievement(getContext(), achievementItem.getRawValue(), lastCollect);
        } else if (position == 1) {
            Facade.getInstance().cache().setAchievementTotalClicksCollect(getContext(), lastCollect);
            achievement = AchievementHelper.getTotalClicksAchievement(getContext(), achievementItem.getRawValue(), lastCollect);
        } else if (position == 2) {
            Facade.getInstance().cache().setAchievementGameSpeedCollect(getContext(), lastCollect);
            achievement = AchievementHelper.getGameSpeedAchievement(getContext(), achievementItem.getRawValue(), lastCollect);
        } else if (position == 3) {
            Facade.getInstance().cache().setAchievementSequenceComboCollect(getContext(), lastCollect);
            achievement = AchievementHelper.getSequenceComboAchievement(getContext(), achievementItem.getRawValue(), lastCollect);
        } else if (position == 4) {
            Facade.getInstance().cache().setAchievementGameComboCollect(getContext(), lastCollect);
            achievement = AchievementHelper.getGameComboAchievement(getContext(), achievementItem.getRawValue(), lastCollect);
        }
        // Stays null for a position outside 0 to 4, so no counter is stored and the row is left as
        // is, though the reward below is still paid.
        if (achievement != null) {
            adapter.updateItem(position, achievement);
            adapter.notifyItemChanged(position);
        }

        // The reward comes from the clicked item, not the rebuilt one. Each ability count is read
        // from the cache, raised by the reward and written back.
        int slowMotionAbilityCount = Facade.getInstance().cache().getSlowMotionAbilityCount(getContext());
        Facade.getInstance().cache().setSlowMotionAbilityCount(getContext(), slowMotionAbilityCount + achievementItem.getReward().getSlowMotion());
        int goldenSquareAbilityCount = Facade.getInstance().cache().getGoldenSquareAbilityCount(getContext());
        Facade.getInstance().cache().setGoldenSquareAbilityCount(getContext(), goldenSquareAbilityCount + achievementItem.getReward().getGoldenSquare());
        int extraTimeAbilityCount = Facade.getInstance().cache().getExtraTimeAbilityCount(getContext());
        Facade.getInstance().cache().setExtraTimeAbilityCount(getContext(), extraTimeAbilityCount + achievementItem.getReward().getExtraTime());
        // Coins are summed from coinsValue, not re-read: 1000 plus a 250 reward stores 1250. The
        // signal then makes the observer animate 1000 to 1250.
        Facade.getInstance().cache().setCoins(getContext(), (coinsValue + achievementItem.getReward().getCoins()));
        mViewModel.setCoinsChanged();

        // Totals are read back after all writes above, so the cloud copy includes this reward.
        if (AppLoginManager.isUserLoggedIn()) {
            UserDetails details = new UserDetails();
            details.setCoins(Facade.getInstance().cache().getCoins(getContext()));
            details.setSlowMotionCount(Facade.getInstance().cache().getSlowMotionAbilityCount(getContext()));
            details.setGoldenSquareCount(Facade.getInstance().cache().getGoldenSquareAbilityCount(getContext()));
            details.setExtraTimeCount(Facade.getInstance().cache().getExtraTimeAbilityCount(getContext()));
            Facade.getInstance().cloud().updateAbilities(getUserId(), details);
        }
    }

}
