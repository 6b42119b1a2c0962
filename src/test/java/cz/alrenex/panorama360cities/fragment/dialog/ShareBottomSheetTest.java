/*
 * Checks the viewer's share sheet. Five apps that accept ACTION_SEND text/plain are registered in
 * Robolectric's package manager. After the first featured panorama opens and share is pressed,
 * exactly three targets must be offered, and each clicked target must receive an intent whose text
 * fits that app's format. installShareTarget registers a fake activity with the matching filter,
 * and grid walks the sheet's window to find the adapter view listing the targets.
 */
package cz.alrenex.panorama360cities.fragment.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cocosw.bottomsheet.BottomSheet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.fragment.PanoramaViewFragment;
import cz.alrenex.panorama360cities.model.PanoramaObject;

import static cz.alrenex.panorama360cities.fragment.PanoramaMapFragmentTest.activity;
import static cz.alrenex.panorama360cities.fragment.PanoramaMapFragmentTest.openFirstFeatured;
import static cz.alrenex.panorama360cities.fragment.PanoramaMapFragmentTest.start;
import static cz.alrenex.panorama360cities.fragment.PanoramaMapFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareBottomSheetTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Registers an activity named package plus ".ShareActivity", so "com.whatsapp" gives
     * com.whatsapp.ShareActivity. Its filter matches a plain-text send intent in the default
     * category.
     */
    static void installShareTarget(String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Depth-first search that visits children in index order and returns the first AdapterView it
     * reaches: the root itself if it is one, otherwise null when there is none. For a view that is
     * not a ViewGroup, the loop condition fails at once.
     */
    static AdapterView<?> grid(View v) {
        if (v instanceof AdapterView) {
            return (AdapterView<?>) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> found = grid(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void viewerShareListsOnlyFacebookTwitterGmailEachWithItsText() throws Exception {
        // another share target installed before and between them must not be offered
        installShareTarget("com.whatsapp");
        installShareTarget("com.facebook.katana");
        installShareTarget("com.example.notes");
        installShareTarget("com.twitter.android");
        installShareTarget("com.google.android.gm");
        start(null, null);
        PanoramaViewFragment viewer = openFirstFeatured();
        PanoramaObject pano = viewer.getPanoramaObject();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        // Waits until the sheet has been added under this tag in the viewer's child fragment
        // manager.
        waitFor(() -> viewer.getChildFragmentManager().findFragmentByTag("shareBottomSheetTag") != null);
        BottomSheet sheet = (BottomSheet) ((ShareBottomSheet) viewer.getChildFragmentManager().findFragmentByTag("shareBottomSheetTag")).getDialog();
        Menu menu = sheet.getMenu();
        // Three entries, although five targets are installed: the two apps other than Facebook,
        // Twitter and Gmail must be left out.
        assertEquals(3, menu.size());

        // The expected link is built from the panorama's handle on this fixed host.
        String link = "https://www.panoramas.example/image/" + pano.handle;
        AdapterView<?> grid = grid(sheet.getWindow().getDecorView());
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Each click must start one activity, and getNextStartedActivity takes the started
            // intents off in order.
            grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String pkg = sent.getComponent().getPackageName();
            String text = sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The order of the three targets is not asserted: the branch is chosen by package, and
            // any target that is neither Facebook nor Twitter must be Gmail.
            if (pkg.equals("com.facebook.katana")) {
                assertEquals(link, text);
            } else if (pkg.equals("com.twitter.android")) {
                assertEquals(pano.title + " - " + link + " - 360° panorama by " + pano.author.username
                        + ". Look around in the panorama viewer.", text);
            } else {
                assertEquals("com.google.android.gm", pkg);
                // Gmail gets an HTML body with the title as subject; only the start of the body is
                // checked.
                assertEquals("text/html", sent.getType());
                assertEquals(pano.title, sent.getStringExtra(Intent.EXTRA_SUBJECT));
                assertTrue(text.startsWith(pano.title + "\n360° panorama by " + pano.author.username));
            }
        }
    }
}
