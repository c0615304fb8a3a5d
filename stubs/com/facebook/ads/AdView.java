// Stand-in for Facebook Audience Network's banner AdView, for running the app under Robolectric:
// a plain empty FrameLayout. It never fills, so loadAd leaves it empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void loadAd() {
        // No fill: the banner stays empty.
    }

    /**
     * This only clears child views, while the Audience Network view also releases its loaded ad
     * here.
     */
    public void destroy() {
        removeAllViews();
    }
}
