/*
 * Turns the rewarded-video ad callbacks into one abstract onAdClosed call. It remembers whether a
 * reward was granted while the ad was showing and passes that flag when the ad closes. Every other
 * callback does nothing.
 */
package com.synenor.android.client.ui.game.items;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public abstract class ExtraHeartAdListener implements RewardedVideoAdListener {
    /**
     * It starts false and only onRewarded sets it, so an ad closed without a reward reports false.
     */
    private boolean rewarded = false;

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        onAdClosed(rewarded);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    public abstract void onAdClosed(boolean rewarded);
}
