/*
 * Exercises the solo timer screen. Touches through the window start and stop the clock while the
 * test moves Robolectric's clock by hand. The results are checked in timesTABLE rows and in the
 * best and average labels. Averages, +2, delete, the inspection countdown and leaving the screen
 * are each traced with set times, so the shown strings can be compared exactly.
 */
package com.braletro.lolix.rubiccubezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    private Sql_database db;

    @Before
    public void setUp() throws Exception {
        db = MainActivityTest.freshDatabase();
        ShadowChoreographer.setFrameDelay(Duration.ZERO); // frames must not move the clock
    }

    private static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsOptions", Context.MODE_PRIVATE).edit();
    }

    private static String text(Timer_main t, int id) {
        return ((TextView) t.findViewById(id)).getText().toString();
    }

    // Touches the free area of mainLayout, above no button, through the window as a finger does.
    private static void touch(Timer_main t, int action) {
        int[] xy = new int[2];
        t.findViewById(R.id.animationLayout).getLocationInWindow(xy);
        t.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + 1, xy[1] + 1, 0));
    }

    // Moves the clock while the timer's 0-delay runnable keeps reposting itself.
    private static void tick(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // Five tasks give the reposting runnable a fixed margin to read the moved clock and
        // redraw.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static void solve(Timer_main t, long ms) {
        touch(t, MotionEvent.ACTION_DOWN);
        touch(t, MotionEvent.ACTION_UP);
        // tick(0) lets the runnable start at the press time before the clock moves, so the solve
        // reads exactly ms.
        tick(0);
        tick(ms);
        touch(t, MotionEvent.ACTION_DOWN);
        touch(t, MotionEvent.ACTION_UP);
    }

    private long count(String where) {
        return db.getTimeByQuery("SELECT COUNT(*) FROM timesTABLE WHERE " + where);
    }

    private static String is(String scramble) {
        // Doubling single quotes keeps a scramble that contains a quote a valid SQL string
        // literal.
        return "scramble='" + scramble.replace("'", "''") + "'";
    }

    @Test
    public void solveFromTheMenuIsTimedSavedAndCounted() {
        prefs().putString("ScrambleType", "2x2x2").commit();
        Timer_main t = (Timer_main) MainActivityTest.click(MainActivityTest.launch(), "Timer", Timer_main.class);
        assertEquals("2x2x2", text(t, R.id.cubeTypeLabel));
        String shown = text(t, R.id.myScramble);
        solve(t, 1234);
        assertEquals("0:01.234", text(t, R.id.myTime));
        assertEquals(1, count("1"));
        // The LIKE pattern checks only the date's shape: each underscore matches one character
        // between the fixed colons, space and dashes.
        assertEquals(1, count("time=1234 AND cube='2x2x2' AND " + is(shown) + " AND date LIKE '__:__:__ __-__-____'"));
        assertEquals("0:01.234", text(t, R.id.bestvalue));
        // One solve is fewer than five, so the average of 5 shows dashes.
        assertEquals("- - - - -", text(t, R.id.avg5value));
        assertNotEquals(shown, text(t, R.id.myScramble));
        touch(t, MotionEvent.ACTION_DOWN); // the next press begins a solve, it stores nothing
        assertEquals(1, count("1"));
    }

    @Test
    public void averagesUseTheNewestRowsOfTheChosenCubeOnly() {
        db.insertTime(99000, "3x3x3", "a", "d");
        for (int i = 0; i < 7; i++) db.insertTime(5000, "3x3x3", "a", "d");
        for (int ms : new int[]{1000, 2000, 3000, 4000, 10000}) db.insertTime(ms, "3x3x3", "a", "d");
        db.insertTime(500, "2x2x2", "b", "d");
        db.insertTime(500, "2x2x2", "b", "d");
        Timer_main t = Robolectric.buildActivity(Timer_main.class).setup().get();
        // The two 500 ms 2x2x2 rows are ignored, so the best is the 3x3x3 1000.
        assertEquals("0:01.000", text(t, R.id.bestvalue));
        assertEquals("0:04.000", text(t, R.id.avg5value)); // plain mean, nothing dropped
        // The newest twelve are 1000, 2000, 3000, 4000, 10000 and seven 5000s, which sum to 55000,
        // and 55000 / 12 = 4583.3; the oldest 99000 falls outside them.
        assertEquals("0:04.583", text(t, R.id.avg12value));
        // Thirteen rows are too few for an average of 1000.
        assertEquals("- - - - -", text(t, R.id.avg1000value));
    }

    @Test
    public void plusTwoRewritesOnlyTheNewSolveAndDeleteRemovesTheNewestRow() {
        db.insertTime(7000, "3x3x3", "old", "d");
        Timer_main t = Robolectric.buildActivity(Timer_main.class).setup().get();
        String shown = text(t, R.id.myScramble);
        solve(t, 1234);
        View plus = t.findViewById(R.id.add2secButton);
        // +2 adds 2000 to the solve just taken, 1234 to 3234, in the label, the best and the
        // stored row with that scramble.
        plus.performLongClick();
        assertEquals("0:03.234", text(t, R.id.myTime));
        assertEquals("0:03.234", text(t, R.id.bestvalue));
        assertEquals(1, count("time=3234 AND " + is(shown)));
        plus.performLongClick(); // a second +2 has nothing to rewrite
        // Both rows remain and only one holds 3234, so the second press changed nothing.
        assertEquals(2, count("1"));
        assertEquals(1, count("time=3234"));
        // Delete removes the newest row, the 3234 one, and the best falls back to the old 7000.
        t.findViewById(R.id.deleteLastbt).performLongClick();
        assertEquals(1, count("1"));
        assertEquals("0:07.000", text(t, R.id.bestvalue));
        plus.performLongClick(); // nor does +2 after a delete
        assertEquals(1, count("time=7000"));
        assertEquals(1, count("1"));
        touch(t, MotionEvent.ACTION_DOWN);
        touch(t, MotionEvent.ACTION_UP);
        tick(0);
        tick(500);
        t.onBackPressed(); // aborts the solve
        plus.performLongClick(); // nor after an aborted solve
        assertEquals(1, count("time=7000"));
        assertEquals(1, count("1"));
    }

    @Test
    public void storedTimeIsRewritten() {
        long id = db.insertTime(7000, "3x3x3", "a", "d");
        // updateTimes returns true here, and the row with that id now holds 6500.
        assertTrue(db.updateTimes(id, "6500", true));
        assertEquals(1, count("time=6500"));
    }

    @Test
    public void inspectionCountsDownBeforeTheClockAndStaysUncolouredWithAnimationsOff() {
        prefs().putInt("InspectionTime", 3).putBoolean("AnimationState", false).commit();
        Timer_main t = Robolectric.buildActivity(Timer_main.class).setup().get();
        View layout = t.findViewById(R.id.animationLayout);
        touch(t, MotionEvent.ACTION_DOWN);
        touch(t, MotionEvent.ACTION_UP);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1)); // each tick comes 1 ms late, as on a device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertEquals("1", text(t, R.id.myTime));
        tick(1); // 999 ms left: the countdown starts the clock
        tick(500); // 499 ms left: one more tick below a second
        tick(1000);
        assertEquals("0:01.500", text(t, R.id.myTime));
        // 0x00ffffff is fully transparent white: with animations off the layout takes no colour
        // while the clock runs.
        assertEquals(0x00ffffff, ((ColorDrawable) layout.getBackground()).getColor());
        touch(t, MotionEvent.ACTION_DOWN);
        touch(t, MotionEvent.ACTION_UP);
        // Stopping at 1.5 s stores 1500.
        assertEquals(1, count("time=1500"));
        // a release during the countdown starts the clock at once
        touch(t, MotionEvent.ACTION_DOWN);
        touch(t, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A second into the new countdown, it shows 2.
        assertEquals("2", text(t, R.id.myTime));
        // solve's first release falls inside this countdown, so the clock starts there and stops
        // 700 ms later.
        solve(t, 700);
        assertEquals(1, count("time=700"));
    }

    @Test
    public void leavingTheScreenStopsItsClockAndCountdown() {
        prefs().putInt("InspectionTime", 3).commit();
        for (boolean inspecting : new boolean[]{true, false}) {
            // A new screen for each case: the first case leaves the countdown running and the
            // second leaves the clock running.
            ActivityController<Timer_main> screen = Robolectric.buildActivity(Timer_main.class).setup();
            Timer_main t = screen.get();
            touch(t, MotionEvent.ACTION_DOWN);
            touch(t, MotionEvent.ACTION_UP);
            if (!inspecting) {
                touch(t, MotionEvent.ACTION_DOWN); // a release during the countdown starts the clock
                touch(t, MotionEvent.ACTION_UP);
            }
            tick(0);
            // tick(0) makes the running clock or countdown draw once before its text is taken.
            String shown = text(t, R.id.myTime);
            screen.pause().stop().destroy();
            tick(1000);
            // After destroy, a second of clock and five tasks leave the text as it was.
            assertEquals(shown, text(t, R.id.myTime));
        }
    }
}
