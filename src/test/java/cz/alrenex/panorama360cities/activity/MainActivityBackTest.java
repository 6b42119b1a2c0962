/*
 * Drives the main screen through its fragment back stack and drawer, checking the top fragment,
 * the toolbar title and the top padding of the content container. That padding shows whether
 * content is laid below the toolbar (non-zero) or under it (zero). It also checks that a resume
 * after a stored pause time more than an hour old clears the back stack and returns home. Lists,
 * tabs and idling come from the static helpers in PanoramaListFragmentTest.
 */
package cz.alrenex.panorama360cities.activity;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.fragment.PanoramaHomeFragment;
import cz.alrenex.panorama360cities.fragment.PanoramaListFragment;
import cz.alrenex.panorama360cities.fragment.PanoramaViewFragment;
import cz.alrenex.panorama360cities.view.EndlessListView;

import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.idle;
import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.list;
import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.tab;
import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Back, the drawer's Panoramas item and the reset after an hour in the background. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Top padding of the main content container; zero means the content lies under the toolbar.
     */
    private static int contentTop(MainActivity activity) {
        return activity.findViewById(R.id.container_main_content).getPaddingTop();
    }

    /**
     * Tapping the author name on the first Featured row puts that author's panorama list on top.
     */
    private static void openAuthor(MainActivity activity) {
        list(tab(activity, 0)).getChildAt(0).findViewById(R.id.text_author_name).performClick();
        idle();
        assertTrue(activity.getTopFragment() instanceof PanoramaListFragment);
    }

    @Test
    public void backRestylesTheToolbarAndTheAppReturnsHome() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The home tab's fragment and its view are created later, so the test waits until both
        // exist.
        TestSupport.waitFor(() -> tab(activity, 0) != null && tab(activity, 0).getView() != null);
        EndlessListView featured = list(tab(activity, 0));
        // Waiting for seven rows ensures row 0 exists before it is clicked.
        waitRows(featured, 7);
        int toolbarTop = contentTop(activity);
        // Recorded as the padding for ordinary screens, to compare with after each change.
        assertTrue(toolbarTop > 0);

        // the viewer lays its content under a transparent toolbar; a list below the toolbar again
        featured.getChildAt(0).findViewById(R.id.touch_feedback_layout).performClick();
        idle();
        assertTrue(activity.getTopFragment() instanceof PanoramaViewFragment);
        assertEquals(0, contentTop(activity));
        // Opening the profile from the viewer pushes a list screen, which restores the padding and
        // shows the author's name as its title.
        activity.getTopFragment().getView().findViewById(R.id.container_profile_view).performClick();
        idle();
        assertEquals(toolbarTop, contentTop(activity));
        assertEquals("Lucas Silva", activity.getSupportActionBar().getTitle().toString());
        // Each back press pops one screen, restoring the previous screen's padding and title.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getTopFragment() instanceof PanoramaViewFragment);
        assertEquals(0, contentTop(activity));
        activity.onBackPressed();
        idle();
        assertTrue(activity.getTopFragment() instanceof PanoramaHomeFragment);
        assertEquals(toolbarTop, contentTop(activity));
        assertEquals("Panoramas", activity.getSupportActionBar().getTitle().toString());

        openAuthor(activity);
        // The drawer's Panoramas item pops every entry instead of stacking home again, leaving an
        // empty back stack.
        activity.findViewById(R.id.item_panorama).performClick();
        // Idles the main looper for 400 ms so that delayed drawer work runs.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(activity.getTopFragment() instanceof PanoramaHomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // paused for less than an hour the screen stays; for more the app is back home
        openAuthor(activity);
        // Stopping and restarting with a stored pause time stands for time spent in the
        // background; 59 minutes is under the hour, so the author list stays.
        controller.pause().stop();
        AppPreferences.saveLastApplicationPaused(System.currentTimeMillis() - 59 * 60000L);
        controller.restart().resume();
        idle();
        assertTrue(activity.getTopFragment() instanceof PanoramaListFragment);
        controller.pause().stop();
        // 61 minutes is over the hour, so the resume returns home with an empty back stack and a
        // visible home view.
        AppPreferences.saveLastApplicationPaused(System.currentTimeMillis() - 61 * 60000L);
        controller.restart().resume();
        idle();
        assertTrue(activity.getTopFragment() instanceof PanoramaHomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.getTopFragment().getView().getVisibility());
    }
}
