/*
 * The device list is filled from the bonded set at creation and then from ACTION_FOUND broadcasts
 * while a discovery started here runs. Both sources go through addDevice, which skips a row that
 * is already listed. Whether the user picks a device or presses back, discovery is cancelled and
 * Timer_main.connectService is stopped and cleared before the next screen starts. onDestroy
 * cancels any discovery still running and unregisters the receiver.
 */
package com.braletro.lolix.rubiccubezone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Set;

/**
 * Lists the paired devices and those that discovery finds, one "name\naddress" row each. A pick
 * stores the address as "targetDevice" and opens Timer_duel as master; back reopens Timer_main.
 */
public class BluetoothDevices extends Activity
{
    private BluetoothAdapter BA;
    private ArrayAdapter<String> devicesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_devices);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        BA = BluetoothAdapter.getDefaultAdapter();
        // Starts with no rows; each row is a plain string, and addDevice compares rows by string
        // equality.
        devicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView devicesList = (ListView) findViewById(R.id.devicesListView);
        devicesList.setAdapter(devicesAdapter);
        devicesList.setOnItemClickListener(deviceClickListener);

        // The null check covers a failed query; an empty set just adds no rows.
        Set<BluetoothDevice> paired = BA.getBondedDevices();
        if (paired != null)
        {
            for (BluetoothDevice device : paired)
            {
                addDevice(device);
            }
        }

        // The receiver is registered before discovery starts, so no found-device broadcast can
        // arrive before it is listening.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // A discovery already running is cancelled first, so the one started next begins from
        // here.
        if (BA.isDiscovering())
        {
            BA.cancelDiscovery();
        }
        BA.startDiscovery();
    }

    private void addDevice(BluetoothDevice device)
    {
        // A row is the name and the address joined by a newline, e.g. "Paired\n00:11:22:33:44:55".
        String row = device.getName() + "\n" + device.getAddress();
        // A paired device can also be found again by discovery.
        if (devicesAdapter.getPosition(row) < 0)
        {
            devicesAdapter.add(row);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null)
                {
                    addDevice(device);
                }
            }
        }
    };

    private final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Discovery is stopped because this screen finishes here.
            BA.cancelDiscovery();
            String row = devicesAdapter.getItem(position);
            // The address is everything after the last newline, so "Paired\n00:11:22:33:44:55"
            // gives "00:11:22:33:44:55", even if the name itself holds a newline.
            String address = row.substring(row.lastIndexOf('\n') + 1);
            // commit() writes synchronously, so the address is stored before Timer_duel starts.
            getApplicationContext().getSharedPreferences("RubicCubeZone", MODE_PRIVATE).edit()
                    .putString("targetDevice", address).commit();
            stopListening();
            // No "type" extra: Timer_duel starts as master and connects to targetDevice.
            startActivity(new Intent(getApplicationContext(), Timer_duel.class));
            finish();
        }
    };

    // Timer_main finished without stopping its listening service; the next screen makes a new one.
    private void stopListening()
    {
        // Stopping the service moves it to STATE_NONE; nulling the static field lets the next
        // screen see that no service exists.
        if (Timer_main.connectService != null)
        {
            Timer_main.connectService.stop();
            Timer_main.connectService = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        BA.cancelDiscovery();
        stopListening();
        // A new Timer_main is started, because the one that opened this screen has finished.
        startActivity(new Intent(getApplicationContext(), Timer_main.class));
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Null-checked because onDestroy can run even if onCreate did not finish.
        if (BA != null && BA.isDiscovering())
        {
            BA.cancelDiscovery();
        }
        // If onCreate stopped before registerReceiver, unregistering throws
        // IllegalArgumentException, which is ignored.
        try
        {
            unregisterReceiver(mReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // not registered
        }
    }
}
