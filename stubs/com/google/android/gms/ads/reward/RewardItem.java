// Stand-in for the reward of a rewarded video ad (nothing in it is read).
package com.google.android.gms.ads.reward;

public class RewardItem {
}
