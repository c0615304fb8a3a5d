// Stand-in for AdMob's AdListener, for running the app under Robolectric. Ads never fill here,
// so onAdFailedToLoad is the only callback the stand-ins make.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
