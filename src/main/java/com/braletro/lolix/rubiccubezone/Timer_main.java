/*
 * Runs a touch-driven solve timer for one puzzle type. A touch and release starts either an
 * optional inspection countdown or the solve. The next touch stops it, stores the time in the
 * local database and refreshes the best time and rolling averages, and long presses on two buttons
 * add a two-second penalty or delete the last record. Timing measures SystemClock.uptimeMillis
 * against startTime, with updateTimerThread reposting itself on customHandler until a stop, back
 * press or destroy removes it. The touch listener, buttons, countdown and lifecycle methods share
 * timerRunning, inspectionRunning and timeInMilliseconds, which together decide what each event
 * does. A Bluetooth section toggles the adapter, restarts the static connectService on mHandler
 * and switches to a duel screen when a peer sends a duel request.
 */
package com.braletro.lolix.rubiccubezone;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Timer_main extends Activity
{
    /**
     * Countdown length in milliseconds, read in seconds from preferences and multiplied by 1000; 0
     * means inspection is off.
     */
    private int inspectionTime;
    /**
     * Uptime in milliseconds at which the current solve began; saved and restored across a
     * rotation so the solve keeps counting.
     */
    private long startTime = 0L;
    /**
     * Raw length of the last solve. Stopping the timer stores this value. A nonzero value also
     * tells the +2 button that a solve is there to penalise.
     */
    private long timeInMilliseconds = 0L;
    /**
     * Offset added to the elapsed time for display; the shown code only ever sets it to 0, so
     * updatedTime equals timeInMilliseconds.
     */
    private long startFromValue = 0L;
    private long updatedTime = 0L;
    private String currentCube;
    private String solvedScramble;
    private String opDeviceName;
    private Handler customHandler = new Handler();
    /**
     * Becomes true on the first run of updateTimerThread and false on the finger lift that follows
     * the stopping touch, so it also covers the moment the solve is stopped.
     */
    private boolean timerRunning;
    private boolean animationON;
    private boolean inspectionON;
    private boolean inspectionRunning;
    private boolean hideON;
    private TextView timerCounter;
    /**
     * Set by triggerInspection and nulled by the countdown itself once it starts the solve.
     */
    private CountDownTimer inspectionTimer;
    /**
     * Built at field setup but only usable after createObjects opens it.
     */
    private Sql_database DatabaseObject = new Sql_database(this);
    private ScrambleLogic scramble_object = new ScrambleLogic();
    public BluetoothAdapter BA;
    private TextView bestvalue;
    private TextView avg5value;
    private TextView avg12value;
    private TextView avg1000value;
    private TextView connection_txt;
    private View myView;
    private TextView addSecLabel;
    private ImageButton bt_Button;
    private Button deleteButton;
    private Button adderSecButton;
    private View separatorwhite;
    private View separatorblue;
    private ImageButton searchButton;
    private TextView scramble_txt;
    private LinearLayout animationLayout;

    public static ConnectionLogic connectService = null;
    public static final int MESSAGE_READ = 2;

    private SharedPreferences sharedpref;
    private SharedPreferences.Editor prefEditor;
    private SimpleDateFormat sdf;

    private Runnable updateTimerThread = new Runnable()
    {
        public void run()
        {
            // Elapsed time is recomputed from startTime on each run rather than accumulated, so a
            // late or skipped run never adds drift.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = startFromValue + timeInMilliseconds;

            if (hideON)
            {
                timerCounter.setText("Solve");
            }
            else
            {
                // With hiding on, the running time stays off screen until the stop branch writes
                // the final value.
                timerCounter.setText(Tools.MsToSec(updatedTime));
            }
            // Reposting with no delay runs this again as soon as the main thread's queue reaches
            // it, so the display refreshes continuously until removeCallbacks is called.
            customHandler.postDelayed(this, 0);
            // Set here rather than where the runnable is posted, so timerRunning turns true only
            // once the solve is actually counting.
            timerRunning = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //---------------------if screen is in portrait mode
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // The layout is picked by orientation at each create, so a rotation rebuilds the
            // screen with the other layout and relies on onRestoreInstanceState to resume a solve.
            setContentView(R.layout.timer_main);
        }
        else
        {
            setContentView(R.layout.timer_main_landscape);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //------------------------screen wont turn off
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //-----------------full screen
        // createObjects binds the views, opens the database and loads the preferences, and
        // startupSettings reads all of them, so this order must stay.
        createObjects();
        startupSettings();
        addListenerOnBTButton();
        // Covers the case where Bluetooth was already on before this screen opened; later changes
        // arrive through mReceiver.
        if (BA.isEnabled())
        {
            bluetooth_ON_Tasks();
        }

        myView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (!timerRunning)
                {
                    // A press while idle only prepares; every start happens on the matching
                    // ACTION_UP, so the solve begins when the finger leaves the screen.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        addSecLabel.setText("");
                        startFromValue = 0;
                        if (animationON)
                        {
                            triggerAnimationColor("orange");
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        //---------------------------------------------------------------------------------------if inspection is running
                        if (inspectionRunning)
                        {
                            // Releasing during the countdown ends inspection early. For example,
                            // with 15 seconds of inspection, a touch and release at 8 seconds left
                            // cancels the countdown and starts the solve at once.
                            inspectionTimer.cancel();
                            if (animationON)
                            {
                                triggerAnimationColor("green");
                            }
                            startTime = SystemClock.uptimeMillis();
                            customHandler.postDelayed(updateTimerThread, 0);
                            // Cleared here because the solve now runs; when the countdown instead
                            // runs out on its own, inspectionRunning stays true until the stopping
                            // touch clears it.
                            inspectionRunning = false;
                        }
                        //---------------------------------------------------------------------------------------if inspection is needed
                        else if (inspectionON)
                        {
                            if (animationON)
                            {
                                triggerAnimationColor("orange");
                            }
                            // timerRunning stays false during the countdown, so the next touch
                            // still comes into this idle branch and its release takes the path
                            // above.
                            triggerInspection();
                            inspectionRunning = true;
                        }
                        //---------------------------------------------------------------------------------------no inspection
                        else
                        {
                            if (animationON)
                            {
                                triggerAnimationColor("green");
                            }
                            // Shows a zeroed clock until the first run of updateTimerThread
                            // replaces it.
                            timerCounter.setText("0:00.000");
                            startTime = SystemClock.uptimeMillis();
                            customHandler.postDelayed(updateTimerThread, 0);
                        }
                    }
                }
                else
                {
                    //---------------------------------------------------------------------------------------stopping the timer
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // Needed for a solve started by the countdown running out, which leaves
                        // inspectionRunning true for the whole solve.
                        inspectionRunning = false;
                        // Removing the callback ends the repost loop, freezing timeInMilliseconds
                        // and updatedTime at the values of the last run.
                        customHandler.removeCallbacks(updateTimerThread);
                        // The solved scramble is kept for the row below, and for a +2 re-insert,
                        // before the scramble for the next solve is shown.
                        solvedScramble = scramble_txt.getText().toString();
                        scramble_txt.setText(scramble_object.get_scramble(currentCube));
                        //---------------------------------------------------------------------------------------if 'hide' preference is On
                        if (hideON)
                        {
                            timerCounter.setText(Tools.MsToSec(updatedTime));
                        }
                        if (animationON)
                        {
                            triggerAnimationColor("trans");
                        }
                        //---------------------------------------------------------------------------------------inserting the time in the Database along with other valuable information
                        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                        // Saves the raw solve length with the cube type, the scramble it was
                        // solved from, and a time-of-day plus date string built with the
                        // DateFormat preference.
                        DatabaseObject.insertTime(timeInMilliseconds, currentCube, solvedScramble, currentDateandTime);
                        // Runs while timeInMilliseconds still holds the new solve, so updateTimes
                        // can compare it with the previous best.
                        updateTimes();
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // timerRunning is cleared on the lift, not the press, so the lift after a
                        // stopping touch does not reach the idle ACTION_UP branch and start a new
                        // solve.
                        timerRunning = false;
                    }
                }
                // The event is always consumed, so the matching ACTION_UP keeps arriving.
                return true;
            }
        });

        adderSecButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                if (!timerRunning)
                {
                    // Only a solve that has not yet been penalised, deleted or aborted gets the
                    // penalty.
                    if (timeInMilliseconds != 0)
                    {
                        DatabaseObject.deleteLastRecord();
                        // For example, a 12345 ms solve is shown and stored again as 14345 ms,
                        // replacing the row just saved for it.
                        timerCounter.setText(Tools.MsToSec(updatedTime + 2000)); //----------------------adding 2 seconds
                        addSecLabel.setText("+ 2 seconds");
                        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                        // Reuses solvedScramble, so the penalised row keeps the scramble of the
                        // solve it replaces, but it takes a new timestamp.
                        DatabaseObject.insertTime((timeInMilliseconds + 2000), currentCube, solvedScramble, currentDateandTime);
                        updateTimes();
                    }
                    // Zeroing here means a later penalty press finds timeInMilliseconds 0 and
                    // neither deletes nor reinserts.
                    timeInMilliseconds = 0;
                }
                return true;
            }
        });

        deleteButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                if (!timerRunning)
                {
                    // Runs even when timeInMilliseconds is 0, so each long press asks the database
                    // to drop one more last record.
                    DatabaseObject.deleteLastRecord();
                    timerCounter.setText("0:00.000");
                    addSecLabel.setText("");
                    // Zeroing stops a later +2 from deleting and reinserting a row for a solve
                    // that no longer exists.
                    timeInMilliseconds = 0;
                    scramble_txt.setText(scramble_object.get_scramble(currentCube));
                    updateTimes();
                    Toast.makeText(getApplicationContext(), "Last Record Deleted", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /*---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
     *------------------------------------THREEE FUNCTIONS FOR ANIMATION
     *--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------*/

    //----------------------------------------------------------------------------function that will change color in animation layout
    private void triggerAnimationColor(String color)
    {
        // Maps a colour name to a fixed background for animationLayout; any name not listed gets
        // the same colour as "black".
        switch (color)
        {
            case "green":
                animationLayout.setBackgroundColor(Color.parseColor("#006400"));
                break;
            case "orange":
                animationLayout.setBackgroundColor(Color.parseColor("#d17d19"));
                break;
            case "black":
                animationLayout.setBackgroundColor(Color.parseColor("#000000"));
                break;
            case "trans":
                animationLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                break;
            default:
                animationLayout.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    //---------------------------------------------------------------------------------- NEW RECORD ANIMATION
    private void newRecordAnimation(View view)
    {
        int colorStart = Color.parseColor("#00ffffff"); // transparent
        int colorEnd = Color.parseColor("#4D6BFF"); // blue

        // ObjectAnimator drives the view's backgroundColor property by name. ArgbEvaluator blends
        // each colour channel separately, where plain integer interpolation would step through
        // unrelated colours.
        ValueAnimator colorAnim = ObjectAnimator.ofInt(view, "backgroundColor", colorStart, colorEnd);
        colorAnim.setDuration(1100);
        colorAnim.setEvaluator(new ArgbEvaluator());
        // One repeat in REVERSE mode fades to the end colour and back again, taking 2200 ms in
        // total.
        colorAnim.setRepeatCount(1);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();
    }


    //-----------------------------------------------------------------------------------------counting down for inspection time
    private void triggerInspection()
    {
        // Counts down in 500 ms ticks. With 15000 ms of inspection the timer runs 15500 ms, so the
        // first tick shows 15 and the last tick below one second shows 0 as the solve starts.
        inspectionTimer = new CountDownTimer(inspectionTime + 500, 500) //----------------we add 500 so the 0 is shown
        {
            boolean timeEnd = true;

            public void onTick(long millisUntilFinished)
            {
                // Below one second this tick starts the solve itself by calling onFinish while
                // timeEnd is still true. It then sets timeEnd to false, so a later tick below one
                // second and the real onFinish do nothing. The field is also nulled here, which is
                // why onBackPressed checks it.
                if (millisUntilFinished < 1000)
                {
                    onFinish();
                    timeEnd = false;
                    inspectionTimer = null;
                }
                // millisUntilFinished / 1000 is long division, so the value is already truncated
                // before Math.round; 14500 shows as 14.
                timerCounter.setText(String.valueOf(Math.round(millisUntilFinished / 1000)));
            }

            public void onFinish() //----------------------------------------------following functions will get executed as the countdown reaches its end
            {
                // Guards against the solve being started twice, once from an early tick and once
                // from the real end of the countdown.
                if (timeEnd)
                {
                    if (animationON)
                    {
                        triggerAnimationColor("green");
                    }
                    startTime = SystemClock.uptimeMillis();
                    customHandler.postDelayed(updateTimerThread, 0);
                }
            }
        }.start();
    }
    /*---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
     *------------------------------------SETUP FUNCTIONS
     *--------------------------------------------------------------------------------------------------------------------------------------------------------------------------------*/

    private void createObjects()
    {
        // Opened here because startupSettings queries the database through updateTimes right after
        // this method.
        DatabaseObject.open("times_database");
        // The same adapter object is used by the buttons, the receivers and the back-press
        // cleanup.
        BA = BluetoothAdapter.getDefaultAdapter();  //--------------------------------------bluetooth object to manage devices

        //------------------------------------------------------------------loading all preferences to variables
        sharedpref = getSharedPreferences(Tools.MyPREFERENCES, MODE_PRIVATE);
        prefEditor = sharedpref.edit(); //---------------------------------------------------sharedpref editor

        timerCounter = (TextView) findViewById(R.id.myTime); //----------------------------textView of the timer
        myView = findViewById(R.id.mainLayout);

        //----------------------------------getting all the text views under the 'middle' line
        bestvalue = (TextView) findViewById(R.id.bestvalue);
        avg5value = (TextView) findViewById(R.id.avg5value);
        avg12value = (TextView) findViewById(R.id.avg12value);
        avg1000value = (TextView) findViewById(R.id.avg1000value);
        connection_txt = (TextView) findViewById(R.id.connection_txt);
        addSecLabel = (TextView) findViewById(R.id.add2SecLabel);

        //-----------------------------getting the buttons and views on the 'top line' of the activity
        bt_Button = (ImageButton) findViewById(R.id.BT_Button);
        deleteButton = (Button) findViewById(R.id.deleteLastbt);
        adderSecButton = (Button) findViewById(R.id.add2secButton);
        separatorwhite = findViewById(R.id.separatorwhite);
        separatorblue = findViewById(R.id.separatorblue);
        searchButton = (ImageButton) findViewById(R.id.bt_search);

        //------------------------------getting the textview for scramble
        scramble_txt = (TextView) findViewById(R.id.myScramble);

        //------------------------creating a Date format object to store the time along with date
        sdf = new SimpleDateFormat("HH:mm:ss " + sharedpref.getString("DateFormat", "dd-MM-yyyy"));
        // Starts idle; the touch listener decides between starting and stopping by this flag.
        timerRunning = false;

        //-------------------------getting settings from the sharedpreferences
        currentCube = sharedpref.getString("ScrambleType", "3x3x3");
        // For example, a stored value of 15 gives 15000 ms, and a stored 0 keeps inspectionON
        // false, so releases start the solve directly.
        inspectionTime = sharedpref.getInt("InspectionTime", 0) * 1000;
        inspectionON = (inspectionTime != 0);
        // Defaults to on when the preference was never saved, which also picks the gradient
        // background in startupSettings.
        animationON = sharedpref.getBoolean("AnimationState", true);
        hideON = sharedpref.getBoolean("HideTimerState", false);
        animationLayout = (LinearLayout) findViewById(R.id.animationLayout);
    }

    private void startupSettings()
    {
        //-------------------------changing the background color
        if (animationON)
        {
            myView.setBackgroundResource(R.drawable.rasp_gradient);
        }
        else
        {
            myView.setBackgroundColor(Color.parseColor("#000000"));
        }
        //-----------------------------setting the cube type from the preferences to the textview
        TextView cubeTypeLabel = (TextView) findViewById(R.id.cubeTypeLabel);
        cubeTypeLabel.setText(currentCube);
        addSecLabel.setText("");
        // Both receivers are registered once per create and unregistered in onBackPressed and
        // onDestroy.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));  //-------------------------registering receivers
        registerReceiver(mConnectedReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));

        //-------------------------------making the 'Search' button background transparent
        searchButton.setBackgroundColor(Color.parseColor("#00d17d19"));
        // Shows the first scramble; each later stop, delete or abort replaces it with a fresh one
        // for currentCube.
        scramble_txt.setText(scramble_object.get_scramble(currentCube));
        // Fills the statistics for currentCube at startup, which also refreshes BestTimeMs for
        // this cube before any new solve is compared with it.
        updateTimes();
        // Applies the font preference to the whole view tree, walking from the root of the content
        // view.
        Tools.overrideFonts(getApplicationContext(), findViewById(android.R.id.content).getRootView(), sharedpref.getString("FontStyle", "DroidSans"));
    }

    private void updateTimes()
    {
        //------------------------------------------------checking for new records
        if (sharedpref.contains("BestTimeMs"))
        {
            // Compares with the best saved before this solve, since bestTime below has not yet
            // run. A zero time, left by delete or abort, never triggers the animation.
            if (timeInMilliseconds != 0 && timeInMilliseconds < sharedpref.getLong("BestTimeMs", 9600000))
            {
                newRecordAnimation(animationLayout);
            }
        }
        //------------------------MAKING CHANGES IN SHAREDPREFERENCES AND UPDATING VIEWS
        prefEditor.putString("BestTime", bestTime());
        prefEditor.putString("Avg5", avgCounter(5));
        prefEditor.putString("Avg12", avgCounter(12));
        prefEditor.putString("Avg1000", avgCounter(1000));
        prefEditor.commit();
        // Values are read back from the preferences that were just committed, so the labels always
        // match what was stored.
        bestvalue.setText(sharedpref.getString("BestTime", "- - - - -"));
        avg5value.setText(sharedpref.getString("Avg5", "- - - - -"));
        avg12value.setText(sharedpref.getString("Avg12", "- - - - -"));
        avg1000value.setText(sharedpref.getString("Avg1000", "- - - - -"));
    }

    //------------------------------------------------------------------------------function to calculate averages
    private String avgCounter(int range)
    {
        String average;
        // An average is shown only once the cube has at least range rows; with 4 rows, the average
        // of 5 stays as the placeholder.
        if (DatabaseObject.getTimeByQuery("SELECT COUNT(*) FROM timesTABLE WHERE cube='" + currentCube + "'") >= range)
        {
            // The inner query takes the newest range rows by descending _id and the outer query
            // averages them, so each value is a rolling average of the latest solves.
            average = Tools.MsToSec(DatabaseObject.getTimeByQuery("SELECT AVG(items.time) FROM (SELECT time FROM timesTABLE WHERE cube='" + currentCube + "' ORDER BY _id DESC LIMIT " + range + ") items"));
        }
        else
        {
            average = "- - - - -";
        }
        return average;
    }

    //--------------------------------------------------------------------------function to calculate best time (and also saving new best time to prefs)
    private String bestTime()
    {
        String best;
        if (DatabaseObject.getTimeByQuery("SELECT COUNT(*) FROM timesTABLE WHERE cube='" + currentCube + "'") >= 1)
        {
            // The minimum is queried once for the stored millisecond value and again for the
            // formatted label.
            prefEditor.putLong("BestTimeMs", DatabaseObject.getTimeByQuery("SELECT MIN(time) FROM timesTABLE WHERE cube='" + currentCube + "'"));
            best = Tools.MsToSec(DatabaseObject.getTimeByQuery("SELECT MIN(time) FROM timesTABLE WHERE cube='" + currentCube + "'"));
        }
        else
        {
            best = "- - - - -";
        }
        return best;
    }

    /*----------------------------------------------------------------------------------------------------------------------------------------------------
     *----------------------------------------------------BLUETOOTH FUNCTIONS AND ACTIONS ON TOUCH
     *----------------------------------------------------------------------------------------------------------------------------------------------------*/

    private void addListenerOnBTButton()
    {
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The device-search screen opens only with the adapter on; this screen finishes
                // first and is left behind.
                if (BA.isEnabled())
                {
                    Intent screenIntent = new Intent(getApplicationContext(), BluetoothDevices.class);
                    finish();
                    startActivity(screenIntent);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Bt is not on", Toast.LENGTH_LONG).show();
                }
            }
        });

        bt_Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (!BA.isEnabled())
                {
                    // Asks the system to turn Bluetooth on; the screen changes only when mReceiver
                    // gets the STATE_ON broadcast.
                    startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                }
                else
                {
                    if (BA.isDiscovering())
                    {
                        BA.cancelDiscovery();
                    }
                    // Discovery is cancelled before disabling. The off-state views are set later
                    // by bluetooth_OFF_Tasks when the state broadcast arrives.
                    BA.disable();
                    Toast.makeText(getApplicationContext(), "Bluetooth turned off", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startAnimation()
    {
        findViewById(R.id.connection_txt).setVisibility(View.VISIBLE);
        // Fades the connection label from invisible to opaque over 2000 ms, then back, without
        // end, until bluetooth_OFF_Tasks clears it.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(2000);
        anim.setStartOffset(20);
        anim.setStartTime(0);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        connection_txt.startAnimation(anim);
    }

    //-------------------------------------------------Brodcast receiver for bluetooth state change
    final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                // The extra is read with -1 as the fallback, so an intent without a state matches
                // none of the three checks.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON)
                {
                    bluetooth_ON_Tasks();
                }
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF)
                {
                    bluetooth_OFF_Tasks();
                }
                // Off tasks run for both STATE_TURNING_OFF and STATE_OFF. They only set
                // visibilities and a background, so the second run leaves the same state.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_OFF)
                {
                    bluetooth_OFF_Tasks();
                }
            }
        }
    };

    private void bluetooth_OFF_Tasks()
    {
        connection_txt.clearAnimation();
        findViewById(R.id.connection_txt).setVisibility(View.INVISIBLE);
        findViewById(R.id.separatorwhite).setVisibility(View.VISIBLE);
        findViewById(R.id.separatorblue).setVisibility(View.INVISIBLE);
        findViewById(R.id.bt_search).setVisibility(View.INVISIBLE);
        bt_Button.setBackgroundResource(R.drawable.bluetooth1);
    }

    /**
     * Runs both at create time, if Bluetooth is already on, and on every STATE_ON broadcast. Each
     * call asks for discoverable mode, stops the static connectService and replaces it with a new
     * one started on mHandler.
     */
    private void bluetooth_ON_Tasks()
    {
        startAnimation();
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE); //-------turning on the discoverable mode
        startActivity(enableIntent);
        separatorwhite.setVisibility(View.INVISIBLE);
        separatorblue.setVisibility(View.VISIBLE);
        bt_Button.setBackgroundResource(R.drawable.bluetooth2);
        findViewById(R.id.bt_search).setVisibility(View.VISIBLE);
        if (connectService != null)
        {
            connectService.stop();  //------------------------------------------the previous screen's service
        }
        connectService = new ConnectionLogic(this, mHandler);  //----------------starting the bluetooth Service
        connectService.start();

        // Written false here and in onPause; nothing in this class reads it.
        prefEditor.putBoolean("active", false);
        prefEditor.commit();
    }

    private final BroadcastReceiver mConnectedReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
            {
                // Keeps the name of the most recently connected device for the duel screen; it
                // stays null if no connection broadcast arrived.
                opDeviceName = device.getName();
            }
        }
    };

    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Only read messages are handled, and only their first byte is checked for a
                // message kind; kinds other than 2 are ignored.
                case MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    ByteBuffer buffer = ByteBuffer.wrap(readBuf);
                    int whatData = buffer.get(0);
                    switch (whatData)
                    {
                        case 2:
                            Intent duelIntent = new Intent(Timer_main.this, Timer_duel.class);
                            duelIntent.putExtra("type", "slave");
                            // ByteBuffer reads big-endian by default. After the kind byte, three
                            // ints follow at offsets 1, 5 and 9, so the message must be at least
                            // 13 bytes long.
                            duelIntent.putExtra("roundCount", buffer.getInt(1));
                            duelIntent.putExtra("inspectionTime", buffer.getInt(5));
                            // Maps the numeric cube code from the peer to the cube name; a code
                            // outside 2 to 11 adds no cubeType extra.
                            switch (buffer.getInt(9))
                            {
                                case 11: //------------------getting the cube type to create the duel instance
                                    duelIntent.putExtra("cubeType", "Square-1");
                                    break;
                                case 10:
                                    duelIntent.putExtra("cubeType", "Pyramix");
                                    break;
                                case 9:
                                    duelIntent.putExtra("cubeType", "Megaminx");
                                    break;
                                case 8:
                                    duelIntent.putExtra("cubeType", "Skewb");
                                    break;
                                case 7:
                                    duelIntent.putExtra("cubeType", "7x7x7");
                                    break;
                                case 6:
                                    duelIntent.putExtra("cubeType", "6x6x6");
                                    break;
                                case 5:
                                    duelIntent.putExtra("cubeType", "5x5x5");
                                    break;
                                case 4:
                                    duelIntent.putExtra("cubeType", "4x4x4");
                                    break;
                                case 3:
                                    duelIntent.putExtra("cubeType", "3x3x3");
                                    break;
                                case 2:
                                    duelIntent.putExtra("cubeType", "2x2x2");
                            }
                            duelIntent.putExtra("opDeviceName", opDeviceName); //--------------------------passing opponent device name
                            // Finishing first removes this timer from the back stack, so leaving
                            // the duel does not return here.
                            finish();
                            startActivity(duelIntent);
                            break;
                    }
                    break;
            }
        }
    };

    /*----------------------------------------------------------------------------------------------------------------------------------------------------
     *----------------------------------------------------LIFE CYCLE FUNCTIONS
     *----------------------------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onSaveInstanceState(Bundle outState)  //----------------SAVING VALUES IN CASE THE ACTIVITY IS DESTROYED
    {
        super.onSaveInstanceState(outState);
        // startTime comes from uptimeMillis, so after a rotation it still marks the same solve
        // start and the elapsed time continues.
        outState.putLong("startTimerTime", startTime);
        outState.putBoolean("timerTrigger", timerRunning);
        outState.putString("scramble", scramble_txt.getText().toString());
        if (animationON)
        {
            // The current flash colour is kept only when animations are on, because only then does
            // the layout use it.
            outState.putInt("backgroundColor", ((ColorDrawable) animationLayout.getBackground()).getColor());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)  //----------------GETTING THE SAVED VALUES
    {
        super.onRestoreInstanceState(savedInstanceState);
        startTime = savedInstanceState.getLong("startTimerTime");
        timerRunning = savedInstanceState.getBoolean("timerTrigger");
        scramble_txt.setText(savedInstanceState.getString("scramble"));
        // Only a running solve is resumed; the countdown state is not saved, so an interrupted
        // inspection does not resume.
        if (timerRunning)
        {
            if (animationON)
            {
                animationLayout.setBackgroundColor(savedInstanceState.getInt("backgroundColor"));
            }
            // Restarting the repost loop picks up the restored startTime on its first run.
            customHandler.postDelayed(updateTimerThread, 0);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Leaves the screen only when idle; during a solve or countdown the back key aborts it
        // instead.
        if (!timerRunning && !inspectionRunning)
        {
            try  //--------------------------------unregistering the broadcast receiver 1 & 2
            {
                // The catch covers a receiver that is already unregistered; an exception from
                // either call skips the rest of this block, but finish and navigation below still
                // run.
                unregisterReceiver(mReceiver);
                unregisterReceiver(mConnectedReceiver);
                if (connectService != null)
                {
                    connectService.stop();
                    // Clearing the static reference keeps the next bluetooth_ON_Tasks from
                    // stopping a service that is already stopped.
                    connectService = null;
                }
                if (BA.isDiscovering())
                {
                    BA.cancelDiscovery();
                }
                if (BA.isEnabled())
                {
                    // Leaving the timer turns Bluetooth off if it is on.
                    BA.disable();
                }
            }
            catch (IllegalArgumentException e)
            {
                Log.d("----ON BACK PRESSED", "Receiver is already unregistered");
            }
            finish();  //-------------------finishing the activity and loading previous activity
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP brings back an existing MainActivity and drops anything above it, instead
            // of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else  //-----------------------------------else, stop the current process
        {
            // the timer is cleared once the countdown has run out
            if (inspectionRunning && inspectionTimer != null)
            {
                inspectionTimer.cancel();
            }
            // Ends the repost loop whether the abort happened during the countdown or the solve.
            customHandler.removeCallbacks(updateTimerThread);
            triggerAnimationColor("trans");
            // No time is stored on this path, so an aborted solve leaves the database unchanged,
            // and a +2 after it finds timeInMilliseconds 0.
            timeInMilliseconds = 0;
            inspectionRunning = false;
            timerRunning = false;
            timerCounter.setText("0:00.000");
            // An aborted solve gets a new scramble, the same as a finished one.
            scramble_txt.setText(scramble_object.get_scramble(currentCube));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A running solve or countdown stops with this screen; a rotation resumes the solve from
        // the saved startTime.
        customHandler.removeCallbacks(updateTimerThread);
        if (inspectionTimer != null)
        {
            inspectionTimer.cancel();
        }
        try  //--------------------------------unregistering the broadcast receiver 1 & 2
        {
            // When onBackPressed has already unregistered these receivers, the first call throws
            // IllegalArgumentException and the catch logs it.
            unregisterReceiver(mReceiver);
            unregisterReceiver(mConnectedReceiver);
            // Drops any queued Bluetooth messages so none can start the duel screen after this one
            // is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        catch (IllegalArgumentException e)
        {
            Log.d("----ON STOP", "Receiver is already unregistered");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d("----ON PAUSE", "PAUSED ACTIVITY");
        // Committed on every pause, so the stored flag is false whenever this screen leaves the
        // foreground.
        prefEditor.putBoolean("active", false);
        prefEditor.commit();
    }
}
