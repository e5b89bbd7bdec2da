/*
 * Turns the rewarded-video callbacks into two simpler ones: onAdLoadingFinished reports whether
 * loading succeeded, and onAdClosed reports whether a reward was granted before the ad closed.
 * Subclasses must implement onAdClosed; the load hook is optional.
 */
package com.synenor.android.client.ui.shop.listeners;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public abstract class FreeCoinsAdListener implements RewardedVideoAdListener {

    /**
     * Set only by onRewarded and never reset, so after one reward this instance reports true on
     * every later close.
     */
    private boolean rewarded = false;

    @Override
    public void onRewardedVideoAdLoaded() {
        onAdLoadingFinished(true);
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
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        onAdLoadingFinished(false);
    }


    //==============================================================================================
    // Empty Override
    //==============================================================================================
    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    public abstract void onAdClosed(boolean rewarded);

    /**
     * Its default body does nothing; override it to react to load success or failure.
     */
    public void onAdLoadingFinished(boolean loaded) {

    }
}
