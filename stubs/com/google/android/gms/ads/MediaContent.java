// Stand-in for AdMob's MediaContent (a native ad's main image or video), for running the app
// under Robolectric. Ads never fill here, so nothing supplies one.
package com.google.android.gms.ads;

/**
 * This declares no methods, while AdMob's MediaContent reports aspect ratio, duration and video
 * content.
 */
public interface MediaContent {
}
