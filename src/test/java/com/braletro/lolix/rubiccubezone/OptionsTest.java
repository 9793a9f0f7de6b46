/*
 * Checks the options screen against the MyPrefsOptions preferences and rows inserted straight into
 * a fresh database. It covers the settings write-back, and the pager's lists of solves and duels:
 * newest-first order, filtering by tapping a cube label, and long-press delete. It also covers the
 * erase dialog with and without a rotation, and the 1-to-99 round filter. The rows are inserted
 * before the screen is built.
 */
package com.braletro.lolix.rubiccubezone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.SpannedString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private Sql_database db;

    @Before
    public void setUp() throws Exception {
        db = MainActivityTest.freshDatabase();
    }

    private static Options open() {
        return Robolectric.buildActivity(Options.class).setup().get();
    }

    private static ListView page(Options options, int position) {
        ((ViewPager) options.findViewById(R.id.optionsPager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so the
        // fragment is found by that tag; here page 1 holds solves and page 2 holds duels.
        return ((SecondFragmentOptions) options.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.optionsPager + ":" + position)).listView;
    }

    // Drawing a row also sets the list's long-click listener.
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void touchSide(ListView list, int position) {
        View side = row(list, position).findViewById(R.id.sideText);
        // A down and an up at the view's own origin act as a tap on the row's cube label.
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void longPress(ListView list, int position) {
        View row = row(list, position);
        // Calls the listener directly rather than timing a real long press, then gives the looper
        // 500 ms for the delete and the list refresh to run.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void settingsAreStoredAndReadBack() {
        Options options = open();
        ((Spinner) options.findViewById(R.id.spinnerScramble)).setSelection(5);
        ((CheckBox) options.findViewById(R.id.checkBox)).setChecked(false);
        ((EditText) options.findViewById(R.id.editTextRound)).setText("12");
        // Idling lets the listeners write their values before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = options.getSharedPreferences("MyPrefsOptions", Context.MODE_PRIVATE);
        assertEquals("4x4x4", prefs.getString("ScrambleType", ""));
        assertFalse(prefs.getBoolean("AnimationState", true));
        assertEquals(12, prefs.getInt("RoundCounter", 0));
        // A new Options screen reads the stored cube back into its spinner.
        assertEquals("4x4x4", ((Spinner) open().findViewById(R.id.spinnerScramble)).getSelectedItem());
    }

    @Test
    public void timesAreListedNewestFirstFilteredAndDeleted() {
        db.insertTime(1000, "3x3x3", "R U", "d1");
        db.insertTime(2000, "2x2x2", "F R", "d2");
        db.insertTime(3000, "3x3x3", "U F", "d3");
        ListView list = page(open(), 1);
        // Rows come newest first, so row 0 is the 3000 ms solve scrambled U F.
        assertEquals("Scramble: U F", text(list, 0, R.id.secondLine));
        // Row 1 is the 2x2x2 solve. Tapping its cube keeps only 2x2x2 rows, and tapping again
        // brings back all three.
        touchSide(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2x2x2", text(list, 0, R.id.sideText));
        touchSide(list, 0);
        assertEquals(3, list.getAdapter().getCount());
        // Long-pressing row 0 deletes the newest solve, which leaves F R on top.
        longPress(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Scramble: F R", text(list, 0, R.id.secondLine));
    }

    @Test
    public void duelsAreListedNewestFirstFilteredAndDeleted() {
        db.insertDuelData("3:2", "A-B", "3x3x3", "d1");
        db.insertDuelData("1:4", "A-C", "2x2x2", "d2");
        ListView list = page(open(), 2);
        assertEquals("1:4", text(list, 0, R.id.secondLine));
        // Row 1 is the 3x3x3 duel. After filtering to it and deleting it, the list shows the
        // remaining 2x2x2 duel.
        touchSide(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        longPress(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2x2x2", text(list, 0, R.id.sideText));
    }

    private ListView eraseWithDialog(boolean everything, boolean rotated) {
        db.insertTime(1000, "3x3x3", "R U", "d1");
        db.insertTime(2000, "2x2x2", "F R", "d2");
        db.insertDuelData("3:2", "A-B", "3x3x3", "d1");
        // The erase dialog acts on the cube stored here, 2x2x2.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsOptions", Context.MODE_PRIVATE)
                .edit().putString("ScrambleType", "2x2x2").commit();
        ActivityController<Options> screen = Robolectric.buildActivity(Options.class).setup();
        screen.get().findViewById(R.id.deleteRecordsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (rotated) {
            // recreate rebuilds the activity as a rotation does, so the dialog found next must be
            // the one the fragment manager restored.
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Options options = screen.get();
        // Looks the dialog up in the current activity, which is a new instance after a rotation.
        Dialog dialog = ((DialogFragment) options.getFragmentManager().findFragmentByTag("MyDialog")).getDialog();
        ((CheckBox) dialog.findViewById(R.id.deleteALLcb)).setChecked(everything);
        dialog.findViewById(R.id.dialog_YES).performClick();
        assertFalse(dialog.isShowing());
        return page(options, 1);
    }

    @Test
    public void dialogErasesTheChosenCubesTimes() {
        // Only the 2x2x2 solve goes; the 3x3x3 solve and the duel remain.
        ListView list = eraseWithDialog(false, false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3x3x3", text(list, 0, R.id.sideText));
        assertEquals(1, db.getTimeByQuery("SELECT COUNT(*) FROM duelTABLE"));
    }

    @Test
    public void dialogShownAcrossARotationErasesTheChosenCubesTimes() {
        ListView list = eraseWithDialog(false, true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3x3x3", text(list, 0, R.id.sideText));
    }

    @Test
    public void dialogWithBoxTickedErasesAllTimesAndDuels() {
        assertEquals(0, eraseWithDialog(true, false).getAdapter().getCount());
        assertEquals(0, db.getTimeByQuery("SELECT COUNT(*) FROM duelTABLE"));
    }

    @Test
    public void roundFilterAcceptsOnlyOneTo99() {
        InputFilterMinMax filter = new InputFilterMinMax(RuntimeEnvironment.getApplication());
        // An InputFilter returns null to keep the typed text, so 9 typed into an empty field is
        // accepted.
        assertNull(filter.filter("9", 0, 1, new SpannedString("9"), 1, 1));
        // Typing 0 after 10 would give 100, so the 0 is replaced with nothing and a toast states
        // the range.
        assertEquals("", filter.filter("0", 0, 1, new SpannedString("10"), 2, 2));
        assertEquals("Enter a number from 1 to 99", ShadowToast.getTextOfLatestToast());
        // With an empty source, returning empty leaves the edit as it is, so deleting the 5 goes
        // through.
        assertEquals("", filter.filter("", 0, 0, new SpannedString("5"), 0, 1));
    }
}
