/*
 * Tests the drawer: its login item asks before signing out, and confirming clears the stored
 * login, relabels the item and leaves four home tabs, after which another user's sign-in loads
 * that user's favourites. It also checks that the drawer icon highlight follows the top fragment,
 * is cleared for a screen no item stands for, and comes back on back. Login state is reset before
 * and after each test.
 */
package cz.alrenex.panorama360cities.fragment;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.utils.LoginUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * The login item's label, which changes between Sign in and Sign out with the login state.
     */
    static String loginItemText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.item_login).findViewById(R.id.item_drawer_text))
                .getText().toString();
    }

    @Before
    @After
    public void reset() {
        LoginFragmentTest.reset();
    }

    @Test
    public void signOutAsksFirst() throws Exception {
        MainActivity activity = LoginFragmentTest.start();
        LoginFragmentTest.signIn(activity, "kenji@example.com", "kenji123");
        // Idles so the sign-in's follow-up work settles before the dialog is opened.
        TestSupport.idle(100);

        // cancelling changes nothing
        LoginFragmentTest.tapDrawer(activity, R.id.item_login);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to sign out?", dialog.getContentView().getText().toString());
        // Cancel closes the dialog and keeps the user signed in.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(LoginUtils.isLoggedIn());
        assertEquals("Sign out", loginItemText(activity));

        // confirming signs out
        LoginFragmentTest.tapDrawer(activity, R.id.item_login);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idles 300 ms so the sign-out completes and its toast is shown.
        TestSupport.idle(300);
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUtils.isLoggedIn());
        // The stored mail is cleared to an empty string, not left as the old value.
        assertEquals("", LoginUtils.getMail());
        assertEquals("Sign in", loginItemText(activity));
        assertEquals(4, LoginFragmentTest.tabCount(activity));

        // signing in as another user rebuilds their favourites from the first page
        LoginFragmentTest.signIn(activity, "jana@example.com", "jana123");
        // Both ids must become favourites, showing the new user's list was loaded.
        TestSupport.waitFor(() -> AppPreferences.isFavorite(106) && AppPreferences.isFavorite(102));
    }

    static boolean highlighted(MainActivity activity, int item) {
        // The highlight is read from the selected state of the item's icon.
        return activity.findViewById(item).findViewById(R.id.item_drawer_icon).isSelected();
    }

    @Test
    public void highlightFollowsTheScreen() {
        MainActivity activity = LoginFragmentTest.start();
        assertTrue(highlighted(activity, R.id.item_panorama));

        LoginFragmentTest.tapDrawer(activity, R.id.item_settings);
        assertTrue(activity.getTopFragment() instanceof SettingsFragment);
        assertTrue(highlighted(activity, R.id.item_settings));
        assertFalse(highlighted(activity, R.id.item_panorama));

        // a screen without an item clears the highlight; back to settings restores it
        LoginFragmentTest.tapDrawer(activity, R.id.item_about_360cities);
        assertTrue(activity.getTopFragment() instanceof WebViewFragment);
        assertFalse(highlighted(activity, R.id.item_settings));
        activity.onBackPressed();
        // Back pops the web screen; the short idle lets the pop and the highlight update run.
        TestSupport.idle(10);
        assertTrue(activity.getTopFragment() instanceof SettingsFragment);
        assertTrue(highlighted(activity, R.id.item_settings));

        LoginFragmentTest.tapDrawer(activity, R.id.item_map);
        assertTrue(activity.getTopFragment() instanceof PanoramaMapFragment);
        assertTrue(highlighted(activity, R.id.item_map));
        assertFalse(highlighted(activity, R.id.item_settings));

        LoginFragmentTest.tapDrawer(activity, R.id.item_panorama);
        assertTrue(activity.getTopFragment() instanceof PanoramaHomeFragment);
        assertTrue(highlighted(activity, R.id.item_panorama));
        assertFalse(highlighted(activity, R.id.item_map));
    }
}
