// Stand-in for the Google Mobile Ads AdListener: ads are not rebuilt, so no event is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
