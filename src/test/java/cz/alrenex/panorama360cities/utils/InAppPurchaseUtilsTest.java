/*
 * Checks the remove-ads drawer item against BillingStore's answer: unpaid leaves it visible and
 * unsaved, while paid hides it and records the purchase in AppPreferences, so a later start keeps
 * it hidden. Answers is registered on the app's event bus to count AdRemoverPurchasedEvent posts.
 * storeOwns flips the store's private static owned flag through reflection. The store answers
 * through the main looper, so the tests wait for results instead of asserting at once.
 */
package cz.alrenex.panorama360cities.utils;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import billing.BillingStore;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.event.AdRemoverPurchasedEvent;
import cz.alrenex.panorama360cities.fragment.LoginFragmentTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseUtilsTest {

    /**
     * Event bus subscriber that counts posts and keeps the purchased flag of the latest one.
     */
    public static class Answers {
        public int count;
        public boolean last;

        public void onEvent(AdRemoverPurchasedEvent event) {
            count++;
            last = event.purchased;
        }
    }

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** What the store answers; only a test changes it. */
    static void storeOwns(boolean owned) throws Exception {
        // setBoolean takes a null target because the field is static; getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field f = BillingStore.class.getDeclaredField("owned");
        f.setAccessible(true);
        f.setBoolean(null, owned);
    }

    /** The store and the preferences outlive a test in this JVM: each test starts and ends unpaid. */
    @Before
    @After
    public void unpaid() throws Exception {
        storeOwns(false);
        LoginFragmentTest.reset();
    }

    @Test
    public void unpaidShowsRemoveAdsAndBuyingKeepsIt() throws Exception {
        Answers answers = new Answers();
        App.getInstance().getEventBus().register(answers);
        MainActivity activity = LoginFragmentTest.start();
        View item = activity.findViewById(R.id.item_removeads);
        // Starting the activity must produce exactly one answer, with purchased false.
        TestSupport.waitFor(() -> answers.count == 1);
        assertFalse(answers.last);
        assertFalse(AppPreferences.isAdRemoverPurchased());
        assertEquals(View.VISIBLE, item.getVisibility());

        // tapping it asks the store, which answers unpaid: the item stays
        LoginFragmentTest.tapDrawer(activity, R.id.item_removeads);
        // The tap must produce a second answer, still unpaid.
        TestSupport.waitFor(() -> answers.count == 2);
        assertFalse(answers.last);
        assertFalse(AppPreferences.isAdRemoverPurchased());
        assertEquals(View.VISIBLE, item.getVisibility());
    }

    @Test
    public void paidHidesRemoveAdsAndIsSaved() throws Exception {
        MainActivity activity = LoginFragmentTest.start();
        View item = activity.findViewById(R.id.item_removeads);
        // Waits for the start-up answer to settle the item as visible before the store is switched
        // to owned.
        TestSupport.waitFor(() -> item.getVisibility() == View.VISIBLE);

        storeOwns(true);
        LoginFragmentTest.tapDrawer(activity, R.id.item_removeads);
        TestSupport.waitFor(() -> item.getVisibility() == View.GONE);
        assertTrue(AppPreferences.isAdRemoverPurchased());

        // a later start asked of a paid store keeps it hidden
        MainActivity again = LoginFragmentTest.start();
        // Idling lets the queued store answer run before the item is checked.
        TestSupport.idle(10);
        assertEquals(View.GONE, again.findViewById(R.id.item_removeads).getVisibility());
    }
}
