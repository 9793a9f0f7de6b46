/*
 * Stand-in for the Google Mobile Ads listener (play-services-ads is not served here).
 * There is no ad network: no ad ever loads, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
