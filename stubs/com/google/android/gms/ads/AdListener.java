// Stand-in for the play-services-ads AdListener (ads are not served here): callbacks of an ad load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
