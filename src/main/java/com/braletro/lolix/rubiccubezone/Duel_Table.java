/*
 * Shows a duel's result table. Own times arrive as millisecond strings in the starting Intent, and
 * the opponent's collect in the shared Tools.opTIMES. Once opTIMES holds roundCount entries,
 * timeCompare scores each round, convertArrays formats the lists, setAdaptersTEXT fills the list
 * and score label, and saveData stores a row. Until then only own times show, and an "updateTIMES"
 * broadcast later runs the same chain. A reset broadcast or the reset button closes the screen,
 * and a double back press ends the duel and turns Bluetooth off.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Duel_Table extends Activity {

    private ListView mainListView;

    private TextView scoreTextView, opNameTextView;

    private Button resetButton;

    private MyAdapterDuel adapter;

    /**
     * Columns handed to MyAdapterDuel; myTimesList holds raw millisecond strings until both sides
     * are complete, then formatted ones.
     */
    private ArrayList<String> opTimesList = new ArrayList<>();
    private ArrayList<String> myTimesList = new ArrayList<>();
    private ArrayList<String> difTimesList = new ArrayList<>();
    /**
     * Formatted own times used while the opponent is incomplete, so myTimesList stays raw for a
     * later timeCompare.
     */
    private ArrayList<String> myTimesListTemp = new ArrayList<>();
    public ArrayList<String> nubersList = new ArrayList<>();

    /**
     * Only ever incremented; a drawn round counts for both.
     */
    private int myScore, opScore;
    private String cubetype;

    private Sql_database DatabaseObject = new Sql_database(this);
    private ResetReceiver receiverRES = new ResetReceiver();
    private UpdateReceiver receiverUPD = new UpdateReceiver();

    private BluetoothAdapter BA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duel_table);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DatabaseObject.open("duelTABLE");

        BA = BluetoothAdapter.getDefaultAdapter();

        // If the results are complete below, the update receiver is removed again, so a later
        // "updateTIMES" cannot score the rounds twice.
        IntentFilter updateFilter = new IntentFilter("updateTIMES");
        IntentFilter resetFilter = new IntentFilter("initializeRESET");
        registerReceiver(receiverUPD, updateFilter);
        registerReceiver(receiverRES, resetFilter);

        TextView myNameTextView = (TextView) findViewById(R.id.myListLabel);
        opNameTextView = (TextView) findViewById(R.id.opListLabel);
        scoreTextView = (TextView) findViewById(R.id.scoreLabel);

        mainListView = (ListView) findViewById(R.id.recordsListView);
        resetButton = (Button) findViewById(R.id.resetButton);

        Intent startIntent = getIntent();
        myNameTextView.setText(startIntent.getCharSequenceExtra("myName"));
        opNameTextView.setText(startIntent.getCharSequenceExtra("opName"));
        myTimesList = startIntent.getStringArrayListExtra("myArray");
        final int roundCount = startIntent.getIntExtra("roundCount", 5);
        cubetype = startIntent.getStringExtra("cubeType");

        // For example, with roundCount 5 and 3 opponent times, the else branch shows own times
        // alone.
        if (Tools.opTIMES.size() == roundCount) {
            // Order matters: timeCompare parses myTimesList as raw milliseconds, and convertArrays
            // then replaces that list with MsToSec strings.
            timeCompare(Tools.opTIMES, myTimesList);
            convertArrays(Tools.opTIMES, myTimesList);
            setAdaptersTEXT();
            saveData();
            try {
                unregisterReceiver(receiverUPD);
            } catch (IllegalArgumentException e) {
            }
            Tools.sendString("sec");
        } else {
            convertArrays(Tools.opTIMES, myTimesList);
        }
    }

    /**
     * With equal sizes it rebuilds both display lists and leaves the adapter to setAdaptersTEXT.
     * Otherwise it formats only own times and shows them at once, beside opTimesList and an
     * emptied difference column.
     */
    private void convertArrays(ArrayList<String> opTIMES, ArrayList<String> myTIMES) {
        if (opTIMES.size() == myTIMES.size()){
            opTimesList = new ArrayList<>();
            myTimesList = new ArrayList<>();
            for (int i = 0; i < opTIMES.size(); i++) {
                String opTimeText = Tools.MsToSec(Long.parseLong(opTIMES.get(i)));
                String myTimeText = Tools.MsToSec(Long.parseLong(myTIMES.get(i)));
                opTimesList.add(i, opTimeText);
                myTimesList.add(i, myTimeText);
            }
        } else {
            myTimesListTemp = new ArrayList<>();
            difTimesList = new ArrayList<>();
            for (int i = 0; i < myTIMES.size(); i++) {
                String myTimeText = Tools.MsToSec(Long.parseLong(myTIMES.get(i)));
                myTimesListTemp.add(i, myTimeText);
            }
            adapter = new MyAdapterDuel(getApplicationContext(), myTimesListTemp, opTimesList, difTimesList);
            mainListView.setAdapter(adapter);
        }
    }

    /**
     * Subtracts the opponent's time from own per round, so a positive value means own was slower.
     * Own 12500 against 11000 gives 1500, so opScore rises and the row reads "- " plus
     * MsToSec(1500). Scores and rows add to what is already there.
     */
    private void timeCompare(ArrayList<String> opTIMES, ArrayList<String> myTIMES) {
        for (int i = 0; i < opTIMES.size(); i++) {
            long OpTime_LONG = Long.parseLong(opTIMES.get(i));
            long myTime_LONG = Long.parseLong(myTIMES.get(i));
            long timeDifference = myTime_LONG - OpTime_LONG;
            if (timeDifference > 0) {
                opScore++;
                difTimesList.add("- " + Tools.MsToSec(timeDifference));
            } else if (timeDifference == 0) {
                difTimesList.add("DRAW");
                opScore++;
                myScore++;
            } else {
                myScore++;
                difTimesList.add("+ " + Tools.MsToSec(timeDifference));
            }
        }
    }

    /**
     * The score label puts own score first, e.g. "3:2".
     */
    private void setAdaptersTEXT() {
        adapter = new MyAdapterDuel(getApplicationContext(), myTimesList, opTimesList, difTimesList);
        mainListView.setAdapter(adapter);
        scoreTextView.setText(myScore + ":" + opScore);
    }

    /**
     * Changes the button's look and label. When Tools.reset_NOT_Initiated is false it sends
     * "reset" and closes; otherwise it sends "readyToReset" and stays open.
     */
    public void restartCLICK(View view) {
        resetButton.setBackgroundResource(R.drawable.reset_green_button);
        resetButton.setText("Ready");
        resetButton.setTextColor(Color.parseColor("#06d717"));

        if(!Tools.reset_NOT_Initiated) {
            Tools.sendString("reset");
            finish();
        } else {
            Tools.sendString("readyToReset");
        }
    }

    /**
     * Reads the score and opponent name back from the labels, so it must follow setAdaptersTEXT.
     * The stamp is time then the stored date pattern, e.g. "HH:mm:ss dd-MM-yyyy" by default.
     */
    private void saveData(){
        SharedPreferences sharedpref = getSharedPreferences(Tools.MyPREFERENCES, MODE_PRIVATE);
        String dateFormat = sharedpref.getString("DateFormat", "dd-MM-yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss " + dateFormat);
        String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
        DatabaseObject.insertDuelData(scoreTextView.getText().toString(), " vs. " + opNameTextView.getText().toString(), cubetype, currentDateandTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One try covers both calls, so an exception from the first skips the second; the update
        // receiver may already be gone from onCreate.
        try {
            unregisterReceiver(receiverRES);
            unregisterReceiver(receiverUPD);
        } catch (IllegalArgumentException e) {
            Log.d("----ON STOP", "Receiver is already unregistered");
        }
    }

    /**
     * Scores only once every opponent time is in, one per own time, and then unregisters itself,
     * as onCreate does, so the rounds are scored and saved once; the "sec" send is not repeated
     * here.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateTIMES") && Tools.opTIMES.size() == myTimesList.size()) {
                timeCompare(Tools.opTIMES, myTimesList);
                convertArrays(Tools.opTIMES, myTimesList);
                setAdaptersTEXT();
                saveData();
                unregisterReceiver(this);
                Toast.makeText(context, "Score updated", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("initializeRESET")) {
                finish();
            }
        }
    }

    /**
     * Starts at 0, so the first press always gets the toast.
     */
    private long mBackPressed;
    @Override
    public void onBackPressed(){
        // Presses at t and t+1500 exit, while t and t+2500 only repeat the toast, since the
        // timestamp updates on every press.
        if (mBackPressed + Tools.TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The next Duel_Table checks this shared list against roundCount, so it is emptied on
            // exit.
            Tools.opTIMES.clear();
            startActivity(intent);
            // Stops and drops the shared connection, then cancels discovery and disables the
            // adapter.
            if (Timer_main.connectService != null){
                Timer_main.connectService.stop();
                Timer_main.connectService = null;
            }
            if (BA.isDiscovering()){
                BA.cancelDiscovery();
            }
            if (BA.isEnabled()) {
                BA.disable();
            }
        } else {
            Toast.makeText(getBaseContext(), "Click again to exit", Toast.LENGTH_SHORT).show();
        }
        mBackPressed = System.currentTimeMillis();
    }
}
