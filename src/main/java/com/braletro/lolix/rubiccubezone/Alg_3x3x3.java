/*
 * Shows a full-screen menu whose buttons each start one algorithm screen, F2L, OLL or PLL, as a
 * new activity on top of this one.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class Alg_3x3x3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alg3x3x3);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Each handler takes the tapped View, as a layout onClick handler must, ignores it and starts
     * its target with an explicit Intent.
     */
    public void openAlgF2l(View view) {
        Intent screenIntent = new Intent(this, Alg_F2L.class);
        startActivity(screenIntent);
    }

    public void openAlgOLL(View view) {
        Intent screenIntent = new Intent(this, Alg_OLL.class);
        startActivity(screenIntent);
    }

    public void openAlgPLL(View view) {
        Intent screenIntent = new Intent(this, Alg_PLL.class);
        startActivity(screenIntent);
    }
}
