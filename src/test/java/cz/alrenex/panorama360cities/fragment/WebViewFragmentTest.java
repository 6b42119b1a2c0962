package cz.alrenex.panorama360cities.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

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

    /** Opens the page of a drawer item and checks the title the toolbar shows. */
    static WebViewFragment open(MainActivity activity, int item, String title) {
        LoginFragmentTest.tapDrawer(activity, item);
        WebViewFragment page = (WebViewFragment) activity.getTopFragment();
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
        return page;
    }

    static void setNetwork(MainActivity activity, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoginFragmentTest.idle(10);
    }

    @Test
    public void drawerPagesLoadTheirAddresses() {
        MainActivity activity = LoginFragmentTest.start();
        WebViewFragment page = open(activity, R.id.item_terms_of_service, "Terms of service");
        assertEquals(activity.getString(R.string.terms_of_service_url), shadowOf(page.mWebView).getLastLoadedUrl());
        assertEquals(View.GONE, page.mNoConnectionView.getVisibility());

        activity.onBackPressed();
        page = open(activity, R.id.item_about_360cities, "About");
        assertEquals(activity.getString(R.string.about_360cities_url), shadowOf(page.mWebView).getLastLoadedUrl());

        activity.onBackPressed();
        page = open(activity, R.id.item_privacy_policy, "Privacy policy");
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(page.mWebView).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsNoConnectionUntilTheNetworkComesBack() {
        MainActivity activity = LoginFragmentTest.start();
        setNetwork(activity, false);
        WebViewFragment page = open(activity, R.id.item_privacy_policy, "Privacy policy");
        assertEquals(View.VISIBLE, page.mNoConnectionView.getVisibility());
        assertEquals(View.GONE, page.mWebView.getVisibility());
        assertNull(shadowOf(page.mWebView).getLastLoadedUrl());

        setNetwork(activity, true);
        assertEquals(View.GONE, page.mNoConnectionView.getVisibility());
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(page.mWebView).getLastLoadedUrl());
    }
}
