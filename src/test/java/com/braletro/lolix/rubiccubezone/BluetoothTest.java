/*
 * Exercises the Bluetooth path through Timer_main, BluetoothDevices and ConnectionLogic with
 * Robolectric's shadow adapter. Each test starts with a fresh database, no leftover static service
 * and Bluetooth on, and tearDown stops the link the timer made. The link's threads run for real,
 * so await alternates idling the main looper with short sleeps. One test covers listening,
 * re-creation, taking an incoming link and turning Bluetooth off. The other covers duplicate rows,
 * the stored pick and the handoff to Timer_duel.
 */
package com.braletro.lolix.rubiccubezone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ConnectionLogic link;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.freshDatabase();
        // Clears a service that an earlier test may have left in the static field.
        Timer_main.connectService = null;
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (link != null) link.stop();
    }

    // Runs main-looper tasks until done, waiting for the link's threads.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s, before the final check fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // Timer_main from the menu, which with Bluetooth on asks to be discoverable.
    private Timer_main openTimer() {
        Timer_main timer = (Timer_main) MainActivityTest.click(MainActivityTest.launch(), "Timer", Timer_main.class);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(timer).getNextStartedActivity().getAction());
        // Kept so tearDown can stop it.
        link = Timer_main.connectService;
        return timer;
    }

    /**
     * shown is the expected visibility of the search button and its label; picture is the drawable
     * the BT button's background was made from.
     */
    private static void views(Timer_main a, int shown, int picture) {
        assertEquals(shown, a.findViewById(R.id.bt_search).getVisibility());
        assertEquals(shown, a.findViewById(R.id.connection_txt).getVisibility());
        assertEquals(picture, shadowOf(a.findViewById(R.id.BT_Button).getBackground()).getCreatedFromResId());
    }

    @Test
    public void timerListensTakesAnIncomingLinkAndTurnsBluetoothOff() throws Exception {
        Timer_main timer = openTimer();
        views(timer, View.VISIBLE, R.drawable.bluetooth2);
        assertEquals(ConnectionLogic.STATE_LISTEN, link.getState());
        // Made anew, as on a rotation, the screen stops the old service before its own listens.
        ConnectionLogic old = link;
        // A second Timer_main replaces the static service, and the old one must have been stopped.
        Robolectric.buildActivity(Timer_main.class).setup();
        link = Timer_main.connectService;
        assertEquals(ConnectionLogic.STATE_NONE, old.getState());
        assertEquals(ConnectionLogic.STATE_LISTEN, link.getState());

        // The shadow server socket lets a device connect, which ends the accept thread's accept()
        // and links.
        shadowOf(ConnectionLogicTest.serverSocket(link)).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        await(() -> link.getState() == ConnectionLogic.STATE_CONNECTED);

        // The BT button turns the adapter off.
        timer.findViewById(R.id.BT_Button).performClick();
        assertFalse(adapter.isEnabled());
        // The system's broadcast, which the shadow adapter does not send.
        timer.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Delivers the broadcast to the screen's receiver, which then hides the views and swaps
        // the picture.
        shadowOf(Looper.getMainLooper()).idle();
        views(timer, View.INVISIBLE, R.drawable.bluetooth1);
    }

    @Test
    public void pickedDeviceIsStoredAndOpensTheDuelAsMaster() {
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(paired).setName("Paired");
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        // Only the first device is bonded; the second can appear only through discovery.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

        Timer_main timer = openTimer();
        // The search button finishes the timer and opens BluetoothDevices.
        timer.findViewById(R.id.bt_search).performClick();
        assertTrue(timer.isFinishing());
        Intent next = shadowOf(timer).getNextStartedActivity();
        assertEquals(BluetoothDevices.class.getName(), next.getComponent().getClassName());
        BluetoothDevices devices = Robolectric.buildActivity(BluetoothDevices.class, next).setup().get();

        // Discovery finds a new device, and the paired one again (not listed twice).
        for (BluetoothDevice d : new BluetoothDevice[] {found, paired}) {
            devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = devices.findViewById(R.id.devicesListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Paired\n00:11:22:33:44:55", list.getAdapter().getItem(0));

        // Index 1 is the found device; its address is what must be stored.
        shadowOf(list).performItemClick(1);
        assertEquals("66:77:88:99:AA:BB", RuntimeEnvironment.getApplication()
                .getSharedPreferences("RubicCubeZone", 0).getString("targetDevice", null));
        Intent duel = shadowOf(devices).getNextStartedActivity();
        assertEquals(Timer_duel.class.getName(), duel.getComponent().getClassName());
        // Without a "type" extra, Timer_duel starts as master.
        assertFalse(duel.hasExtra("type"));
        assertTrue(devices.isFinishing());
        assertFalse(adapter.isDiscovering());
        // The pick also stopped the service the timer had left listening.
        assertEquals(ConnectionLogic.STATE_NONE, link.getState());
    }
}
