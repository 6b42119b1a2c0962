/*
 * Starts the main activity against the test server and checks that the app's service and event bus
 * exist and that the home pager has four pages, the first titled Featured.
 */
package cz.alrenex.panorama360cities.activity;

import android.support.v4.view.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void startOpensHomeWithFourTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(App.getServiceAPI());
        assertNotNull(App.getInstance().getEventBus());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Featured", pager.getAdapter().getPageTitle(0).toString());
    }
}
