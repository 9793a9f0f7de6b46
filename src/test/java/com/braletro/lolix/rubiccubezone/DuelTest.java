/*
 * Drives the Bluetooth duel end to end under Robolectric. The app's side runs for real, and the
 * test plays the rival: it writes packets into the shadow socket's input feeder and reads the
 * app's packets from its output sink. The master test goes from the bonded-device list through two
 * scored rounds to the results table, the saved row and the reset handshake. The slave test starts
 * from a received setup packet, and the last test drives the results table's updateTIMES broadcast
 * on its own. Tools and Timer_main hold static state that carries over between tests, so setUp
 * resets it and tearDown stops the connection service.
 */
package com.braletro.lolix.rubiccubezone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DuelTest {

    /**
     * Lets await take lambdas that throw checked exceptions, such as InputStream.available, which
     * a BooleanSupplier cannot do.
     */
    interface Check { boolean ok() throws Exception; }

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice rival = ba.getRemoteDevice("00:11:22:33:44:55");

    @Before
    public void setUp() throws Exception {
        // Each test gets a new database, an empty opTIMES list and the reset flag raised; opTIMES
        // is static and scoreAfter watches its size, so leftovers from an earlier test would skew
        // the checks.
        MainActivityTest.freshDatabase();
        Tools.opTIMES.clear();
        Tools.reset_NOT_Initiated = true;
        shadowOf(ba).setEnabled(true);
    }

    @After
    public void tearDown() {
        // connectService is static and its link threads outlive the test's activities, so it is
        // stopped and cleared before the next test starts one.
        if (Timer_main.connectService != null) Timer_main.connectService.stop();
        Timer_main.connectService = null;
    }

    // Idles the main looper until the check holds, giving the link threads time; never while a clock runs.
    private static void await(Check c) throws Exception {
        // Up to 250 rounds with a 20 ms sleep give the background threads about five seconds
        // before the test fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.ok()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static ByteBuffer read(InputStream sink, int n) throws Exception {
        // Waits until n bytes are queued, so the single read returns them all; a short read fails
        // the assert.
        await(() -> sink.available() >= n);
        byte[] b = new byte[n];
        assertEquals(n, sink.read(b));
        return ByteBuffer.wrap(b);
    }

    private static void feed(BluetoothSocket socket, byte[] packet) throws Exception {
        // Bytes written here are what the app reads from the socket's input stream.
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        out.write(packet);
        out.flush();
    }

    // The stand-in sends its time; returns the score once the packet is taken in.
    private static String scoreAfter(Activity duel, BluetoothSocket socket, long ms) throws Exception {
        int had = Tools.opTIMES.size();
        // A 9-byte time packet: tag byte 1, then the time as an 8-byte long.
        feed(socket, ByteBuffer.allocate(9).put((byte) 1).putLong(ms).array());
        // The test takes growth of Tools.opTIMES as the sign that the app has handled the packet
        // and updated the score.
        await(() -> Tools.opTIMES.size() > had);
        return text(duel.findViewById(R.id.Score));
    }

    // Presses and releases the clock's area through the window, as a finger does.
    private static void touch(View pad) {
        int[] xy = new int[2];
        // Aiming one pixel inside animationLayout's top-left corner keeps the event on that view,
        // while the root passes it through every parent on the way.
        pad.findViewById(R.id.animationLayout).getLocationInWindow(xy);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            pad.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + 1, xy[1] + 1, 0));
        }
    }

    // Closes the duel and checks that its clock or countdown shows no more change.
    private static void closeStopsTheClock(ActivityController<Timer_duel> screen) {
        TextView clock = screen.get().findViewById(R.id.myTime);
        String shown = text(clock);
        // Every teardown callback runs before the clock moves, so any runnable still posted
        // afterwards would change the text.
        screen.pause().stop().destroy();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).runOneTask(); // screen frames come first
        assertEquals(shown, text(clock));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    // Press and release, let the inspection (if any) run out by itself, solve for ms, press to stop.
    private static void solve(Activity duel, long ms, boolean inspection) {
        View pad = duel.findViewById(R.id.mainLayout);
        TextView clock = duel.findViewById(R.id.myTime);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The first change of text after the touch marks the start of the countdown.
        String before = text(clock);
        touch(pad);
        if (inspection) {
            for (int i = 0; i < 20 && text(clock).equals(before); i++) looper.runOneTask();
            assertEquals("1", text(clock)); // the countdown, not the clock, starts
        }
        // Clock text such as 0:05.500 has a colon and the countdown's digits do not, so this loop
        // waits for the timer proper.
        for (int i = 0; i < 40 && !text(clock).contains(":"); i++) looper.runOneTask();
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // Screen frames hold the clock's repost back a few ms, so the time is ms or a little more.
        for (int i = 0; i < 40 && text(clock).compareTo(Tools.MsToSec(ms)) < 0; i++) looper.runOneTask();
        // The loop above can compare strings because MsToSec keeps a fixed layout, such as
        // 0:05.500, while minutes stay one digit. This second touch stops the clock.
        touch(pad);
    }

    @Test
    public void masterPlaysTwoInspectedRoundsAndSavesTheDuel() throws Exception {
        // Two rounds, one second of inspection and the 4x4x4 cube; the setup packet checked below
        // must carry these values.
        app.getSharedPreferences("MyPrefsOptions", 0).edit().putInt("RoundCounter", 2)
                .putInt("InspectionTime", 1).putString("ScrambleType", "4x4x4").commit();
        // With one bonded device, item 0 of the list is the rival, and clicking it starts
        // Timer_duel.
        shadowOf(ba).setBondedDevices(Collections.singleton(rival));
        BluetoothDevices list = Robolectric.buildActivity(BluetoothDevices.class).setup().get();
        ((ListView) list.findViewById(R.id.devicesListView)).performItemClick(null, 0, 0);
        ActivityController<Timer_duel> screen = Robolectric.buildActivity(Timer_duel.class, shadowOf(list).getNextStartedActivity()).setup();
        Timer_duel duel = screen.get();

        // The test expects the app's writes to arrive in this socket's output sink and reads them
        // from there.
        BluetoothSocket socket = rival.createRfcommSocketToServiceRecord(null);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // The 97-byte setup packet opens with tag 2, then the round count 2, the inspection time
        // in ms (1 s in prefs gives 1000) and 4 for the 4x4x4 cube; the remaining bytes are not
        // checked.
        ByteBuffer setup = read(sink, 97);
        assertEquals(2, setup.get());
        assertEquals(2, setup.getInt());
        assertEquals(1000, setup.getInt());
        assertEquals(4, setup.getInt());

        // Round 1: own time first, the opponent's equal time scores both.
        solve(duel, 5000, true);
        // The app's own time goes out as a 65-byte packet with tag 1 at offset 0 and the time as a
        // long at offset 1. Frames can push it a few ms past 5000, so the value is read rather
        // than assumed.
        ByteBuffer sent = read(sink, 65);
        assertEquals(1, sent.get(0));
        long mine1 = sent.getLong(1);
        // Sending back exactly mine1 makes the times equal, so both sides score and the label goes
        // from 0:0 to 1:1.
        assertEquals("1:1", scoreAfter(duel, socket, mine1));
        // Round 2: opponent's time first, the slower loses; inspection must run again.
        assertEquals("1:1", scoreAfter(duel, socket, 5500));
        solve(duel, 6000, true);
        long mine2 = read(sink, 65).getLong(1);
        // mine2 is at least 6000, which is above 5500, so the rival takes the round; the label
        // reads 1:2, own points first.
        assertEquals("1:2", text(duel.findViewById(R.id.Score)));
        ByteBuffer score = read(sink, 65);
        // After the last round, a 65-byte packet with tag 4 carries 2 at offset 1 and 1 at offset
        // 5, while the label reads 1:2.
        assertEquals(4, score.get(0));
        assertEquals(2, score.getInt(1));
        assertEquals(1, score.getInt(5));

        // The duel has started the results screen; its intent is replayed into a Duel_Table built
        // here.
        Intent results = shadowOf(duel).getNextStartedActivity();
        Duel_Table table = Robolectric.buildActivity(Duel_Table.class, results).setup().get();
        assertEquals("1:2", text(table.findViewById(R.id.scoreLabel)));
        ListView rows = table.findViewById(R.id.recordsListView);
        // Row 1 is round 2. For example, mine2 = 6003 gives a difference of - 0:00.503.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(Tools.MsToSec(mine2), text(row.findViewById(R.id.myTime)));
        assertEquals("0:05.500", text(row.findViewById(R.id.opTime)));
        assertEquals("- " + Tools.MsToSec(mine2 - 5500), text(row.findViewById(R.id.diff)));
        // Row 0, the tied first round, shows DRAW in place of a difference.
        assertEquals("DRAW", text(rows.getAdapter().getView(0, null, rows).findViewById(R.id.diff)));
        // Exactly one duel row is saved, holding the final score and the cube.
        assertEquals(1, new Sql_database(app).open("duelTABLE")
                .getTimeByQuery("SELECT COUNT(*) FROM duelTABLE WHERE score='1:2' AND cube='4x4x4'"));
        // Tag byte 2 followed by the text sec, 4 bytes in all.
        assertEquals("\2sec", new String(read(sink, 4).array()));

        // Reset: first press offers, the opponent's readyToReset lets the next press reset.
        View reset = table.findViewById(R.id.resetButton);
        // The first press only offers a reset; reset_NOT_Initiated stays true until the rival's
        // readyToReset is handled.
        reset.performClick();
        assertEquals("\2readyToReset", new String(read(sink, 13).array()));
        feed(socket, "\2readyToReset".getBytes());
        // The flag drops once the echoed readyToReset is handled, which arms the next press.
        await(() -> !Tools.reset_NOT_Initiated);
        // The second press sends reset and closes the table.
        reset.performClick();
        assertEquals("\2reset", new String(read(sink, 6).array()));
        assertTrue(table.isFinishing());

        // A countdown still running when the duel closes stops with it.
        touch(duel.findViewById(R.id.mainLayout));
        // With 1 s of inspection, the first task after the touch already shows the countdown's 1.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("1", text(duel.findViewById(R.id.myTime)));
        closeStopsTheClock(screen);
    }

    @Test
    public void slaveStartsFromTheSetupPacketAndScoresItsWinWhileTheNextRoundRuns() throws Exception {
        Activity main = MainActivityTest.click(MainActivityTest.launch(), "Timer", Timer_main.class);
        // The server socket of the service that Timer_main started accepts a connection from the
        // rival; the returned socket is the one the test feeds and reads.
        BluetoothSocket socket = shadowOf(ConnectionLogicTest.serverSocket(Timer_main.connectService)).deviceConnected(rival);
        await(() -> Timer_main.connectService.getState() == ConnectionLogic.STATE_CONNECTED);
        // Drains every activity started so far, so the next getNextStartedActivity returns the one
        // the setup packet opens.
        while (shadowOf(main).getNextStartedActivity() != null) { }

        // A 13-byte setup packet: tag 2, 3 rounds, no inspection and cube code 2, which the intent
        // extras below read back as 2x2x2.
        feed(socket, ByteBuffer.allocate(13).put((byte) 2).putInt(3).putInt(0).putInt(2).array());
        // Main finishes once it has handed over to the duel screen.
        await(main::isFinishing);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Timer_duel.class.getName(), started.getComponent().getClassName());
        assertEquals("slave", started.getStringExtra("type"));
        assertEquals(3, started.getIntExtra("roundCount", 0));
        assertEquals(0, started.getIntExtra("inspectionTime", -1));
        assertEquals("2x2x2", started.getStringExtra("cubeType"));

        ActivityController<Timer_duel> screen = Robolectric.buildActivity(Timer_duel.class, started).setup();
        Timer_duel duel = screen.get();
        // With no inspection, solve goes straight to the clock.
        solve(duel, 4000, false);
        long mine = read(shadowOf(socket).getOutputStreamSink(), 65).getLong(1);
        // The opponent's round-1 time comes in 9 s into round 2: round 1 is still scored by its own times.
        touch(duel.findViewById(R.id.mainLayout));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.runOneTask();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        feed(socket, ByteBuffer.allocate(9).put((byte) 1).putLong(4500).array());
        // The running clock reposts itself, so tasks run one by one instead of idling.
        for (int i = 0; i < 250 && Tools.opTIMES.isEmpty(); i++, Thread.sleep(20)) looper.runOneTask();
        // The clock still reads 0:09.x, so round 2 is running while the score below comes from
        // round 1's times.
        assertTrue(text(duel.findViewById(R.id.myTime)).startsWith("0:09."));
        // mine is about 4000, which is under 4500, so this side wins and the label reads 1:0, own
        // points first.
        assertEquals("1:0", text(duel.findViewById(R.id.Score)));
        // For mine = 4000 this reads + 0:00.500.
        assertEquals("Time difference: + " + Tools.MsToSec(4500 - mine), text(duel.findViewById(R.id.TimeDifference)));
        // Two backs within two seconds leave for the menu.
        duel.onBackPressed();
        // The first back press only arms the exit.
        assertNull(shadowOf(duel).getNextStartedActivity());
        duel.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(duel).getNextStartedActivity().getComponent().getClassName());
        closeStopsTheClock(screen);
    }

    @Test
    public void resultsAreScoredAndSavedOnceEveryOpponentTimeIsIn() {
        // One opponent time against two own times, so the table must wait for the second.
        Tools.opTIMES.add("4000");
        // Own times 5000 and 6000 over two rounds on the 3x3x3 cube.
        Intent results = new Intent(app, Duel_Table.class).putExtra("roundCount", 2).putExtra("cubeType", "3x3x3")
                .putStringArrayListExtra("myArray", new ArrayList<>(Arrays.asList("5000", "6000")));
        Duel_Table table = Robolectric.buildActivity(Duel_Table.class, results).setup().get();
        // Timer_duel sends this on the opponent's "sec": too early it changes nothing, repeated it counts once.
        app.sendBroadcast(new Intent("updateTIMES"));
        shadowOf(Looper.getMainLooper()).idle();
        // Now both opponent times are in: 5000 loses to 4000 and 6000 beats 7000, so the score is
        // 1:1.
        Tools.opTIMES.add("7000");
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent("updateTIMES"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1:1", text(table.findViewById(R.id.scoreLabel)));
        assertEquals(1, new Sql_database(app).open("duelTABLE").getTimeByQuery("SELECT COUNT(*) FROM duelTABLE"));
    }
}
