/*
 * Activity for practising cube algorithms. The spinner lists 57 OLL cases followed by 21 PLL
 * cases, and choosing a position shows the solve and preparation strings at that same index in two
 * resource arrays. A stopwatch shares startTime, startFromValue and timerRunning between the touch
 * listener and a self-reposting runnable on the main thread. Lifting a finger from the timer area
 * starts the count, and the next press stops it.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class TrainingRoom extends Activity{

    private TextView timerCounter, algSolvTV, algPrepTV;
    private Handler customHandler = new Handler();
    private long startTime = 0L, startFromValue = 0L;

    private boolean timerRunning = false;

    private String[] alg_SOLV_Array, alg_PREP_Array;

    private ArrayList<SpinnerModel> spinnerItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);

        // Changes the layout according to the device's orientation
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_training_room);
        }else {
            setContentView(R.layout.activity_training_room_landscape);
        }

        // This line prevents the screen from going into lock-mode
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This line hides the bars from the screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both arrays are indexed by spinner position, so they need at least 78 entries in the
        // same OLL-then-PLL order that setListData builds.
        alg_SOLV_Array = getResources().getStringArray(R.array.alg_SOLV_Array);
        alg_PREP_Array = getResources().getStringArray(R.array.alg_PREP_Array);


        // Timer counter
        FrameLayout timerView = (FrameLayout) findViewById(R.id.timerView);
        timerCounter = (TextView) findViewById(R.id.timerCounter);

        // Solving algorithm
        algSolvTV = (TextView) findViewById(R.id.algSolvTV);
        // Preparation algorithm
        algPrepTV = (TextView) findViewById(R.id.algPrepTV);

        // alogorithms
        algSolvTV.setText(alg_SOLV_Array[0]);
        // The first entry is shown up front to match the spinner's default position 0.
        algPrepTV.setText(alg_PREP_Array[0]);

        // algorithms images spinner
        final Spinner algorithmSpinner = (Spinner)findViewById(R.id.spinner);

        // This has to run before the adapter is created, because the adapter is handed the
        // spinnerItems list this fills.
        setListData();

        Resources res =getResources();

        // Create custom adapter object
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter( this, R.layout.spinner_training_dropdown_item, spinnerItems,res);

        // Set adapter to spinner
        algorithmSpinner.setAdapter(adapter);

        // Registration of the selection listener is deferred to a later pass of the main looper
        // rather than done directly in onCreate.
        algorithmSpinner.post(new Runnable() {
            @Override
            public void run() {

                algorithmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        algSolvTV.setText(alg_SOLV_Array[position]);
                        algPrepTV.setText(alg_PREP_Array[position]);

                    }
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

            }
        });

        timerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event){
                // timerRunning only becomes true when the runnable first runs, so a press between
                // the release and that first run takes the idle branch.
                if (timerRunning){
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The stopping press returns false below, so the gesture is not consumed
                        // by this listener.
                        customHandler.removeCallbacks(updateTimerThread);

                        timerRunning = false;
                    }
                } else {

                    if (event.getAction() == MotionEvent.ACTION_DOWN){
                        // Each new run counts from zero; the runnable adds this offset to the
                        // elapsed time.
                        startFromValue = 0;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        timerCounter.setText("0:00.000");
                        startTime = SystemClock.uptimeMillis();
                        // A zero delay queues the first update on the main looper right after this
                        // touch event finishes.
                        customHandler.postDelayed(updateTimerThread, 0);
                    }

                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Reschedules itself with zero delay, so the display refreshes as often as the main looper
     * allows until removeCallbacks in the touch handler or in onDestroy stops it.
     */
    private Runnable updateTimerThread = new Runnable(){
        public void run(){
            // uptimeMillis is elapsed time since boot, excluding deep sleep. For example, a
            // startTime of 10000 and a current time of 12345 give 2345, shown as "0:02.345".
            long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            long updatedTime = startFromValue + timeInMilliseconds;

            timerCounter.setText(Tools.MsToSec(updatedTime));
            // The repost and the flag write both happen on the main thread, so the touch listener
            // never sees them half-done.
            customHandler.postDelayed(this, 0);

            timerRunning = true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending updates are removed so the runnable does not keep posting itself after the
        // activity is gone.
        customHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Plain holder for one spinner row: a display label, an image name and an OLL or PLL type.
     * Every field defaults to an empty string until its setter is called.
     */
    public class SpinnerModel {

        private String index ="";
        private String ImageName ="";
        private String algorithmType ="";

        /*********** Set Methods ******************/
        public void setIndex(String index){
            this.index = index;
        }

        public void setImageName(String Image){

            this.ImageName = Image;
        }

        public void setAlgorithmType(String algorithmType){
            this.algorithmType = algorithmType;
        }


		/*********** Get Methods ****************/

        public String getIndex(){
            return this.index;
        }

        public String getImageName(){
            return this.ImageName;
        }

        public String getAlgorithmType(){
            return this.algorithmType;
        }
    }

    private void setListData() {

        String[] pllIndexes = new String[]{"U", "U'", "A", "A'", "F", "E", "J", "J'", "H", "N", "N'", "R", "R'", "T", "Y", "V", "Z", "G", "G'",
                "G2", "G2'"};

        // i runs from 1 to 57, giving labels "1." to "57." and image names "oll1" to "oll57" at
        // spinner positions 0 to 56.
        for (int i = 1; i < 58; i++) {

            final SpinnerModel item = new SpinnerModel();

            /******* Firstly take data in model object ******/
            item.setIndex((i) + ".");
            item.setImageName("oll" + (i) );
            item.setAlgorithmType("OLL");

            /******** Take Model Object in ArrayList **********/
            spinnerItems.add(item);
        }

        // i runs from 1 to 21 and reads pllIndexes[i-1], which has exactly 21 labels. This yields
        // image names "pll1" to "pll21" at spinner positions 57 to 77.
        for (int i = 1; i < 22; i++) {

            final SpinnerModel item = new SpinnerModel();

            /******* Firstly take data in model object ******/
            item.setIndex(pllIndexes[i-1]);
            item.setImageName("pll" + i );
            item.setAlgorithmType("PLL");

            /******** Take Model Object in ArrayList **********/
            spinnerItems.add(item);
        }
    }

}
