/*
 * Main menu screen of the app. On creation it shows the menu layout fullscreen with the screen
 * kept on. It starts loading an interstitial ad, which is shown as soon as it loads. It also
 * starts in-app billing setup, and a successful setup queries the inventory for the premium
 * algorithms product, storing ownership in hasPurchase. The public View handlers open the timer,
 * options and stats screens. openAlgorithms reads hasPurchase to pick between the algorithms
 * screen and the purchase preview, so a tap before the query answers goes to the preview.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Product ID both queried during setup and checked in the returned inventory.
     */
    static final String SKU_PREMIUM_ALGS = "premium_algs";

    /**
     * Starts false and is set only by a successful inventory query, so a failed setup or query
     * leaves the premium screen locked.
     */
    private boolean hasPurchase;

    // The helper object
    private IabHelper mHelper;

    //interstitial
    private InterstitialAd mInterstitialAd;

    /**
     * Called by IabHelper when the query started in onIabSetupFinished completes; on a failed
     * result the field keeps its previous value.
     */
    final IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isSuccess()) {
                hasPurchase = inventory.hasPurchase(SKU_PREMIUM_ALGS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //set fullscreen

        //interstitials
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // The listener is attached after loadAd, and onAdLoaded shows the ad immediately, so the
        // interstitial appears over the menu as soon as loading finishes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });


        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) throws IabHelper.IabAsyncInProgressException {
                if (result.isSuccess()) {
                    ArrayList<String> productIDs = new ArrayList<String>();
                    productIDs.add(SKU_PREMIUM_ALGS);
                    // Only the premium SKU is passed, which is the one SKU the listener later
                    // checks.
                    mHelper.queryInventoryAsync(true, productIDs, mReceivedInventoryListener);
                }
            }
        });

    }

    private void displayInterstitial() {
        // show() is attempted only for a loaded ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Each handler takes a single View and is public, the signature an android:onClick layout
     * attribute needs, so changing it would break such wiring.
     */
    public void openTimer_main(View v) {
        Intent screenIntent = new Intent(this, Timer_main.class);
        startActivity(screenIntent);
    }

    public void openOptions(View v) {
        Intent screenIntent = new Intent(this, Options.class);
        startActivity(screenIntent);
    }

    public void openStats(View v) {
        Intent screenIntent = new Intent(this, Stats.class);
        startActivity(screenIntent);
    }

    public void openAlgorithms(View v) {
        if (hasPurchase) {
            // Finishing before starting the next screen takes the menu off the back stack, so Back
            // from the algorithms or preview screen does not return here.
            finish();
            Intent screenIntent = new Intent(this, Algorithms.class);
            startActivity(screenIntent);
        }
        else
        {
            finish();
            Intent screenIntent = new Intent(this, Preview_IAP.class);
            startActivity(screenIntent);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
