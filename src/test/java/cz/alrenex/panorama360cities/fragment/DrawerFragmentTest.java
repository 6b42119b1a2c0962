package cz.alrenex.panorama360cities.fragment;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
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

    @After
    public void signOut() {
        LoginUtils.clearCredentials();
    }

    static String loginItemText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.item_login).findViewById(R.id.item_drawer_text))
                .getText().toString();
    }

    @Test
    public void signOutAsksFirst() throws Exception {
        MainActivity activity = LoginFragmentTest.start();
        LoginFragmentTest.signIn(activity, "jana@example.com", "jana123");
        TestSupport.waitFor(() -> AppPreferences.isFavorite(106));

        // cancelling changes nothing
        LoginFragmentTest.tapDrawer(activity, R.id.item_login);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to sign out?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(LoginUtils.isLoggedIn());
        assertEquals("Sign out", loginItemText(activity));

        // confirming signs out
        LoginFragmentTest.tapDrawer(activity, R.id.item_login);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LoginFragmentTest.idle(300);
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginUtils.isLoggedIn());
        assertEquals("", LoginUtils.getMail());
        assertEquals("Sign in", loginItemText(activity));
        assertEquals(4, LoginFragmentTest.tabCount(activity));

        // signing in again rebuilds the user's favourites from the first page
        LoginFragmentTest.signIn(activity, "jana@example.com", "jana123");
        TestSupport.waitFor(() -> AppPreferences.isFavorite(106) && AppPreferences.isFavorite(102));
    }
}
