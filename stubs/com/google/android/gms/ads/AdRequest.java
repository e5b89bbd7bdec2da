// Stand-in for the ad service's ad request (the stand-in needs no targeting).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
