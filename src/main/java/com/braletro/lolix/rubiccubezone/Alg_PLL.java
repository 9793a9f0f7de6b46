/*
 * Displays one fixed algorithm layout full-screen and keeps the display awake while it is open, so
 * the screen does not sleep while it is read.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class Alg_PLL extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alg_pll);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
