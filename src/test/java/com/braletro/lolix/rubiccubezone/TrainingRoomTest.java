/*
 * Robolectric tests for the training room screen. The first test opens the screen through the
 * algorithms screen's "Training room" button. It checks that the chosen case's solve and setup
 * strings, picture and labels follow the spinner, and drives the touch timer with a controlled
 * clock through start, stop, landscape and teardown. The second test checks the string arrays
 * alone: each setup must be its solve read backwards with every turn inverted.
 */
package com.braletro.lolix.rubiccubezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrainingRoomTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Touches the middle of the timer area through the window, as a finger does. */
    private static void touch(Activity a, int action) {
        // Events go to the decor view at the view's centre in window coordinates, so normal hit
        // testing routes them to the timer area.
        View v = a.findViewById(R.id.timerView);
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f, 0));
    }

    @Test
    public void pickedCaseShowsItsAlgorithmsAndPictureAndTouchesTimeASolve() {
        Activity room = MainActivityTest.click(Robolectric.buildActivity(Algorithms.class).setup().get(),
                "Training room", TrainingRoom.class);
        Looper main = Looper.getMainLooper();
        // Work posted during setup must run before the texts are read.
        shadowOf(main).idle();
        Resources res = room.getResources();
        String[] solv = res.getStringArray(R.array.alg_SOLV_Array), prep = res.getStringArray(R.array.alg_PREP_Array);
        assertEquals(solv[0], text(room, R.id.algSolvTV));
        assertEquals(prep[0], text(room, R.id.algPrepTV));

        // 63 = 57 OLLs + 6: the sixth PLL, E (pll6)
        Spinner spinner = room.findViewById(R.id.spinner);
        spinner.setSelection(62);
        // The selection change is handled through the main looper, so it must be drained before
        // the texts update.
        shadowOf(main).idle();
        assertEquals(solv[62], text(room, R.id.algSolvTV));
        assertEquals(prep[62], text(room, R.id.algPrepTV));
        // The closed spinner's view and its drop-down row are built by separate adapter calls, so
        // both are checked.
        for (View row : new View[]{spinner.getSelectedView(), spinner.getAdapter().getDropDownView(62, null, spinner)}) {
            ImageView image = row.findViewById(R.id.spinnerImage);
            assertEquals(R.drawable.pll6, shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals("E", ((TextView) row.findViewById(R.id.spinnerIndex)).getText().toString());
            assertEquals("PLL", ((TextView) row.findViewById(R.id.spinnerAlgType)).getText().toString());
        }

        // Press does nothing, release starts; the next press stops and its release must not restart.
        touch(room, MotionEvent.ACTION_DOWN);
        touch(room, MotionEvent.ACTION_UP);
        // Straight after release the counter still shows zero, because no queued tick has run yet.
        assertEquals("0:00.000", text(room, R.id.timerCounter));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1234));
        // Advancing the clock and running two queued tasks lets the timer refresh: 1234 ms shows
        // as 0:01.234.
        shadowOf(main).runOneTask();
        shadowOf(main).runOneTask();
        assertEquals("0:01.234", text(room, R.id.timerCounter));
        touch(room, MotionEvent.ACTION_DOWN);
        touch(room, MotionEvent.ACTION_UP);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(main).runOneTask();
        shadowOf(main).runOneTask();
        // Five more seconds passed after the stop and the reading is unchanged, so the last
        // release did not restart the clock.
        assertEquals("0:01.234", text(room, R.id.timerCounter));

        // The landscape layout holds the same views.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<TrainingRoom> landscape = Robolectric.buildActivity(TrainingRoom.class).setup();
        Activity land = landscape.get();
        assertEquals(solv[0], text(land, R.id.algSolvTV));
        assertNotNull(land.findViewById(R.id.spinner));
        assertNotNull(land.findViewById(R.id.timerCounter));

        // Leaving while the clock runs stops it.
        touch(land, MotionEvent.ACTION_DOWN);
        touch(land, MotionEvent.ACTION_UP);
        landscape.pause().stop().destroy();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(main).runOneTask();
        shadowOf(main).runOneTask();
        // The timer was started and the activity destroyed, yet after five seconds and two tasks
        // the counter still reads zero.
        assertEquals("0:00.000", text(land, R.id.timerCounter));
    }

    @Test
    public void everySetupIsItsSolutionInverted() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String[] solv = res.getStringArray(R.array.alg_SOLV_Array), prep = res.getStringArray(R.array.alg_PREP_Array);
        // There are 78 cases: 57 OLLs and 21 PLLs.
        assertEquals(78, solv.length);
        assertEquals(78, prep.length);
        for (int i = 0; i < 78; i++) {
            StringBuilder inv = new StringBuilder();
            for (String m : solv[i].trim().split("\\s+")) {
                // Each turn is inverted: X' becomes X, X2 stays the same and X becomes X'.
                // Inserting at the front reverses the order, so "R U R'" becomes "R U' R'".
                String t = m.endsWith("'") ? m.substring(0, m.length() - 1) : m.endsWith("2") ? m : m + "'";
                inv.insert(0, " " + t);
            }
            // The setup's inner whitespace is collapsed to single spaces, and the message names
            // the case counted from one.
            assertEquals("case " + (i + 1), inv.toString().trim(), prep[i].trim().replaceAll("\\s+", " "));
        }
    }
}
