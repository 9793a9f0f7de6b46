/*
 * Shows the notation screen from its layout, fullscreen and with the screen kept on; it has no
 * other behaviour or state.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class Notation extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //set fullscreen

    }

}
