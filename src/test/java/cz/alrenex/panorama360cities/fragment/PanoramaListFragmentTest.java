/*
 * Drives MainActivity under Robolectric and checks what the panorama lists show, with pages served
 * by TestSupport's server, which is started once per class. Each test calls start(), then reaches
 * a home tab through tab() and its list through list(). It then steps the main looper with idle()
 * or waitRows() until the awaited rows have landed. scrollToEnd() and endShown() drive and detect
 * paging through the list's footer. Location fixes and connectivity broadcasts are simulated
 * through Robolectric shadows to switch the Nearby and offline views. All helpers are static and
 * keep no state between calls, so the other fragment tests can reuse them.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.utils.Utils;
import cz.alrenex.panorama360cities.view.EndlessListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tabs, the lists by author, tag and place and the offline view, as MainActivity shows
 * them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramaListFragmentTest {

    @BeforeClass
    public static void server() {
        // Started once before any test of the class; the lists in these tests request their pages
        // from it.
        TestSupport.startServer();
    }

    public static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager adds its tabs after layout, so tab() can return null for a while; the null
        // check comes first so that getView() is never called on a missing tab.
        TestSupport.waitFor(() -> tab(activity, 0) != null && tab(activity, 0).getView() != null);
        return activity;
    }

    /** The home tab at this position, found by the tag the pager gives it. */
    public static PanoramaListFragment tab(MainActivity activity, int position) {
        // The home fragment is looked up by its class name as the tag; if it is not added yet this
        // is null and the next call throws.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(PanoramaHomeFragment.class.getName());
        // The pager's pages are children of the home fragment, so they live in its child manager
        // under the tag Utils.makeFragmentName builds from the pager id and position; a position
        // the pager has not made yet gives null.
        return (PanoramaListFragment) home.getChildFragmentManager()
                .findFragmentByTag(Utils.makeFragmentName(R.id.viewPager, position));
    }

    public static EndlessListView list(Fragment fragment) {
        // Needs the fragment's view: a tab whose view the pager has dropped, or has not made yet,
        // makes getView() null and this throws.
        return (EndlessListView) fragment.getView().findViewById(R.id.list);
    }

    /** Runs the main looper with its clock moving on a little, so delayed posts run too. */
    public static void idle() {
        // Moves the looper clock on 50 ms and runs every message due by then.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    public static void waitRows(EndlessListView list, int rows) throws Exception {
        // Waits for at least the expected count, idles once more so that late posts can land, then
        // demands the exact count. A page added twice, e.g. 20 rows where 10 are expected, fails
        // the assertion instead of passing the wait.
        TestSupport.waitFor(() -> list.getPanoAdapter().getCount() >= rows);
        idle();
        assertEquals(rows, list.getPanoAdapter().getCount());
    }

    /** A text of the row at this position, as the list's adapter draws it. */
    public static String rowText(EndlessListView list, int position, int viewId) {
        // A null convertView makes the adapter build a fresh row, so this works for positions that
        // are off screen, such as row 9 of Nearby.
        View row = list.getPanoAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** Scrolls to the last item, as a finger would, and lets the answer for the next page land. */
    public static void scrollToEnd(EndlessListView list) throws Exception {
        // The count before scrolling is kept so that the wait below can tell new rows apart.
        int rows = list.getPanoAdapter().getCount();
        // list.getAdapter() is the list's own adapter, which also counts the footer, so this
        // selects the footer and triggers the request for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        // Either outcome ends the wait: a last page may add no rows at all and show only the end
        // footer, e.g. Featured's 7 rows asking for offset 10.
        TestSupport.waitFor(() -> list.getPanoAdapter().getCount() > rows || endShown(list));
    }

    /** True when the list's footer is the end-of-list text. */
    public static boolean endShown(EndlessListView list) {
        ListAdapter adapter = list.getAdapter();
        // With no footer, or more than one, the list is not treated as ended.
        if (list.getFooterViewsCount() != 1) {
            return false;
        }
        // The footer is the last position of the list's own adapter; a fresh view of it is
        // compared with the end_of_list string.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        return footer instanceof TextView && ((TextView) footer).getText().toString()
                .equals(list.getContext().getString(R.string.end_of_list));
    }

    /**
     * A GPS fix stamped with the current time, for simulateLocation.
     */
    static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Popular's 16: a first page of 10, the next page of 6, then the end footer. */
    private static void pagePopularToEnd(EndlessListView popular) throws Exception {
        // 10 rows, one scroll to 16, and the page of 6 still shows no end; the end footer appears
        // only after a second scroll, whose request adds nothing.
        waitRows(popular, 10);
        scrollToEnd(popular);
        waitRows(popular, 16);
        assertFalse(endShown(popular));
        scrollToEnd(popular);
        assertTrue(endShown(popular));
        assertEquals(16, popular.getPanoAdapter().getCount());
    }

    @Test
    public void featuredPopularRecentRowsAndPagesToTheEnd() throws Exception {
        MainActivity activity = start();
        EndlessListView featured = list(tab(activity, 0));
        waitRows(featured, 7);
        // The row on screen, not a fresh one, because the thumbnail is checked on the view the
        // list actually shows.
        View row = featured.getChildAt(0);
        assertEquals("Copacabana Beach at Noon", ((TextView) row.findViewById(R.id.text_panorama_name)).getText().toString());
        assertEquals("Lucas Silva", ((TextView) row.findViewById(R.id.text_author_name)).getText().toString());
        assertEquals("12,780", ((TextView) row.findViewById(R.id.text_additional)).getText().toString());
        // Each round idles the looper so that the image loader's posted results reach the
        // ImageView.
        TestSupport.waitFor(() -> {
            idle();
            return ((ImageView) row.findViewById(R.id.image_panorama)).getDrawable() != null;
        });
        // 7 featured: the next page at offset 10 ends the list
        scrollToEnd(featured);
        assertTrue(endShown(featured));
        assertEquals(7, featured.getPanoAdapter().getCount());

        // Popular at position 1 sits next to the shown tab, so its page already exists without
        // scrolling the pager.
        EndlessListView popular = list(tab(activity, 1));
        pagePopularToEnd(popular);
        assertEquals("Eiffel Tower from Trocadero", rowText(popular, 0, R.id.text_panorama_name));
        assertEquals("31,250", rowText(popular, 0, R.id.text_additional));

        // Nearby drops Popular's view; the view made again pages from the start to the end
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // No smooth scroll, so the pager jumps straight to Nearby, two positions away from
        // Popular.
        pager.setCurrentItem(3, false);
        idle();
        pager.setCurrentItem(1, false);
        idle();
        // The list is fetched again because the earlier EndlessListView belonged to the view that
        // was dropped.
        pagePopularToEnd(list(tab(activity, 1)));

        // A smooth scroll this time; idle() lets the pager settle and create the Recent page's
        // view.
        pager.setCurrentItem(2);
        idle();
        EndlessListView recent = list(tab(activity, 2));
        waitRows(recent, 10);
        assertEquals("Table Mountain Summit", rowText(recent, 0, R.id.text_panorama_name));
        // Recent rows show a date in place of a count.
        assertEquals("Jul 9, 2016", rowText(recent, 0, R.id.text_additional));
    }

    @Test
    public void nearbyWaitsForAPositionThenListsByDistance() throws Exception {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        // Nearby starts without a position, so the noposition view is shown and no rows are
        // loaded.
        idle();
        PanoramaListFragment nearby = tab(activity, 3);
        View noPosition = nearby.getView().findViewById(R.id.noposition);
        assertEquals(View.VISIBLE, noPosition.getVisibility());
        // Trying again with no fix available leaves the noposition view in place.
        nearby.getView().findViewById(R.id.button_try_again_position).performClick();
        assertEquals(View.VISIBLE, noPosition.getVisibility());

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The shadow hands this fix to the listeners registered with the LocationManager, which
        // starts the load by distance.
        shadowOf(manager).simulateLocation(location(50.0865, 14.4200));
        EndlessListView list = list(nearby);
        waitRows(list, 10);
        assertEquals(View.GONE, noPosition.getVisibility());
        assertEquals("Old Town Square at Dusk", rowText(list, 0, R.id.text_panorama_name));
        // metres below 1 km, kilometres with one decimal below 100 km, whole kilometres above
        assertEquals("144 m", rowText(list, 0, R.id.text_additional));
        assertEquals("613 m", rowText(list, 1, R.id.text_additional));
        assertEquals("1.5 km", rowText(list, 2, R.id.text_additional));
        assertEquals("1.8 km", rowText(list, 3, R.id.text_additional));
        assertEquals("186 km", rowText(list, 4, R.id.text_additional));
        // 2603 km is the tenth and last row of the first page of 10.
        assertEquals("2603 km", rowText(list, 9, R.id.text_additional));
    }

    @Test
    public void aTabUnderAnotherScreenLoadsWhenItsScreenIsBackOnTop() throws Exception {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        idle();
        PanoramaListFragment nearby = tab(activity, 3);
        View noPosition = nearby.getView().findViewById(R.id.noposition);
        // Taken before the search, while the home fragment is still the top fragment.
        PanoramaHomeFragment home = (PanoramaHomeFragment) activity.getTopFragment();
        // Submitting the query pushes the search results over the home fragment.
        home.getSearchView().setQuery("prague", true);
        idle();
        assertTrue(activity.getTopFragment() instanceof SearchResultsFragment);

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(50.0865, 14.4200));
        // The fix arrives while the home fragment is covered.
        idle();
        // the home is hidden: the load waits
        assertEquals(View.VISIBLE, noPosition.getVisibility());

        // Popping the search results brings the home fragment back, and only then is Nearby
        // expected to load.
        activity.onBackPressed();
        idle();
        assertEquals(home, activity.getTopFragment());
        waitRows(list(nearby), 10);
        assertEquals(View.GONE, noPosition.getVisibility());
    }

    @Test
    public void offlineViewUntilTheNetworkComesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network before the activity is built, so the first tab starts in its offline
        // state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        // This view is kept and checked again after each connectivity change, so tab 0 is expected
        // to keep the same view throughout.
        View featured = tab(activity, 0).getView();
        assertEquals(View.VISIBLE, featured.findViewById(R.id.noconnection).getVisibility());
        assertEquals(View.GONE, featured.findViewById(R.id.progress_bar_list).getVisibility());
        assertEquals(View.GONE, featured.findViewById(R.id.list).getVisibility());

        // A connected Wi-Fi NetworkInfo, reused each time the network comes back.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Setting the shadow's network notifies nobody; this broadcast is what reaches the
        // receivers registered for CONNECTIVITY_ACTION.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        EndlessListView rows = list(tab(activity, 0));
        waitRows(rows, 7);
        assertEquals(View.GONE, featured.findViewById(R.id.noconnection).getVisibility());
        assertEquals(View.VISIBLE, featured.findViewById(R.id.list).getVisibility());
        // Featured's 7 rows end on its first scroll, leaving the end footer in place before the
        // network drops.
        scrollToEnd(rows);
        EndlessListView popular = list(tab(activity, 1));
        waitRows(popular, 10);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, featured.findViewById(R.id.noconnection).getVisibility());
        assertEquals(View.GONE, featured.findViewById(R.id.list).getVisibility());

        // back again: the lists that had loaded keep their rows, once each, and one end footer
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // No condition can be waited for here, because the check is that nothing more arrives. Ten
        // rounds of a 30 ms sleep plus idle() give any reload time to land before the counts are
        // compared.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
        assertEquals(View.VISIBLE, featured.findViewById(R.id.list).getVisibility());
        assertEquals(7, rows.getPanoAdapter().getCount());
        assertTrue(endShown(rows));
        assertEquals(10, popular.getPanoAdapter().getCount());
    }

    @Test
    public void aListOpenedOfflineLoadsWhenResumedOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's current network is kept so that it can be restored below.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // controller.get() is used because no MainActivity variable exists yet.
        TestSupport.waitFor(() -> tab(controller.get(), 0).getView() != null);
        // Paused before the network returns, so the broadcast is sent while the activity is
        // paused.
        controller.pause();
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The 7 Featured rows are awaited only after resuming.
        controller.resume();
        waitRows(list(tab(controller.get(), 0)), 7);
    }

    @Test
    public void authorTagAndPlaceOpenTheirTitledLists() throws Exception {
        MainActivity activity = start();
        EndlessListView featured = list(tab(activity, 0));
        waitRows(featured, 7);
        // Tapping the author name opens that author's list, titled with the author's name.
        featured.getChildAt(0).findViewById(R.id.text_author_name).performClick();
        idle();
        assertEquals("Lucas Silva", activity.getSupportActionBar().getTitle().toString());
        EndlessListView byAuthor = list(activity.getTopFragment());
        // The server returns 4 panoramas for this author, and each row is checked for the name.
        waitRows(byAuthor, 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("Lucas Silva", rowText(byAuthor, i, R.id.text_author_name));
        }
        activity.onBackPressed();
        idle();

        // an author the server doesn't know: the failed page ends the spinner with the offline view
        PanoramaObject first = (PanoramaObject) featured.getPanoAdapter().getItem(0);
        // Changes the shown item in memory so that the next tap asks for an author the server has
        // no data for. It is set back before the viewer is opened, so the author opened from the
        // viewer later is the real one.
        first.author.handle = "nobody";
        featured.getChildAt(0).findViewById(R.id.text_author_name).performClick();
        idle();
        View failed = activity.getTopFragment().getView();
        // The failed page arrives asynchronously, so the offline view is awaited rather than
        // asserted at once.
        TestSupport.waitFor(() -> failed.findViewById(R.id.noconnection).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.progress_bar_list).getVisibility());
        activity.onBackPressed();
        idle();
        first.author.handle = "lucas-silva";

        // The row's touch area opens the panorama viewer.
        featured.getChildAt(0).findViewById(R.id.touch_feedback_layout).performClick();
        idle();
        Fragment viewer = activity.getTopFragment();
        assertTrue(viewer instanceof PanoramaViewFragment);
        // The child at index 1 of the tag container holds the "beach" tag.
        TextView tag = (TextView) ((android.view.ViewGroup) viewer.getView().findViewById(R.id.container_tags)).getChildAt(1);
        assertEquals("beach", tag.getText().toString());
        tag.performClick();
        idle();
        assertEquals("beach", activity.getSupportActionBar().getTitle().toString());
        EndlessListView byTag = list(activity.getTopFragment());
        waitRows(byTag, 1);
        assertEquals("Copacabana Beach at Noon", rowText(byTag, 0, R.id.text_panorama_name));
        // the same panorama tapped there shows its viewer again, with each tag once
        byTag.getPanoAdapter().getView(0, null, byTag).findViewById(R.id.touch_feedback_layout).performClick();
        idle();
        assertEquals(viewer, activity.getTopFragment());
        // Three children after the viewer is shown again, so the tags were not appended a second
        // time.
        assertEquals(3, ((android.view.ViewGroup) viewer.getView().findViewById(R.id.container_tags)).getChildCount());
        activity.onBackPressed();
        idle();
        // Two backs: from the viewer shown again to the tag list, then back to the viewer whose
        // view is used below.
        activity.onBackPressed();
        idle();

        viewer.getView().findViewById(R.id.container_location_view).performClick();
        idle();
        assertEquals("Copacabana, Rio de Janeiro, Brazil", activity.getSupportActionBar().getTitle().toString());
        EndlessListView byPlace = list(activity.getTopFragment());
        waitRows(byPlace, 10);
        assertEquals("Copacabana Beach at Noon", rowText(byPlace, 0, R.id.text_panorama_name));
        // The first row is the panorama the place came from, so its distance is zero metres.
        assertEquals("0 m", rowText(byPlace, 0, R.id.text_additional));
        activity.onBackPressed();
        idle();

        viewer.getView().findViewById(R.id.container_profile_view).performClick();
        idle();
        assertEquals("Lucas Silva", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(list(activity.getTopFragment()));
    }
}
