// Stand-in for the ad service's initialization status (nothing in it is read).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
