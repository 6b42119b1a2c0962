/*
 * Checks that resuming the main screen while signed in replaces the stored favourites with the
 * server's list, fetched a page at a time, and that a later resume fetches again only once the
 * stored last-update time is more than ten minutes old. The favourites call is intercepted so the
 * server reports COUNT favourites and returns one slice per request. Each request's offset and
 * limit go into requests, while a Changes subscriber on the app's event bus collects the panorama
 * id of every change event. Login state is reset before and after each test.
 */
package cz.alrenex.panorama360cities.activity;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.fragment.LoginFragmentTest;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.event.PanoramaChangedEvent;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.model.api.PanoramasResponse;
import cz.alrenex.panorama360cities.utils.LoginUtils;

import retrofit.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesSyncTest {

    /**
     * With pages of thirty, 75 favourites take three requests, 0/30, 30/30 and 60/30, and the last
     * one returns only 15.
     */
    private static final int COUNT = 75;

    /** offset/limit of each favourites request. */
    private final List<String> requests = new ArrayList<>();

    /**
     * Event bus subscriber: while registered, onEvent runs for each PanoramaChangedEvent, so ids
     * keeps the panorama ids in the order the events were posted.
     */
    public static class Changes {
        public final List<Integer> ids = new ArrayList<>();

        /**
         * Only the panorama id is kept; the assertions compare counts and the last id.
         */
        public void onEvent(PanoramaChangedEvent event) {
            ids.add(event.getPanoramaObject().panorama_id);
        }
    }

    @BeforeClass
    public static void server() {
        // Runs once before the class's tests, so every request the activity makes has a server to
        // answer it.
        TestSupport.startServer();
    }

    /**
     * The app's service, except that the user has COUNT favourites (ids 1000..), answered a page
     * at a time as the server would.
     */
    private void serveManyFavourites() throws Exception {
        // args holds the call's arguments in order: offset, limit, and the callback the app passes
        // in.
        TestSupport.interceptCalls("favoritePanoramas", args -> {
            int offset = (Integer) args[0];
            int limit = (Integer) args[1];
            requests.add(offset + "/" + limit);
            PanoramasResponse page = new PanoramasResponse();
            page.panoramas_count = COUNT;
            page.panoramas = new ArrayList<>();
            // Builds only the ids in the range from offset up to min(COUNT, offset + limit);
            // offset 60 with limit 30 gives ids 1060 to 1074, which are 15 items.
            for (int i = offset; i < Math.min(COUNT, offset + limit); i++) {
                PanoramaObject panorama = new PanoramaObject();
                panorama.panorama_id = 1000 + i;
                page.panoramas.add(panorama);
            }
            // The answer is posted to the main looper instead of being returned inline, so the app
            // gets it asynchronously and only when that looper is idled.
            new Handler(Looper.getMainLooper()).post(() -> ((Callback<PanoramasResponse>) args[2]).success(page, null));
        });
    }

    /**
     * A pause then resume runs the activity's resume logic again, and idling the main looper
     * delivers any posted answers.
     */
    private void resumeAgain(ActivityController<MainActivity> controller) {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    @After
    public void reset() {
        // Runs both before and after each test, so state set by one test does not carry into the
        // next.
        LoginFragmentTest.reset();
    }

    @Test
    public void resumeRebuildsFavouritesThirtyAPageAtMostEveryTenMinutes() throws Exception {
        LoginUtils.storeCredentials("jana@example.com", "jana123");
        LoginUtils.storeHandle("jana-kralova");
        LoginUtils.setLoggedIn(true);
        // A favourite the server never lists; the later check that it is gone shows the stored
        // list is replaced, not merged.
        AppPreferences.saveFavoriteKey(999);
        serveManyFavourites();
        Changes changes = new Changes();
        // Registered before the activity starts, so the events from the first sync are caught.
        App.getInstance().getEventBus().register(changes);

        ActivityController<MainActivity> controller = LoginFragmentTest.setup();
        // Waits for all three page requests and for one change event per favourite.
        TestSupport.waitFor(() -> requests.size() == 3 && changes.ids.size() == COUNT);
        assertEquals(Arrays.asList("0/30", "30/30", "60/30"), requests);
        assertTrue(AppPreferences.isFavorite(1000) && AppPreferences.isFavorite(1000 + COUNT - 1));
        assertFalse(AppPreferences.isFavorite(999));
        // The last event carries the last id, 1074, so the events follow page order.
        assertEquals(1000 + COUNT - 1, (int) changes.ids.get(COUNT - 1));

        // resumed within ten minutes: nothing is asked
        resumeAgain(controller);
        // Nine minutes ago is inside the ten-minute window, so this resume must not ask again; the
        // resume just before also came straight after the sync.
        AppPreferences.saveLastFavoriteUpdate(System.currentTimeMillis() - 9 * 60 * 1000);
        resumeAgain(controller);
        assertEquals(3, requests.size());

        // resumed more than ten minutes after the last one: rebuilt again
        AppPreferences.saveLastFavoriteUpdate(System.currentTimeMillis() - 11 * 60 * 1000);
        // Eleven minutes ago is past the window, so the rebuild starts again from offset 0.
        resumeAgain(controller);
        TestSupport.waitFor(() -> requests.size() == 6);
        assertEquals(Arrays.asList("0/30", "30/30", "60/30"), requests.subList(3, 6));
    }
}
