// Stand-in for the ad service's interstitial ad: a load always succeeds, and showing opens and
// then closes the ad. Callbacks arrive on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * An ad is shown once; it has to be loaded again for the next show.
     */
    public void show() {
        // The ad opens and closes here even when nothing was loaded; the service's ad is not shown
        // then.
        loaded = false;
        mainHandler.post(() -> {
            AdListener current = adListener;
            if (current != null) {
                current.onAdOpened();
                current.onAdClosed();
            }
        });
    }
}
