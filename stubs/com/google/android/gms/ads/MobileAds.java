// Stand-in for the ad service's entry point: initialization completes at once (on the main
// thread) and there is one rewarded video ad for the whole app.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        mainHandler.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return rewardedVideoAd;
    }
}
