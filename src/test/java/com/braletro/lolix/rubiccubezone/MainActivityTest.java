/*
 * Checks the main menu and holds helpers the other tests share. launch starts the app as the home
 * screen would, and click presses a labelled view and builds the screen it starts. freshDatabase
 * clears the static database helper so that each test's rows land in its own application.
 */
package com.braletro.lolix.rubiccubezone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity the manifest names as launcher, as the home screen does. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the assert catches a change of launcher
        // activity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Clicks the view showing the given word and returns the screen it opened, started. */
    static Activity click(Activity activity, String word, Class<? extends Activity> expected) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is clicked, so the word must find the intended view first in the
        // view tree.
        found.get(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** Opens the solves database afresh: its helper singleton outlives the application Robolectric makes for each test. */
    static Sql_database freshDatabase() throws Exception {
        // Reaches the nested helper by its binary name with $ and clears its static mInstance, so
        // the next open builds a helper on this test's application.
        Field f = Class.forName(Sql_database.class.getName() + "$DatabaseHelper").getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        return new Sql_database(RuntimeEnvironment.getApplication()).open("times_database");
    }

    @Test
    public void menuButtonsOpenTheirScreensAndAlgorithmsNeedThePurchase() {
        MainActivity menu = launch();
        click(menu, "Timer", Timer_main.class);
        click(menu, "Options", Options.class);
        click(menu, "Statistics", Stats.class);
        // Without a completed purchase query, Algorithms opens the purchase preview.
        click(menu, "Algorithms", Preview_IAP.class);

        MainActivity paid = launch();
        // Calls the inventory listener directly with an OK result and an inventory that owns only
        // the premium SKU, so no billing service is needed.
        paid.mReceivedInventoryListener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok"), new Inventory() {
            @Override
            public boolean hasPurchase(String sku) {
                return sku.equals(MainActivity.SKU_PREMIUM_ALGS);
            }
        });
        click(paid, "Algorithms", Algorithms.class);
    }
}
