/*
 * Checks the map screen inside MainActivity: markers loaded for the visible region, the sliding
 * panel moving between collapsed, anchored and expanded, marker reuse when the camera moves, the
 * offline retry, place search and the viewer's go-to-location action. start() seeds the last known
 * fix and stores the activity in a static field that every helper reads, so it must run before
 * them. The fragment's private state (the GoogleMap, the marker-to-panorama and marker-to-bitmap
 * maps, the active marker and the pending panorama) is read by reflection through field(). The
 * local waitFor advances the looper clock and draws a frame each round until its condition holds
 * or 15 seconds pass. RealFilter is installed as a shadow for the whole class, so autocomplete
 * filtering runs off the main thread.
 */
package cz.alrenex.panorama360cities.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.fragment.dialog.ShareBottomSheet;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.model.places.Prediction;
import cz.alrenex.panorama360cities.view.SlidingUpPanelLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Applies the RealFilter shadow to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanoramaMapFragmentTest.RealFilter.class)
public class PanoramaMapFragmentTest {

    /**
     * Robolectric's own Filter shadow filters at once on the calling thread; this keeps the real
     * Filter, which filters on its worker thread and publishes on the main looper, as on a device.
     */
    @Implements(Filter.class)
    public static class RealFilter {
        /**
         * Robolectric injects the Filter instance being shadowed here.
         */
        @RealObject Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // @Direct calls Filter's own filter method and skips this shadow, so the call does not
            // come back here and recurse.
            reflector(FilterReflector.class, real).filter(constraint, listener);
        }
    }

    /**
     * Declares only the one method that is to be called directly on Filter.
     */
    @ForType(Filter.class)
    interface FilterReflector {
        /**
         * Marks filter to run Filter's own code instead of the shadow's.
         */
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }

    /**
     * Replaced by each start() call; every helper below reads it.
     */
    public static MainActivity activity;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * A null lat means no last-known fix is set; lng is unboxed only when lat is non-null, so a
     * null lng paired with a latitude would throw.
     */
    public static MainActivity start(Double lat, Double lng) {
        if (lat != null) {
            LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            // Set before the activity is built, so the fix is already in place when the map first
            // asks for it.
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Drawer "Map", as the user taps it. */
    static PanoramaMapFragment openMap() throws Exception {
        activity.findViewById(R.id.item_map).performClick();
        // A non-null mMap means the fragment has received its GoogleMap; field() throws if the
        // fragment class does not declare that field.
        waitFor(() -> activity.getTopFragment() instanceof PanoramaMapFragment && field(activity.getTopFragment(), "mMap") != null);
        return (PanoramaMapFragment) activity.getTopFragment();
    }

    /** Taps the first row of the Featured list and returns the viewer it opens. */
    public static PanoramaViewFragment openFirstFeatured() throws Exception {
        // The list may be missing or have no rows laid out yet, so each step is checked before the
        // tap.
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(R.id.list);
            return list != null && list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.touch_feedback_layout) != null;
        });
        ((ListView) activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.touch_feedback_layout).performClick();
        // The viewer must be resumed as well as on top before it is returned.
        waitFor(() -> activity.getTopFragment() instanceof PanoramaViewFragment && activity.getTopFragment().isResumed());
        return (PanoramaViewFragment) activity.getTopFragment();
    }

    /**
     * Like TestSupport.waitFor, but lets the clock run and draws a frame each round, so delayed
     * messages (Picasso's batches) arrive and sliding panels move (they slide in computeScroll).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 15 seconds; the condition is checked before every round, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The real sleep gives worker threads, such as the Filter's, time to run before the
            // looper is advanced 20 ms.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View decor = activity.getWindow().getDecorView();
            // The bitmap is thrown away; only the drawing pass over the decor view matters.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found and NoSuchFieldException is thrown.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @SuppressWarnings("unchecked")
    static Map<Marker, PanoramaObject> markers(PanoramaMapFragment map) throws Exception {
        // An unchecked cast of the fragment's marker-to-panorama map.
        return (Map<Marker, PanoramaObject>) field(map, "mMarkerPanoramaMap");
    }

    static GoogleMap googleMap(PanoramaMapFragment map) throws Exception {
        return (GoogleMap) field(map, "mMap");
    }

    static ViewGroup surface(PanoramaMapFragment map) {
        // The first child of container_map; the markers' views are its children, as the child
        // counts and getParent() checks below rely on.
        return (ViewGroup) ((ViewGroup) map.getView().findViewById(R.id.container_map)).getChildAt(0);
    }

    static SlidingUpPanelLayout panel(PanoramaMapFragment map) {
        return (SlidingUpPanelLayout) map.getView().findViewById(R.id.sliding_bottom_layout_map);
    }

    static String text(PanoramaMapFragment map, int id) {
        return ((TextView) map.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no marker shows this handle, and fails if two markers do.
     */
    static Marker markerOf(PanoramaMapFragment map, String handle) throws Exception {
        Marker found = null;
        for (Map.Entry<Marker, PanoramaObject> e : markers(map).entrySet()) {
            if (e.getValue().handle.equals(handle)) {
                assertNull("one marker per panorama", found);
                found = e.getKey();
            }
        }
        return found;
    }

    /** Waits until the markers shown are those of the panoramas with the given handles. */
    static void waitForMarkers(PanoramaMapFragment map, String... handles) throws Exception {
        waitFor(() -> {
            ArrayList<String> shown = new ArrayList<>();
            for (PanoramaObject p : markers(map).values()) {
                shown.add(p.handle);
            }
            // Both containsAll and an equal size are needed to match the exact set, e.g. the 4
            // Prague handles with no extra marker. The equal child count also requires the dropped
            // markers' views to be gone from the surface.
            return shown.containsAll(Arrays.asList(handles)) && shown.size() == handles.length
                    && surface(map).getChildCount() == handles.length;
        });
    }

    /**
     * The four panoramas expected around the seeded fix at zoom 13.
     */
    static final String[] PRAGUE_CENTRE = {"old-town-square-prague", "charles-bridge-morning", "prague-castle-courtyard", "petrin-lookout"};

    @Test
    public void mapLoadsMarkersOpensPanelExpandsAndGoesBack() throws Exception {
        // The map opens on the seeded fix at zoom 13.
        start(50.0875, 14.4213);
        final PanoramaMapFragment map = openMap();
        assertEquals(50.0875, googleMap(map).getCameraPosition().target.latitude, 1e-6);
        assertEquals(13f, googleMap(map).getCameraPosition().zoom, 0f);

        // the explore call's answer for the visible region, each marker inside it, thumbnails loaded
        waitForMarkers(map, PRAGUE_CENTRE);
        LatLngBounds visible = googleMap(map).getProjection().getVisibleRegion().latLngBounds;
        for (Marker m : markers(map).keySet()) {
            assertTrue(visible.contains(m.getPosition()));
        }
        final Map<?, ?> thumbnails = (Map<?, ?>) field(map, "mMarkerBitmapMap");
        // Every marker gets a thumbnail: the bitmap map's keys must equal the marker map's keys.
        waitFor(() -> thumbnails.keySet().equals(markers(map).keySet()));

        // tap a marker: anchored panel with title, author and the panorama preview
        Marker marker = markerOf(map, "charles-bridge-morning");
        marker.getView().performClick();
        waitFor(() -> panel(map).getPanelState() == PanelState.ANCHORED);
        assertEquals("Charles Bridge in the Morning Fog", text(map, R.id.text_panorama_name_map));
        assertEquals("Tomáš Novák", text(map, R.id.text_author_name_map));
        // The preview is a child fragment placed in pano_container_map.
        PanoramaViewFragment preview = (PanoramaViewFragment) map.getChildFragmentManager().findFragmentById(R.id.pano_container_map);
        assertEquals("charles-bridge-morning", preview.getPanoramaObject().handle);
        assertNotNull(preview.getPreviewBitmap());
        // its share button opens the share sheet for this panorama
        map.getView().findViewById(R.id.fab).performClick();
        waitFor(() -> map.getChildFragmentManager().findFragmentByTag("shareBottomSheetTag") instanceof ShareBottomSheet);
        ((ShareBottomSheet) map.getChildFragmentManager().findFragmentByTag("shareBottomSheetTag")).dismiss();

        // expand: the full panorama inside the map, under the transparent toolbar
        panel(map).setPanelState(PanelState.EXPANDED);
        // Expanding shows the activity's panorama view over the map.
        waitFor(() -> map.isPanoExpanded() && activity.getPanoView().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_main).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toolbar_map).getVisibility());

        // back: anchored, then collapsed
        activity.onBackPressed();
        // The first back only drops from expanded to anchored.
        waitFor(() -> panel(map).getPanelState() == PanelState.ANCHORED);
        assertFalse(map.isPanoExpanded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_map).getVisibility());
        activity.onBackPressed();
        waitFor(() -> panel(map).getPanelState() == PanelState.COLLAPSED);
        // Collapsing removes the preview fragment while the map stays the top fragment.
        assertNull(map.getChildFragmentManager().findFragmentById(R.id.pano_container_map));
        assertSame(map, activity.getTopFragment());
    }

    @Test
    public void cameraMovesReuseMarkersDropStaleOnesAndKeepTheActiveOne() throws Exception {
        start(50.0875, 14.4213);
        final PanoramaMapFragment map = openMap();
        waitForMarkers(map, PRAGUE_CENTRE);
        Marker oldTown = markerOf(map, "old-town-square-prague");
        Marker bridge = markerOf(map, "charles-bridge-morning");
        bridge.getView().performClick();
        waitFor(() -> panel(map).getPanelState() == PanelState.ANCHORED);

        // to Paris: the Prague markers go, except the active one behind the open panel
        googleMap(map).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8613, 2.3125), 13f));
        String[] paris = {"eiffel-tower-trocadero", "louvre-pyramid-night", "charles-bridge-morning"};
        waitForMarkers(map, paris);
        // The same Marker object stays active; it was not removed and added again.
        assertSame(bridge, markerOf(map, "charles-bridge-morning"));
        // A dropped marker's view is detached from the surface.
        assertNull(oldTown.getView().getParent());

        // back to Prague: markers still present are reused, not added twice
        Marker eiffel = markerOf(map, "eiffel-tower-trocadero");
        googleMap(map).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.0875, 14.4213), 13f));
        waitForMarkers(map, PRAGUE_CENTRE);
        assertSame(bridge, markerOf(map, "charles-bridge-morning"));
        assertNull(eiffel.getView().getParent());
    }

    @Test
    public void withoutLocationOrNetworkTheMapSaysSoAndTriesAgain() throws Exception {
        start(null, null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept to be restored later in the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final PanoramaMapFragment map = openMap();
        // Without a seeded fix, opening the map toasts this message.
        assertEquals("Location is not available", ShadowToast.getTextOfLatestToast());
        waitFor(() -> map.getView().findViewById(R.id.noconnection_map).getVisibility() == View.VISIBLE);
        // The map fragment in container_map is hidden while the offline view shows.
        assertTrue(map.getChildFragmentManager().findFragmentById(R.id.container_map).isHidden());
        assertTrue(markers(map).isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The camera is moved before the retry so that the retried request asks for the Prague
        // region.
        googleMap(map).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.0875, 14.4213), 13f));
        map.getView().findViewById(R.id.button_try_again_connection_map).performClick();
        waitForMarkers(map, PRAGUE_CENTRE);
        assertEquals(View.GONE, map.getView().findViewById(R.id.noconnection_map).getVisibility());
        assertFalse(map.getChildFragmentManager().findFragmentById(R.id.container_map).isHidden());
    }

    @Test
    public void placeSearchMovesTheCameraAndSpeechFillsTheField() throws Exception {
        start(50.0875, 14.4213);
        final PanoramaMapFragment map = openMap();
        final GoogleMap googleMap = googleMap(map);
        final AutoCompleteTextView search = activity.getAutocompleteSearchView();
        // A set item listener shows that the search field has been wired to the map.
        waitFor(() -> search.getOnItemClickListener() != null);
        assertTrue(search.isShown());

        // typing lists the Places suggestions; choosing one moves there at zoom 11
        search.requestFocus();
        search.setText("par");
        // Filtering "par" gives two Places suggestions; the one at index 1 is used.
        waitFor(() -> search.getAdapter().getCount() == 2);
        assertEquals("Parma, Province of Parma, Italy", ((Prediction) search.getAdapter().getItem(1)).description);
        // Chooses position 1 with a null parent and view, as if the row were tapped.
        search.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor(() -> googleMap.getCameraPosition().zoom == 11f);
        assertEquals(44.8015, googleMap.getCameraPosition().target.latitude, 1e-4);
        // The field is emptied after a suggestion is chosen.
        assertEquals("", search.getText().toString());

        // the keyboard's search action takes the first suggestion
        search.setText("pra");
        waitFor(() -> search.getAdapter().getCount() > 0);
        // The keyboard's search action is sent straight to the field.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> Math.abs(googleMap.getCameraPosition().target.latitude - 50.0755) < 1e-4);

        // the microphone: speech recognition, its first result in the field
        activity.findViewById(R.id.action_speech).performClick();
        // The recognition request is started for a result, so the shadow records it together with
        // its request code.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Vienna", "Venice")));
        // The result is delivered for the intent that was started, as the speech screen would
        // return it.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals("Vienna", search.getText().toString());
    }

    @Test
    public void goToLocationOpensTheMapOnThePanoramaAndItsPanel() throws Exception {
        start(48.8566, 2.3522);
        PanoramaViewFragment viewer = openFirstFeatured();
        final PanoramaObject pano = viewer.getPanoramaObject();
        // The viewer's location action in the options menu; clickMenuItem returns true when the
        // click was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_location));
        waitFor(() -> activity.getTopFragment() instanceof PanoramaMapFragment && activity.getTopFragment().isResumed());
        final PanoramaMapFragment map = (PanoramaMapFragment) activity.getTopFragment();

        // the panorama's marker is opened once the markers arrive, and is the one marker for it
        waitFor(() -> panel(map).getPanelState() == PanelState.ANCHORED);
        assertEquals(pano.location.lat, googleMap(map).getCameraPosition().target.latitude, 1e-6);
        assertEquals(pano.location.lng, googleMap(map).getCameraPosition().target.longitude, 1e-6);
        assertEquals(13f, googleMap(map).getCameraPosition().zoom, 0f);
        assertEquals(pano.title, text(map, R.id.text_panorama_name_map));
        // Waits until every marker has its view on the surface and the panorama's marker exists;
        // markerOf also fails if that panorama has two markers.
        waitFor(() -> markers(map).size() == surface(map).getChildCount() && markerOf(map, pano.handle) != null);
        assertSame(markerOf(map, pano.handle), field(map, "activeMarker"));
        // A null here means the pending panorama was consumed once its marker was opened.
        assertNull(field(map, "mPanoramaToOpen"));
    }
}
