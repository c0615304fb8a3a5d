// Stand-in for AdMob's VideoOptions, for running the app under Robolectric. Ads never fill here,
// so the options are only carried along.
package com.google.android.gms.ads;

public final class VideoOptions {
    VideoOptions() {
    }

    public static final class Builder {
        public Builder() {
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
