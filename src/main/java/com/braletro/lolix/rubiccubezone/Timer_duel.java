/*
 * Runs one side of a two-device Bluetooth speed-solving duel. Touches start and stop a local solve
 * timer, with an optional inspection countdown first, and each finished time is sent to the other
 * device as a tagged byte message. The other side's messages arrive through one of two Handlers.
 * The master creates and connects the shared Timer_main.connectService, while the slave takes over
 * an existing one. Round times are kept as millisecond strings in myTimes and the shared
 * Tools.opTIMES, matched by index and scored by timeCompare, and after the last round the results
 * are passed to Duel_Table.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Timer_duel extends Activity
{

    // Debugging
    private static final String TAG = "BluetoothDevices";
    /**
     * When true, the master handler logs each connection state change.
     */
    private static final boolean D = true;

    // Layout Views
    private TextView scoreView;
    private TextView timerCounter;
    private TextView myLastTimeView;
    private TextView opLastTimeView;
    private TextView differenceView;
    private TextView roundView;
    private TextView myNameView;
    private TextView opNameView;
    private TextView scramble_txt;

    private View myView;
    private LinearLayout animationLayout;

    // Other variables/fields and objects
    private BluetoothAdapter BA = null;
    private SharedPreferences sharedpref;
    private SharedPreferences settings;
    private ArrayList<String> myTimes, opTimes, timeDifference;
    private String currentCube;
    /**
     * inspectionTime is in milliseconds. roundNumber counts my stopped solves from 1,
     * messageNumber counts accepted opponent times from 1, and both are checked against
     * roundCount.
     */
    private int inspectionTime, messageNumber, roundNumber, roundCount,opScore, myScore;
    private CountDownTimer inspectionTimer;
    /**
     * Time of the last back press from System.currentTimeMillis, used for the double-press exit.
     */
    private long mBackPressed;
    private boolean inspectionON, inspectionRunning, animationON, timerRunning, fromBackButton;

    // Timer objects and fields
    private Handler customHandler = new Handler();
    /**
     * Added to the elapsed time of a solve; each press down resets it to 0, so every solve starts
     * from zero.
     */
    private long startFromValue = 0L;
    private long startTime =0L;
    private long updatedTime = 0L;

    private ScrambleLogic scramble_object = new ScrambleLogic();

    /**
     * Touches are ignored until this is set: at once for a slave, and for a master only after its
     * connection reports connected.
     */
    private boolean isTouchON=false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_duel);
        // A separate preference store from sharedpref; only the saved target device address is
        // read from it here.
        settings = getApplicationContext().getSharedPreferences("RubicCubeZone", MODE_PRIVATE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run first, because startupSettings and setConnection use BA, sharedpref and the
        // views it fills.
        createObjects();
        startupSettings();

        myView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(isTouchON)
                {
                    if(timerRunning)
                    {
                        // Pressing down during a solve stops it. Removing the Runnable leaves
                        // updatedTime at the final value, and a new scramble is shown for the next
                        // round.
                        if(event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            inspectionRunning = false;
                            customHandler.removeCallbacks(updateTimerThread);
                            // end timer
                            // scramble area;
                            scramble_txt.setText(scramble_object.get_scramble(currentCube));

                            if(animationON)
                                triggerAnimationColor("trans");

                            // Presses after the last round only change the scramble and colour; no
                            // time is recorded or sent.
                            if(roundNumber <= roundCount)
                            {
                                myLastTimeView.setText(timerCounter.getText());
                                sendLong(updatedTime);
                                myTimes.add(String.valueOf(updatedTime));
                                roundView.setText("Round "+roundNumber);
                                opLastTimeView.setText(" -  -  -  - ");
                                differenceView.setText("");

                                triggerAnimationColor("trans");

                                // Compare once the opponent's time for this round has arrived
                                if(myTimes.size() <= Tools.opTIMES.size())
                                {
                                    timeCompare(myTimes.size() - 1);

                                    if(myTimes.size() == Tools.opTIMES.size())
                                        sendScore(myScore, opScore);
                                }
                                // After the last round, for example the fifth when roundCount is
                                // 5, the names, my times, both scores, the difference strings and
                                // the cube type go to the results screen.
                                if(roundNumber == roundCount)
                                {
                                    Intent intent=new Intent(getApplicationContext(), Duel_Table.class) ;
                                    intent.putExtra("roundCount",roundCount);
                                    intent.putExtra("myName",BA.getName());
                                    intent.putExtra("myArray",myTimes);
                                    intent.putExtra("myScore",myScore);
                                    intent.putExtra("opName",opNameView.getText().toString());
                                    intent.putExtra("opScore",opScore);
                                    intent.putExtra("timeDiff",timeDifference);
                                    intent.putExtra("cubeType",currentCube);

                                    startActivity(intent);
                                }

                                roundNumber++;
                            }
                            // Consumed, so this press's ACTION_UP arrives and clears timerRunning.
                            return true;
                        }
                        else if(event.getAction()==MotionEvent.ACTION_UP)
                            timerRunning=false;
                        return false;
                    }
                    else
                    {
                        // Pressing down while idle only arms the timer, since the solve starts on
                        // release; the difference panel is cleared to a fully transparent colour.
                        if(event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            startFromValue = 0L;
                            if(animationON)
                                triggerAnimationColor("orange");
                            differenceView.setBackgroundColor(Color.parseColor("#00d17d19"));
                        }
                        else if(event.getAction()==MotionEvent.ACTION_UP)
                        {
                            // Release picks one of three cases. If a countdown is running it is
                            // cancelled and the solve starts early; if inspection is enabled the
                            // countdown starts; otherwise the solve starts at once.
                            if(inspectionRunning)
                            {
                                inspectionTimer.cancel();
                                if(animationON)
                                    triggerAnimationColor("green");
                                timerCounter.setText("0:00.000");
                                startTime = SystemClock.uptimeMillis();
                                customHandler.postDelayed(updateTimerThread, 0);
                                inspectionRunning = false;
                            }
                            else if(inspectionON)
                            {
                                if(animationON)
                                    triggerAnimationColor("orange");
                                triggerInspection();
                                inspectionRunning = true;
                            }
                            else
                            {
                                if(animationON)
                                    triggerAnimationColor("green");
                                timerCounter.setText("0:00.000");
                                startTime = SystemClock.uptimeMillis();
                                customHandler.postDelayed(updateTimerThread, 0);
                            }

                        }
                    }

                }
                // Events while idle, and all events while isTouchON is false, are consumed.
                return true;
            }
        });
    }

    private void startupSettings()
    {
        timerRunning=false;
        // Stored in seconds and held in milliseconds; a value of 0 turns inspection off below.
        inspectionTime = sharedpref.getInt("InspectionTime", 0) * 1000;
        animationON = sharedpref.getBoolean("AnimationState",true);

         roundNumber=1;
         messageNumber=1;

        roundCount = sharedpref.getInt("RoundCounter",5);
        // Only a capacity hint, sized before setConnection may replace roundCount.
        myTimes = new ArrayList<String>(roundCount);
        opTimes = new ArrayList<String>(roundCount);
        timeDifference = new ArrayList<String>(roundCount);

        setConnection();

        // Decided after setConnection, because a slave takes the inspection time from the master's
        // intent extras.
        if(inspectionTime==0)
            inspectionON=false;
        else
            inspectionON=true;
    }

    private void setConnection()
    {
        // A "slave" type reuses the connection made before this screen opened and takes the duel
        // settings from intent extras; any other value acts as master.
        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("slave"))
        {
            Timer_main.connectService.setHandler(mSlaveHandler);
            isTouchON=true;

            roundCount=getIntent().getIntExtra("roundCount",roundCount);
            inspectionTime=getIntent().getIntExtra("inspectionTime",inspectionTime);
            currentCube=getIntent().getStringExtra("cubeType");
            opNameView.setText(getIntent().getStringExtra("opDeviceName"));
            scramble_txt.setText(scramble_object.get_scramble(currentCube));

        }else // MASTER
        {
            // The master replaces the shared service with a new one reporting to mMasterHandler;
            // touches stay off until it reports connected.
            Timer_main.connectService = new ConnectionLogic(this, mMasterHandler);
            Timer_main.connectService.start();

            // When no address is saved the method returns early, so no connection is made and my
            // own name is not filled.
            String address = settings.getString("targetDevice", "");
            // If not paired.
            if (address.isEmpty())   {
                Log.e(TAG, "Not paired!");
                return;
            }

            BluetoothDevice deviceOP= BA.getRemoteDevice(address);
            Timer_main.connectService.connect(deviceOP,true);
            opNameView.setText(BA.getRemoteDevice(address).getName());
        }
        myNameView.setText(BA.getName());
    }
    private void createObjects()
    {
        BA = BluetoothAdapter.getDefaultAdapter();
        sharedpref = getSharedPreferences(Tools.MyPREFERENCES, MODE_PRIVATE);
        currentCube=sharedpref.getString("ScrambleType","3x3x3");

        scoreView =  (TextView) findViewById(R.id.Score);
        timerCounter = (TextView) findViewById(R.id.myTime);
        myLastTimeView  = (TextView) findViewById(R.id.MyLastTime);
        opLastTimeView = (TextView) findViewById(R.id.OpLastTime);
        differenceView = (TextView) findViewById(R.id.TimeDifference);

        roundView = (TextView) findViewById(R.id.RoundLabel);
        myNameView = (TextView) findViewById(R.id.MyName);
        opNameView = (TextView) findViewById(R.id.OpponentName);
        myView = findViewById(R.id.mainLayout);

        // Scramble
        scramble_txt=(TextView) findViewById(R.id.myScramble);
        scramble_txt.setText(scramble_object.get_scramble(currentCube));
        animationLayout=(LinearLayout) findViewById(R.id.animationLayout);
    }

    private void sendLong(long messageLONG)
    {

        if (Timer_main.connectService.getState() != ConnectionLogic.STATE_CONNECTED) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Byte 0 holds type 1 and bytes 1 to 8 hold the time as a big-endian long, which both
            // handlers read back with getLong(1).
            ByteBuffer send = ByteBuffer.allocate(1+64);
            send.put((byte) 1);
            send.putLong(messageLONG);

            Timer_main.connectService.write(send.array());
        }
    }
    /**
     * Type 4 puts opScore at offset 1 and myScore at offset 5, and the receiver reads offset 1 as
     * its own score, so the pair arrives in the receiver's viewpoint: a sender's 3:2 shows as 2:3.
     * Nothing is sent or shown when not connected.
     */
    public static void sendScore(int myScore, int opScore) {
        if (Timer_main.connectService.getState() == ConnectionLogic.STATE_CONNECTED) {
            ByteBuffer send = ByteBuffer.allocate(1 + 64);
            send.put((byte) 4);
            send.putInt(opScore);
            send.putInt(myScore);

            Timer_main.connectService.write(send.array());
        }
    }
    /**
     * Handles only MESSAGE_READ, branching on the type byte at index 0.
     */
    public final Handler mSlaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Tools.MESSAGE_READ:

                    byte[] readBuf = (byte[]) msg.obj;

                    ByteBuffer rec = ByteBuffer.wrap(readBuf);

                    int whatData = rec.get(0);

                    switch (whatData) {
                        case (1):
                            long longMessage = rec.getLong(1);
                            // At most roundCount opponent times are accepted. The round is scored
                            // here only if my time for it is already in; otherwise the stop touch
                            // scores it.
                            if (messageNumber <= roundCount) {
                                Tools.opTIMES.add(String.valueOf(longMessage));
                                if (myTimes.size() == Tools.opTIMES.size())
                                    timeCompare(myTimes.size() - 1);

                                messageNumber++;
                            }
                            break;// Liczby - czasy przeciwnika

                        case (2):
                            Intent intent;
                            // msg.arg1 is taken as the number of bytes read, so the text spans
                            // from after the type byte to the end of the data.
                            String readMessage = new String(readBuf, 1, msg.arg1 - 1);
                            if (readMessage.equals("readyToReset")) {
                                Tools.reset_NOT_Initiated=false;

                            } else if (readMessage.equals("reset"))
                            {
                                intent = new Intent();
                                intent.setAction("initializeRESET");
                                sendBroadcast(intent);
                            }
                            else if (readMessage.equals("init") && Timer_main.connectService.getState() == ConnectionLogic.STATE_CONNECTED)
                                Toast.makeText(getApplicationContext(), "SLAVE - Devices are connected", Toast.LENGTH_SHORT).show();

                            else if (readMessage.equals("sec"))
                            {
                                intent = new Intent();
                                intent.setAction("updateTIMES");
                                sendBroadcast(intent);
                            }

                            break; // Odbieranie i okreslanie wiadomosc+++

                        case(4):
                            // Overwrites the local score with the sender's, already swapped, so
                            // both screens show the same result.
                            myScore = rec.getInt(1);
                            opScore = rec.getInt(5);
                            scoreView.setText(myScore + ":" + opScore);
                            break;

                    }
            }
        }
    };
    /**
     * On connection it sends the duel setup and enables touches; reads are handled as on the slave
     * side.
     */
    public final Handler mMasterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Tools.MESSAGE_STATE_CHANGE:
                    if (D)
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);

                    if(msg.arg1 == ConnectionLogic.STATE_CONNECTED) // Wait for connection, send data
                    {
                        Toast.makeText(getApplicationContext(), "MASTER : STATE CONNECTED", Toast.LENGTH_LONG).show();

                        Log.d("MASTER HANDLER", "device connected, ready to write");

                        Log.d("WYSYLA INICJOWANIE ","SLAVE POWINIEN ODEBRAC");
                        // Type 2 setup message: roundCount at offset 1, inspectionTime in
                        // milliseconds at offset 5, and a cube code at offset 9.
                        ByteBuffer send = ByteBuffer.allocate(1 + 96);
                        send.put((byte) 2);
                        send.putInt(roundCount);
                        send.putInt(inspectionTime);

                        // A digit gives its value, so "3x3x3" gives 3. 'S' gives 8 when the second
                        // character is 'k' and 11 otherwise, 'M' gives 9, 'P' gives 10, and any
                        // other letter writes no code.
                        char firstChar=currentCube.charAt(0);

                        if(Character.isDigit(firstChar))
                            send.putInt(Character.getNumericValue(firstChar));
                        else  if(Character.isLetter(firstChar))
                        {
                            if(firstChar=='S')
                            {
                                if(currentCube.charAt(1)=='k')
                                    send.putInt(8);
                                else
                                    send.putInt(11);
                            }
                            else if(firstChar =='M')
                                send.putInt(9);
                            else if(firstChar=='P')
                                send.putInt(10);
                        }
                        Timer_main.connectService.write(send.array());
                        isTouchON=true;
                    }
                    break;

                case Tools.MESSAGE_READ:

                    byte[] readBuf = (byte[]) msg.obj;

                    ByteBuffer rec = ByteBuffer.wrap(readBuf);

                    int whatData = rec.get(0);

                    switch(whatData)
                    {
                        case(1):
                            long longMessage=rec.getLong(1);
                            Log.d("++ ODEBRANY CZAS ++"," CZAS =="+ longMessage);
                            // Once roundCount times are in, further times are dropped and touches
                            // are turned off.
                            if(messageNumber <= roundCount)
                            {
                                Tools.opTIMES.add(String.valueOf(longMessage));
                                if(myTimes.size()==Tools.opTIMES.size())
                                    timeCompare(myTimes.size()-1);

                                messageNumber++;
                            }
                            else
                            {
                                Log.d("BluetoothDevices", "LIMIT REACHED!!");
                                isTouchON = false;
                            }
                            break;// Liczby - czasy przeciwnika

                        case(2):
                            Intent intent;
                            String readMessage=new String(readBuf,1,msg.arg1-1);
                            Log.d("MASTER ODEBRAL----> "," readMessage = " +readMessage);
                            if(readMessage.equals("readyToReset"))
                            {
                                Tools.reset_NOT_Initiated=false;
                            }
                            else if(readMessage.equals("reset"))
                            {
                                intent = new Intent();
                                intent.setAction("initializeRESET");
                                sendBroadcast(intent);
                            }
                            else if(readMessage.equals("sec"))
                            {
                                intent=new Intent();
                                intent.setAction("updateTIMES");
                                sendBroadcast(intent);
                            }

                            break; // Odbieranie i okreslanie wiadomosc+++

                        case(4):
                            myScore = rec.getInt(1);
                            opScore = rec.getInt(5);
                            scoreView.setText(myScore + ":" + opScore);
                            break;

                    }
            }
        }
    };

    /**
     * Scores one round using my time and the opponent time at timeIndex, both kept per round, so
     * it may run while my next solve is timing. A positive difference means my time was longer, so
     * the opponent scores; equal times give both players a point. For example, 12000 ms against
     * 11500 ms gives +500, so opScore goes up. updatedTime is cleared afterwards, and each call
     * adds a point, so this must run only once per round.
     */
    private void timeCompare(int timeIndex)
    {
        // timeIndex must exist in both lists, which the callers check through list sizes.
        long opLONGtime = Long.parseLong(Tools.opTIMES.get(timeIndex));
        long timeDifference= Long.parseLong(myTimes.get(timeIndex))-opLONGtime;
        opLastTimeView.setText(Tools.MsToSec(opLONGtime));
        String timeDiff_STRING =Tools.MsToSec(timeDifference);
        if(timeDifference > 0) // wiekszy czas = przeciwnik wygrywa
        {
            differenceView.setBackgroundColor(Color.parseColor("#E71B13"));
            opScore++;
            differenceView.setText("Time difference: - "+timeDiff_STRING);
        }
        else if(timeDifference==0) // ROWNY WYNIK
        {
            differenceView.setText("Draw");
            opScore++;
            myScore++;
            differenceView.setBackgroundColor(Color.parseColor("#d17d19"));
        }
        else// ja wygrywam
        {
            myScore++;
            differenceView.setText("Time difference: + "+timeDiff_STRING);
            differenceView.setBackgroundColor(Color.parseColor("#006400"));

        }
        scoreView.setText(myScore + ":" + opScore);
        this.timeDifference.add(timeDiff_STRING);
        updatedTime = 0;
    }

    /**
     * Eight-digit colours are alpha first, so "trans" is fully transparent; unknown names fall
     * back to black.
     */
    private void triggerAnimationColor(String color)
    {
        switch(color)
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
                break;
        }
    }

    /**
     * Reposts itself with no delay, so it runs on each pass of the main looper until the stop
     * touch or onDestroy removes it. Elapsed time comes from uptimeMillis minus startTime.
     */
    private Runnable updateTimerThread = new Runnable()
    {

        public void run()
        {
            long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

                updatedTime = startFromValue + timeInMilliseconds;

            timerCounter.setText(Tools.MsToSec(updatedTime));

            customHandler.postDelayed(this, 0);
            // Set here rather than on start, so a press counts as a stop only after the first
            // update has run.
            timerRunning=true;
        }

    };
    private void triggerInspection()
    {
        // Lasts inspectionTime plus 500 ms, with a tick every 500 ms. onTick shows whole seconds
        // left through integer division: for 15000 ms, about 15500 ms remain at start and 15 is
        // shown. When the countdown ends, the solve starts by itself with no release needed.
        inspectionTimer= new CountDownTimer(inspectionTime+500,500){
            @Override
            public void onTick(long millisUntilFinished)
            {
                timerCounter.setText(String.valueOf(Math.round(millisUntilFinished / 1000)));
            }
            @Override
            public void onFinish()
            {
                triggerAnimationColor("green");
                startTime = SystemClock.uptimeMillis();
                customHandler.postDelayed(updateTimerThread, 0);
            }
        }.start();
    }
    /**
     * Clears both players' rounds and scores, including the shared Tools.opTIMES. It also sets
     * Tools.reset_NOT_Initiated, which an incoming "readyToReset" message clears.
     */
    private void resetData()
    {
        myTimes.clear();
        opTimes.clear();
        Tools.opTIMES.clear();
        myScore=0;
        opScore=0;
        messageNumber=0;
        scoreView.setText(myScore+":"+opScore);
        timeDifference.clear();
        differenceView.setText("");
        roundNumber=1;
        roundView.setText("Round 1");
        timerCounter.setText("");
        opLastTimeView.setText(" -  -  -  - ");
        differenceView.setText("");
        myLastTimeView.setText(" -  -  -  - ");
        differenceView.setBackgroundColor(Color.parseColor("#00ffffff"));

        Tools.reset_NOT_Initiated = true;
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        resetData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running solve or countdown stops with this screen.
        customHandler.removeCallbacks(updateTimerThread);
        if (inspectionTimer != null)
            inspectionTimer.cancel();

        // Stop the Bluetooth connect, get rid of all variables
        if (Timer_main.connectService != null) {
            // Pending messages are dropped before stopping, so none reach this screen after it is
            // gone.
            mMasterHandler.removeCallbacksAndMessages(null);
            mSlaveHandler.removeCallbacksAndMessages(null);
            Timer_main.connectService.stop();
            Timer_main.connectService = null;
        }

        // Make sure we're not doing discovery anymore
        if (BA.isDiscovering())
            BA.cancelDiscovery();
        // Leaving the duel also turns the device's Bluetooth off.
        if(BA.isEnabled())
            BA.disable();
        isTouchON=false;
    }

    @Override
    public void onBackPressed() {
        // Exits only when this press comes within Tools.TIME_INTERVAL milliseconds of the previous
        // one; otherwise a hint is shown. mBackPressed is updated on every press, so each press
        // restarts the window.
        if (mBackPressed + Tools.TIME_INTERVAL > System.currentTimeMillis())
        {
            super.onBackPressed();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // opTIMES is static and outlives this screen, so it is emptied before going back.
            Tools.opTIMES.clear();
            startActivity(intent);
        }
        else
            Toast.makeText(getBaseContext(), "Click again to exit", Toast.LENGTH_SHORT).show();

        mBackPressed = System.currentTimeMillis();
    }
}
