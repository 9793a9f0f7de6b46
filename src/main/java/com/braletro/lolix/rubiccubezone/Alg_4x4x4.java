/*
 * Displays one fixed layout full-screen and keeps the display awake while it is open; it reads no
 * input and keeps no state.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class Alg_4x4x4 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alg_4x4x4);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
