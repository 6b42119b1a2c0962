/*
 * Robolectric test that submits queries from the home toolbar's search view. An empty query must
 * keep the home fragment on top, and "ra" must open the results screen. The results screen has a
 * title and three tabs, Tags, Authors and Places, and each tab's list fills with the expected
 * rows. The list helpers and idle come from PanoramaListFragmentTest.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.v4.view.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.utils.Utils;
import cz.alrenex.panorama360cities.view.EndlessListView;

import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.idle;
import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.list;
import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.rowText;
import static cz.alrenex.panorama360cities.fragment.PanoramaListFragmentTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Search from the home toolbar against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Selecting the page first makes the pager create that tab's fragment. The fragment is then
     * found in the results fragment's child manager under the tag built by Utils.makeFragmentName
     * from the pager id and the position.
     */
    private static EndlessListView resultTab(SearchResultsFragment results, int position) {
        ((ViewPager) results.getView().findViewById(R.id.viewPager)).setCurrentItem(position);
        idle();
        return list(results.getChildFragmentManager().findFragmentByTag(Utils.makeFragmentName(R.id.viewPager, position)));
    }

    /**
     * setQuery with submit true fires the search at once; after idle the results fragment is
     * expected on top.
     */
    private static SearchResultsFragment search(MainActivity activity, String query) {
        ((PanoramaHomeFragment) activity.getTopFragment()).getSearchView().setQuery(query, true);
        idle();
        return (SearchResultsFragment) activity.getTopFragment();
    }

    @Test
    public void searchListsTagsAuthorsAndPlaces() throws Exception {
        MainActivity activity = PanoramaListFragmentTest.start();
        PanoramaHomeFragment home = (PanoramaHomeFragment) activity.getTopFragment();
        // An empty submitted query must not open results, so the same home fragment stays on top.
        home.getSearchView().setQuery("", true);
        idle();
        assertSame(home, activity.getTopFragment());

        SearchResultsFragment results = search(activity, "ra");
        assertEquals("Search results for \"ra\"", activity.getSupportActionBar().getTitle().toString());
        ViewPager pager = (ViewPager) results.getView().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Tags", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Authors", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Places", pager.getAdapter().getPageTitle(2).toString());

        EndlessListView tags = resultTab(results, 0);
        // waitRows waits for the given number of rows: 5 tags, 3 authors and 8 places for "ra".
        waitRows(tags, 5);
        assertEquals("Charles Bridge in the Morning Fog", rowText(tags, 0, R.id.text_panorama_name));
        EndlessListView authors = resultTab(results, 1);
        waitRows(authors, 3);
        // All three author rows carry the same author name.
        for (int i = 0; i < 3; i++) {
            assertEquals("Jana Kralova", rowText(authors, i, R.id.text_author_name));
        }
        EndlessListView places = resultTab(results, 2);
        waitRows(places, 8);
        assertEquals("Eiffel Tower from Trocadero", rowText(places, 0, R.id.text_panorama_name));
    }
}
