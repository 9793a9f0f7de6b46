/*
 * Checks the statistics screen and its full graph against rows inserted directly. The figures and
 * the graph's series must count the chosen cube only. With nothing stored, the screen shows dashes
 * and a single 0:0 point. A double tap closes the full graph; its tap timing uses Robolectric's
 * clock, which the class config makes the listener see.
 */
package com.braletro.lolix.rubiccubezone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
// So the double-tap listener reads Robolectric's clock.
@Config(instrumentedPackages = "com.braletro.lolix.rubiccubezone.Stats_Full_Graph$DoubleClickListener")
public class StatsTest {

    private Sql_database db;

    @Before
    public void setUp() throws Exception {
        db = MainActivityTest.freshDatabase();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Points of the graph's first series as "x:y".
    private static List<String> points(Activity a) {
        Series<?> s = ((GraphView) a.findViewById(R.id.graph)).getSeries().get(0);
        List<String> out = new ArrayList<>();
        // The range -1 to 1e9 covers every x these tests produce, starting at 0.
        for (Iterator<?> it = s.getValues(-1, 1e9); it.hasNext(); ) {
            DataPointInterface p = (DataPointInterface) it.next();
            // Both coordinates are cut to whole numbers, so 12345 ms shows as y = 12.
            out.add((int) p.getX() + ":" + (int) p.getY());
        }
        return out;
    }

    // Lays the screen out and draws it, as the first frame on a phone does.
    private static void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        root.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
    }

    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statsShowTheChosenCubesFiguresAndSeries() {
        long[] mine = {12345, 20500, 9000, 15000, 11000, 13000};
        for (long t : mine) {
            db.insertTime(t, "2x2x2", "R", "d");
            // The 2x2x2 rows include a 1000 ms solve, so a best of 9000 below shows that the other
            // cube was left out.
            db.insertTime(t == 9000 ? 1000 : 60000, "2x2x2", "U", "d");
            db.insertTime(t, "3x3x3", "F", "d");
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsOptions", Context.MODE_PRIVATE)
                .edit().putString("ScrambleType", "3x3x3").commit();
        Activity stats = MainActivityTest.click(MainActivityTest.launch(), "Statistics", Stats.class);
        assertEquals("Statistics of 3x3x3", text(stats, R.id.cubeTypeTitle));
        assertEquals("0:09.000", text(stats, R.id.bestV));
        assertEquals("0:20.500", text(stats, R.id.worstV));
        // Newest five only: 20500+9000+15000+11000+13000.
        assertEquals("0:13.700", text(stats, R.id.avg5V));
        assertEquals("- - - - -", text(stats, R.id.avg10V));
        // The six 3x3x3 times sum to 80845 ms, and 80845 / 6 = 13474.17, shown as 0:13.474.
        assertEquals("0:13.474", text(stats, R.id.avgLifeTime));
        // x counts solves from the oldest, and y is the time in whole seconds.
        assertEquals(List.of("1:12", "2:20", "3:9", "4:15", "5:11", "6:13"), points(stats));
    }

    @Test
    public void noSolvesShowDashesAndFullGraphClosesOnDoubleTap() {
        Activity stats = MainActivityTest.click(MainActivityTest.launch(), "Statistics", Stats.class);
        assertEquals("- - - - -", text(stats, R.id.bestV));
        assertEquals("- - - - -", text(stats, R.id.avgLifeTime));
        assertEquals(List.of("0:0"), points(stats));
        draw(stats);
        Activity full = MainActivityTest.click(stats, "Full graph", Stats_Full_Graph.class);
        GraphView graph = full.findViewById(R.id.graph);
        assertEquals(List.of("0:0"), points(full));
        assertTrue(graph.getViewport().isScalable());
        // A device's wall clock is far past the listener's start value of 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Taps 400 ms apart leave the screen open; a third tap 200 ms after the second closes it.
        tap(graph);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        tap(graph);
        assertFalse(full.isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        tap(graph);
        assertTrue(full.isFinishing());
    }
}
