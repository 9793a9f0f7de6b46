package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Shown instead of the algorithms while the premium item is not owned; it describes what the item
 * holds and starts its purchase.
 */
public class Preview_IAP extends Activity {

    static final int RC_REQUEST = 10001;

    private IabHelper mHelper;

    /**
     * Only a successful purchase of the premium algorithms opens them; anything else is reported.
     */
    final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isSuccess() && purchase.getSku().equals(MainActivity.SKU_PREMIUM_ALGS)) {
                finish();
                startActivity(new Intent(getApplicationContext(), Algorithms.class));
            } else {
                Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_iap);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //set fullscreen

        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void buyPremium(View v) {
        mHelper.launchPurchaseFlow(this, MainActivity.SKU_PREMIUM_ALGS, RC_REQUEST, mPurchaseFinishedListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow's result goes to the helper, which reports it to the listener.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * MainActivity finished itself before opening this screen, so back starts it again.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }
}
