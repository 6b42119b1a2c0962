/*
 * Checks that each drawer page opens a WebViewFragment that loads its URL string, and that with no
 * active network the page shows its no-connection view instead and loads only once connectivity
 * returns. The helper open taps a drawer item, takes the top fragment and asserts the toolbar
 * title. setNetwork swaps the active network of the shadowed ConnectivityManager and broadcasts
 * the change so the app can react.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    @After
    public void reset() {
        LoginFragmentTest.reset();
    }

    /** Opens the page of a drawer item and checks the title the toolbar shows. */
    static WebViewFragment open(MainActivity activity, int item, String title) {
        LoginFragmentTest.tapDrawer(activity, item);
        // The cast throws ClassCastException if the drawer tap put any other kind of fragment on
        // top.
        WebViewFragment page = (WebViewFragment) activity.getTopFragment();
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        return page;
    }

    static void setNetwork(MainActivity activity, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager shadow reports this info as the active network; only
        // the connected or disconnected states vary, and the type stays wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The connectivity broadcast is what tells the app the network changed; the idle then lets
        // the queued work run before the caller asserts.
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle(10);
    }

    @Test
    public void drawerPagesLoadTheirAddresses() {
        MainActivity activity = LoginFragmentTest.start();
        // Each row holds a drawer item id, its title string and the URL string the page must load.
        int[][] pages = {{R.id.item_terms_of_service, R.string.terms_of_service, R.string.terms_of_service_url},
                {R.id.item_about_360cities, R.string.about_360cities, R.string.about_360cities_url},
                {R.id.item_privacy_policy, R.string.privacy_policy, R.string.privacy_policy_url}};
        for (int[] p : pages) {
            WebViewFragment page = open(activity, p[0], activity.getString(p[1]));
            assertEquals(activity.getString(p[2]), shadowOf(page.mWebView).getLastLoadedUrl());
            assertEquals(View.GONE, page.mNoConnectionView.getVisibility());
            // Back leaves the page before the next row opens its own.
            activity.onBackPressed();
        }
    }

    @Test
    public void offlineShowsNoConnectionUntilTheNetworkComesBack() {
        MainActivity activity = LoginFragmentTest.start();
        setNetwork(activity, false);
        WebViewFragment page = open(activity, R.id.item_privacy_policy, "Privacy policy");
        assertEquals(View.VISIBLE, page.mNoConnectionView.getVisibility());
        assertEquals(View.GONE, page.mWebView.getVisibility());
        // A null last-loaded URL shows that no load was attempted while offline.
        assertNull(shadowOf(page.mWebView).getLastLoadedUrl());

        // Reconnecting alone, without reopening the page, must hide the notice and load the URL.
        setNetwork(activity, true);
        assertEquals(View.GONE, page.mNoConnectionView.getVisibility());
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(page.mWebView).getLastLoadedUrl());
    }
}
