// Stand-in for the ad service's interstitial listener: the callbacks the stand-in ad makes,
// empty by default.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
