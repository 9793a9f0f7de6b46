/*
 * Stand-in for the Google Mobile Ads interstitial (play-services-ads is not served here).
 * There is no ad network: loadAd loads nothing, isLoaded stays false and the listener hears of
 * no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
