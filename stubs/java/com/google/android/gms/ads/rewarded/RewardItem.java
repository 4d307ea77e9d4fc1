// Stand-in for Google Mobile Ads that never fills an ad.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
