/*
 * Drives the algorithms menu through MainActivityTest's launch and click helpers. Without the
 * purchase, Algorithms opens Preview_IAP: its buy button gives a toast naming the SKU, starts no
 * screen, and back returns to the menu. With an inventory that owns the premium SKU, every
 * algorithm screen opens and shows sample strings. The solution array is also checked to hold the
 * OLL texts followed by the PLL texts.
 */
package com.braletro.lolix.rubiccubezone;

import static com.braletro.lolix.rubiccubezone.MainActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmsTest {

    /**
     * Passes when any view in the window has text containing the resource string; on failure it
     * names the activity class and the text.
     */
    private static void assertShows(Activity activity, int stringId) {
        String text = activity.getString(stringId);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(activity.getClass().getSimpleName() + " lacks " + text, found.isEmpty());
    }

    /**
     * Back must finish the screen and start MainActivity next.
     */
    private static void assertBackOpensMenu(Activity activity) {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidBuyIsRefusedWithTheResultMessageAndBackReturnsToMenu() {
        Activity preview = click(MainActivityTest.launch(), "Algorithms", Preview_IAP.class);
        ArrayList<View> buy = new ArrayList<>();
        preview.getWindow().getDecorView().findViewsWithText(buy, "Buy", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains "Buy".
        buy.get(0).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        // The purchase cannot succeed here, so the listener shows the result message, which must
        // name the premium SKU.
        assertTrue(toast, toast.contains(MainActivity.SKU_PREMIUM_ALGS));
        // No screen started and not finishing: the refusal keeps the preview open.
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertFalse(preview.isFinishing());
        assertBackOpensMenu(preview);
    }

    @Test
    public void paidMenuOpensEveryAlgorithmScreenWithItsContent() {
        MainActivity paid = MainActivityTest.launch();
        // Calls the inventory listener directly with an OK result and an inventory that owns only
        // the premium SKU, so the menu treats the algorithms as bought.
        paid.mReceivedInventoryListener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok"), new Inventory() {
            @Override
            public boolean hasPurchase(String sku) {
                return sku.equals(MainActivity.SKU_PREMIUM_ALGS);
            }
        });
        // Every click below starts from the screen given as its first argument and returns the
        // screen it opened.
        Activity algs = click(paid, "Algorithms", Algorithms.class);
        assertShows(click(algs, "Notation", Notation.class), R.string.notation_text);
        Activity big = click(algs, "4x4x4", Alg_4x4x4.class);
        assertShows(big, R.string.parity_oll);
        assertShows(big, R.string.parity_pll);
        Activity cube3 = click(algs, "3x3x3", Alg_3x3x3.class);
        assertShows(click(cube3, "F2L", Alg_F2L.class), R.string.f2l_41);
        Activity oll = click(cube3, "OLL", Alg_OLL.class);
        assertShows(oll, R.string.oll_1);
        assertShows(oll, R.string.oll_57);
        Activity pll = click(cube3, "PLL", Alg_PLL.class);
        assertShows(pll, R.string.pll_ua);
        assertShows(pll, R.string.pll_gd);
        // OLL and PLL texts are the training room's solutions, in its order.
        String[] solutions = pll.getResources().getStringArray(R.array.alg_SOLV_Array);
        // 78 is 57 OLL cases plus 21 PLL cases.
        assertEquals(78, solutions.length);
        // The last OLL case sits at index 56 and the last PLL case, the 21st, at 57 + 20 = 77.
        assertEquals(oll.getString(R.string.oll_57), solutions[56]);
        assertEquals(pll.getString(R.string.pll_gd), solutions[77]);
        assertBackOpensMenu(algs);
    }
}
