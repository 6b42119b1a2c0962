/*
 * Tests adding and removing favourites from a row's star, the viewer's toolbar item and the
 * Favorites tab, checking both the stored favourite flag in AppPreferences and the star's selected
 * state. Static helpers find a home tab's list once it has rows, build a row through the list's
 * adapter, look up a panorama or its position by id, and press Undo on the removal snackbar. It
 * also checks that rows loaded for one user show no favourite marks once another user signs in on
 * the same screen.
 */
package cz.alrenex.panorama360cities.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.fragment.LoginFragmentTest;
import cz.alrenex.panorama360cities.fragment.PanoramaHomeFragment;
import cz.alrenex.panorama360cities.fragment.PanoramaViewFragment;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.utils.Utils;
import cz.alrenex.panorama360cities.view.EndlessListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PanoramaListAdapterTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** The list of the home tab at the given position, once its first page has come. */
    static EndlessListView tabList(MainActivity activity, int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
        // The home fragment is found by its class name used as tag; its tabs live in its child
        // fragment manager.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(PanoramaHomeFragment.class.getName());
        Callable<EndlessListView> findList = () -> {
            // Tabs are tagged by Utils.makeFragmentName from the pager id and position, so this
            // gives null until the pager has made that page and its view.
            Fragment tab = home.getChildFragmentManager().findFragmentByTag(Utils.makeFragmentName(R.id.viewPager, position));
            return tab == null || tab.getView() == null ? null : (EndlessListView) tab.getView().findViewById(R.id.list);
        };
        // findList is called again on each poll because the tab, its view and its rows can appear
        // between polls; the wait ends only when the adapter has at least one row.
        TestSupport.waitFor(() -> findList.call() != null && findList.call().getPanoAdapter().getCount() > 0);
        return findList.call();
    }

    /** The row the list shows for the given position, as the list would make it. */
    static View row(EndlessListView list, int position) {
        // A null convertView makes the adapter build a new row from its current data, so the
        // star's state reflects the data at the time of the call.
        return list.getPanoAdapter().getView(position, null, list);
    }

    /** The row's panorama with this id, and its position. */
    static PanoramaObject panorama(EndlessListView list, int id) {
        return ((PanoramaListAdapter) list.getPanoAdapter()).getPanoramaById(id);
    }

    static int position(EndlessListView list, int id) {
        // The position is looked up through the panorama object the adapter holds for this id.
        return ((PanoramaListAdapter) list.getPanoAdapter()).getPosition(panorama(list, id));
    }

    static void undo() {
        Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
        // Checking the message first makes sure the Undo pressed belongs to the removal snackbar.
        assertEquals("Removed from favorites", ((TextView) snackbar.findViewById(com.nispok.snackbar.R.id.sb__text)).getText().toString());
        snackbar.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
    }

    @Before
    @After
    public void reset() {
        LoginFragmentTest.reset();
    }

    @Test
    public void favouritesFromListStarAndViewerMenu() throws Exception {
        MainActivity activity = LoginFragmentTest.start();
        // rows loaded for jana carry her favourites (102, 110); kenji, signed in on the same
        // screen, sees their stars empty, and a tap on one (or on the viewer's item) adds it
        LoginFragmentTest.signIn(activity, "jana@example.com", "jana123");
        EndlessListView featured = tabList(activity, 0);
        // Rows loaded while the first user is signed in carry that user's favourite flags.
        TestSupport.waitFor(() -> panorama(featured, 110).isFavorite && panorama(featured, 102).isFavorite);
        LoginFragmentTest.tapDrawer(activity, R.id.item_login);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle(300);
        LoginFragmentTest.signIn(activity, "kenji@example.com", "kenji123");
        // After the second sign-in the same loaded row shows an empty star, so the flags follow
        // the user, not the row.
        View empty = row(featured, position(featured, 110)).findViewById(R.id.icon_favorite);
        assertFalse(empty.isSelected());
        empty.performClick();
        TestSupport.waitFor(() -> AppPreferences.isFavorite(110));
        // The other favourite is added from the viewer's menu item instead of from the star.
        row(featured, position(featured, 102)).findViewById(R.id.touch_feedback_layout).performClick();
        TestSupport.waitFor(() -> activity.getTopFragment() instanceof PanoramaViewFragment);
        Toolbar viewerToolbar = (Toolbar) activity.findViewById(R.id.toolbar_main);
        TestSupport.waitFor(() -> viewerToolbar.getMenu().findItem(R.id.action_fav) != null);
        viewerToolbar.getMenu().performIdentifierAction(R.id.action_fav, 0);
        TestSupport.waitFor(() -> AppPreferences.isFavorite(102));
        activity.onBackPressed();
        TestSupport.idle(300);

        // star on a Featured row: added on the server and stored
        PanoramaObject first = (PanoramaObject) featured.getPanoAdapter().getItem(0);
        int id = first.panorama_id;
        View star = row(featured, 0).findViewById(R.id.icon_favorite);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        TestSupport.waitFor(() -> AppPreferences.isFavorite(id));
        // A freshly built row shows the stored state as a selected star.
        assertTrue(row(featured, 0).findViewById(R.id.icon_favorite).isSelected());

        // removing it shows the snackbar whose Undo adds it back
        row(featured, 0).findViewById(R.id.icon_favorite).performClick();
        // Removal clears the stored flag and shows the snackbar that undo checks.
        TestSupport.waitFor(() -> !AppPreferences.isFavorite(id) && SnackbarManager.getCurrentSnackbar() != null);
        undo();
        TestSupport.waitFor(() -> AppPreferences.isFavorite(id));

        // the Favorites tab lists it, and drops it when it is removed there
        EndlessListView favorites = tabList(activity, 4);
        assertEquals(id, ((PanoramaObject) favorites.getPanoAdapter().getItem(0)).panorama_id);
        int rows = favorites.getPanoAdapter().getCount();
        row(favorites, 0).findViewById(R.id.icon_favorite).performClick();
        // Removing from the Favorites tab drops the row from its adapter, leaving one fewer than
        // before.
        TestSupport.waitFor(() -> favorites.getPanoAdapter().getCount() == rows - 1);
        assertFalse(AppPreferences.isFavorite(id));

        // the viewer's menu item adds it again
        row(featured, 0).findViewById(R.id.touch_feedback_layout).performClick();
        TestSupport.waitFor(() -> activity.getTopFragment() instanceof PanoramaViewFragment);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_main);
        TestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.action_fav) != null);
        // The item's title follows the state: Favorites while not a favourite, Remove from
        // favorites once it is.
        assertEquals("Favorites", toolbar.getMenu().findItem(R.id.action_fav).getTitle().toString());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_fav, 0));
        TestSupport.waitFor(() -> AppPreferences.isFavorite(id));
        assertEquals("Remove from favorites", toolbar.getMenu().findItem(R.id.action_fav).getTitle().toString());
        // Removing from the viewer also shows the snackbar.
        toolbar.getMenu().performIdentifierAction(R.id.action_fav, 0);
        TestSupport.waitFor(() -> !AppPreferences.isFavorite(id) && SnackbarManager.getCurrentSnackbar() != null);
    }
}
