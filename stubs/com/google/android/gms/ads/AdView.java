// Stand-in for AdMob's banner AdView, for running the app under Robolectric: a plain empty
// FrameLayout that layouts can hold. It never fills, so loadAd leaves it empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This accepts a view with no ad size or unit id, while AdMob's loadAd requires both to be set
     * first.
     */
    public void loadAd(AdRequest adRequest) {
        // No fill: the banner stays empty.
    }
}
