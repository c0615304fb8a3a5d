// Stand-in for AdMob's AdRequest, for running the app under Robolectric. Ads never fill here,
// so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
