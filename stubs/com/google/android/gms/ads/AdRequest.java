/*
 * Stand-in for the Google Mobile Ads request (play-services-ads is not served here).
 * It carries nothing: there is no ad network to ask.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
