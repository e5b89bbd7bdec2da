// Stand-in for the ad service's rewarded video ad: a load always succeeds, and showing plays the
// video to its end, so the listener hears opened, started, completed, rewarded and closed in that
// order. Callbacks arrive on the main thread and go to the listener set when they arrive.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * An ad is shown once; it has to be loaded again for the next show.
     */
    public void show() {
        loaded = false;
        mainHandler.post(() -> {
            RewardedVideoAdListener current = listener;
            if (current != null) {
                current.onRewardedVideoAdOpened();
                current.onRewardedVideoStarted();
                current.onRewardedVideoCompleted();
                current.onRewarded(new RewardItem());
                current.onRewardedVideoAdClosed();
            }
        });
    }
}
