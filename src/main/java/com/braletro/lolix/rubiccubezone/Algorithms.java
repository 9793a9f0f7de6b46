/*
 * Acts as a full-screen hub that starts the notation screen, the 3x3x3 and 4x4x4 algorithm menus
 * and the training room, each through an explicit Intent from a tap handler.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class Algorithms extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_algorithms);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The View argument only matches the form a layout onClick handler needs; it is never read.
     */
    public void openCubeNotation(View view) {
        Intent screenIntent = new Intent(this, Notation.class);
        startActivity(screenIntent);
    }

    public void openAlg3x3x3(View view) {
        Intent screenIntent = new Intent(this, Alg_3x3x3.class);
        startActivity(screenIntent);
    }

    public void openAlg4x4x4(View view) {
        Intent screenIntent = new Intent(this, Alg_4x4x4.class);
        startActivity(screenIntent);
    }

    public void openTroom(View view) {
        Intent screenIntent = new Intent(this, TrainingRoom.class);
        startActivity(screenIntent);
    }

    /**
     * Back closes this screen and then starts MainActivity explicitly, instead of the default
     * return to whatever activity lay beneath.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

}
