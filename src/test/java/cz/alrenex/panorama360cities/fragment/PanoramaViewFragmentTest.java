/*
 * Robolectric tests that open a panorama from the Featured list and check the viewer screen. They
 * cover the cubic panorama loaded into the PLView, the detail texts, drag and tap gestures, the
 * field of view for each image type, how the cube-face loader counts faces, the comments panel and
 * the VR launch. The static helpers open a row, wait for the panorama, run panel frames and send
 * touches; SettingsFragmentTest reuses openPanorama, waitForPanorama and activity. The waits poll
 * through TestSupport.waitFor and move the clock with idle, so loads and animations that run on
 * the main looper can finish.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tortelio.PLBlankPanorama;
import com.tortelio.PLCubicPanorama;
import com.tortelio.PLICamera;
import com.tortelio.PLIPanorama;
import com.tortelio.PLView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.TestSupport;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.listener.PanoramaLoadListener;
import cz.alrenex.panorama360cities.loader.CubicPanoramaImagesLoader;
import cz.alrenex.panorama360cities.model.CubeFaces;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.unity.UnityPlayerActivity;
import cz.alrenex.panorama360cities.view.EndlessListView;
import cz.alrenex.panorama360cities.view.SlidingUpPanelLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cz.alrenex.panorama360cities.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanoramaViewFragmentTest {

    /**
     * Runs once before any test in the class, because every test loads lists, panoramas or comment
     * threads from this server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Starts the app, waits for the Featured list (its first row's image shown) and taps the row at
     * the position: 0 Copacabana (spherical, 2 comments), 1 Shibuya (7 comments).
     */
    static PanoramaViewFragment openPanorama(int position) throws Exception {
        return openPanorama(Robolectric.buildActivity(MainActivity.class).setup().get(), position);
    }

    /**
     * Taking an existing activity lets a caller prepare it first, as SettingsFragmentTest does
     * when it adds a sensor, before the row is tapped.
     */
    static PanoramaViewFragment openPanorama(MainActivity activity, int position) throws Exception {
        final EndlessListView list = (EndlessListView) activity.findViewById(R.id.list);
        // Checking the first row's drawable, not only the row count, waits until both the list
        // data and its images have arrived; idle(20) on each poll moves the clock so those loads
        // can finish.
        TestSupport.waitFor(() -> {
            idle(20);
            return list.getChildCount() > 0
                    && ((ImageView) list.getChildAt(0).findViewById(R.id.image_panorama)).getDrawable() != null;
        });
        ListAdapter adapter = list.getAdapter();
        // Row 0 is taken from the laid-out children. Any other position is built through the
        // adapter with no recycled view, so it works even when that row is not on screen.
        View row = position == 0 ? list.getChildAt(0) : adapter.getView(position, null, list);
        row.findViewById(R.id.touch_feedback_layout).performClick();
        // Waits for the fragment's view as well, because getView stays null until the view is
        // created and every caller reads widgets from it straight away.
        TestSupport.waitFor(() -> activity.getTopFragment() instanceof PanoramaViewFragment
                && activity.getTopFragment().getView() != null);
        return (PanoramaViewFragment) activity.getTopFragment();
    }

    static MainActivity activity(PanoramaViewFragment fragment) {
        return (MainActivity) fragment.getActivity();
    }

    /**
     * Waits until the panorama view shows a loaded cubic panorama, and returns it. The clock moves
     * on while waiting, as Picasso hands over its loaded images in batches 200 ms apart.
     */
    static PLIPanorama waitForPanorama(MainActivity activity) throws Exception {
        PLView panoView = (PLView) activity.getPanoView();
        TestSupport.waitFor(() -> {
            idle(20);
            // Until loading ends the view holds some other panorama type, for example the
            // PLBlankPanorama seen after Back, so a cubic panorama is the sign that the faces are
            // in.
            return panoView.getPanorama() instanceof PLCubicPanorama;
        });
        return panoView.getPanorama();
    }

    /** Runs the frames of a panel slide (the panel moves on in computeScroll, as each frame draws). */
    static void settle(View panel) {
        // Sixty 16 ms frames give just under a second of clock; computeScroll after each frame
        // moves the panel on, and the tests read the final panel state only after this loop.
        for (int i = 0; i < 60; i++) {
            idle(16);
            panel.computeScroll();
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Uses the same time for downTime and eventTime and no meta state; a sequence of these
        // calls gives DOWN, MOVE and UP at the current clock.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch has finished with it.
        event.recycle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedRowShowsPanoramaAndItsDetails() throws Exception {
        PanoramaViewFragment fragment = openPanorama(0);
        MainActivity activity = activity(fragment);
        View root = fragment.getView();
        ImageView placeholder = (ImageView) root.findViewById(R.id.image_panorama_placeholder);
        // The placeholder must already hold a bitmap when the fragment first shows, before any
        // wait for the panorama.
        assertTrue(placeholder.getDrawable() instanceof BitmapDrawable);

        PLView panoView = (PLView) activity.getPanoView();
        PLIPanorama panorama = waitForPanorama(activity);
        // A cube has six faces, indexes 0 to 5, and each face's texture must carry a bitmap once
        // the panorama is loaded.
        for (int face = 0; face < 6; face++) {
            assertNotNull(panorama.getTextures()[face].getBitmap());
        }
        // Once loading ends, the progress view is gone and the panorama view is shown.
        assertEquals(View.GONE, root.findViewById(R.id.progress_bar_view).getVisibility());
        assertEquals(View.VISIBLE, panoView.getVisibility());

        assertEquals("Copacabana Beach at Noon", text(root, R.id.text_panorama_name));
        assertEquals("Lucas Silva", text(root, R.id.text_detail_author_name));
        assertEquals("Copacabana, Rio de Janeiro, Brazil", text(root, R.id.text_location_detail));
        assertEquals("Sand, sea and the wave-pattern promenade.", text(root, R.id.text_pano_description));
        assertEquals(3, ((ViewGroup) root.findViewById(R.id.container_tags)).getChildCount());

        // A drag to the left turns the camera to the right.
        PLICamera camera = panorama.getCamera();
        // An 80 px drag from x 200 to x 120 must turn the yaw by more than 10 degrees.
        float yaw = camera.getYaw();
        touch(panoView, MotionEvent.ACTION_DOWN, 200, 200);
        touch(panoView, MotionEvent.ACTION_MOVE, 120, 200);
        touch(panoView, MotionEvent.ACTION_UP, 120, 200);
        assertTrue(camera.getYaw() > yaw + 10);

        // A single tap hides the panel and toolbar, another brings them back.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) root.findViewById(R.id.sliding_bottom_layout);
        // DOWN and UP at one point with no MOVE between them make a tap; settle runs the panel
        // slide to its end before the state is read.
        touch(panoView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(panoView, MotionEvent.ACTION_UP, 100, 100);
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
        assertEquals(View.INVISIBLE, activity.getToolbarContainer().getVisibility());
        touch(panoView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(panoView, MotionEvent.ACTION_UP, 100, 100);
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.VISIBLE, activity.getToolbarContainer().getVisibility());

        // Back returns to the list and blanks the panorama.
        activity.onBackPressed();
        // The 500 ms lets the back transition finish before the panorama and the pager are
        // checked.
        idle(500);
        assertTrue(panoView.getPanorama() instanceof PLBlankPanorama);
        assertTrue(activity.findViewById(R.id.viewPager).isShown());
    }

    @Test
    public void fieldOfViewFollowsImageType() throws Exception {
        PanoramaViewFragment fragment = openPanorama(0);
        MainActivity activity = activity(fragment);
        // The default 320 x 470 px screen: ratio 780 / 320.
        PLICamera spherical = waitForPanorama(activity).getCamera();
        // On the default screen the spherical camera starts near 135.38 degrees and takes a new
        // field of view as given.
        assertEquals(135.38f, spherical.getFov(), 0.1f);
        spherical.setFov(40f);
        assertEquals(40f, spherical.getFov(), 0.01f);

        PanoramaObject object = fragment.getPanoramaObject();
        // A changed image type and vertical limits, loaded again, must give the view a new camera
        // object, so the wait compares camera identity against the spherical one.
        object.image_type = "cylindrical";
        object.vlookatmin = -25;
        object.vlookatmax = 25;
        activity.loadPanorama(object);
        TestSupport.waitFor(() -> {
            idle(20);
            return ((PLView) activity.getPanoView()).getCamera() != spherical;
        });
        PLICamera cylindrical = ((PLView) activity.getPanoView()).getCamera();
        // 2 * atan(tan(25°) * 780 / 320) = 97.3°, then in portrait 2 * atan(tan(48.66°) * 320 / 470).
        assertEquals(75.47f, cylindrical.getFov(), 0.1f);
        // The cylindrical camera keeps its computed field of view and ignores setFov(40).
        cylindrical.setFov(40f);
        assertEquals(75.47f, cylindrical.getFov(), 0.1f);
        // lookAt(30f, 0f) must still leave the pitch at 0.
        cylindrical.lookAt(30f, 0f);
        assertEquals(0f, cylindrical.getPitch(), 0.01f);
    }

    /** Feeds faces to the loader as Picasso would: panoramaLoaded needs six, a failure starts over. */
    @Test
    public void loaderCountsSixFacesAndRestartsAfterAFailure() {
        // calls[0] counts panoramaLoaded and calls[1] counts panoramaLoadFailed; an array lets the
        // anonymous listener change them.
        final int[] calls = new int[2];
        CubicPanoramaImagesLoader loader = new CubicPanoramaImagesLoader(
                org.robolectric.RuntimeEnvironment.getApplication(), new PLCubicPanorama());
        loader.setPanoramaLoadListener(new PanoramaLoadListener() {
            @Override
            public void panoramaLoaded(PLIPanorama panorama) {
                calls[0]++;
            }

            @Override
            public void panoramaLoadFailed() {
                calls[1]++;
            }
        });
        // A 4 x 4 bitmap is enough, since only the number of faces that arrive matters here.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 5; i++) {
            // Each inner PLImageExtended stands for one face target. The count grows across
            // separate instances, so it lives on the loader they are bound to.
            loader.new PLImageExtended().onBitmapLoaded(bitmap, null);
        }
        assertEquals(0, calls[0]);
        // The sixth face brings exactly one panoramaLoaded call.
        loader.new PLImageExtended().onBitmapLoaded(bitmap, null);
        assertEquals(1, calls[0]);

        // Three faces, then a failure: failure is reported once and the count starts over. Five
        // more then stay at one load, and the sixth gives the second, so the three faces before
        // the failure no longer count.
        for (int i = 0; i < 3; i++) {
            loader.new PLImageExtended().onBitmapLoaded(bitmap, null);
        }
        loader.new PLImageExtended().onBitmapFailed(null);
        assertEquals(1, calls[1]);
        for (int i = 0; i < 5; i++) {
            loader.new PLImageExtended().onBitmapLoaded(bitmap, null);
        }
        assertEquals(1, calls[0]);
        loader.new PLImageExtended().onBitmapLoaded(bitmap, null);
        assertEquals(2, calls[0]);

        // one face failed, five came; loaded again, the panorama counts its six anew
        loader.new PLImageExtended().onBitmapFailed(null);
        for (int i = 0; i < 5; i++) {
            loader.new PLImageExtended().onBitmapLoaded(bitmap, null);
        }
        PanoramaObject again = new PanoramaObject();
        again.cube_faces = new CubeFaces();
        loader.loadPanoramaImages(again);
        loader.new PLImageExtended().onBitmapLoaded(bitmap, null);
        assertEquals(2, calls[0]);
    }

    @Test
    public void expandedPanelShowsLatestCommentsAndVotes() throws Exception {
        PanoramaViewFragment fragment = openPanorama(1);
        View root = fragment.getView();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) root.findViewById(R.id.sliding_bottom_layout);
        // Expanding the panel is what brings in the comments, so the test waits until the wrapper
        // has children.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel);
        ViewGroup comments = (ViewGroup) root.findViewById(R.id.vCommentsWrapper);
        TestSupport.waitFor(() -> comments.getChildCount() > 0);
        assertEquals("Comments: 7", text(root, R.id.vComments));
        assertEquals("View all comments", text(root, R.id.vButtonViewComments));
        // The thread has 7 comments, but the panel lists 5 of them and a button that opens the
        // rest.
        assertEquals(5, comments.getChildCount());
        View first = comments.getChildAt(0);
        assertTrue(text(first, R.id.text_comment_profile_name).length() > 0);
        assertTrue(text(first, R.id.text_comment_content).length() > 0);
        assertTrue(text(first, R.id.text_comment_time_passed).length() > 0);

        TextView points = (TextView) first.findViewById(R.id.text_comment_likes);
        int before = Integer.parseInt(points.getText().toString());
        // The down arrow must lower the shown points by exactly one; the wait watches for any
        // change in the text, then checks the new value.
        first.findViewById(R.id.image_like_arrow_down).performClick();
        TestSupport.waitFor(() -> !points.getText().toString().equals(String.valueOf(before)));
        assertEquals(String.valueOf(before - 1), points.getText().toString());

        // View all opens the comments screen with this thread.
        root.findViewById(R.id.vButtonViewCommentsLayout).performClick();
        // getNextStartedActivity takes the intent that the click started.
        Intent intent = shadowOf(activity(fragment)).getNextStartedActivity();
        assertEquals("shibuya-crossing", intent.getStringExtra("handle"));
        assertEquals(fragment.threadId, intent.getExtras().get("threadId"));
    }

    @Test
    public void failedThreadLoadShowsRetryAndTappingItRetries() throws Exception {
        PanoramaViewFragment fragment = openPanorama(0);
        View root = fragment.getView();
        PanoramaObject panorama = fragment.getPanoramaObject();
        String handle = panorama.handle;
        // An unknown handle, set before the panel expands, makes the thread request fail and the
        // button turn into Retry.
        panorama.handle = "no-such-thread";
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) root.findViewById(R.id.sliding_bottom_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel);
        TestSupport.waitFor(() -> text(root, R.id.vButtonViewComments).equals("Retry"));
        assertEquals("Comments could not be loaded", text(root, R.id.vComments));

        // With the handle restored, the same button now reloads the thread in place instead of
        // starting the comments screen; Copacabana has 2 comments.
        panorama.handle = handle;
        root.findViewById(R.id.vButtonViewCommentsLayout).performClick();
        assertEquals(null, shadowOf(activity(fragment)).getNextStartedActivity());
        TestSupport.waitFor(() -> text(root, R.id.vComments).equals("Comments: 2"));
        assertEquals("View all comments", text(root, R.id.vButtonViewComments));
    }

    @Test
    public void vrIconOpensEngineWithTheSixFaces() throws Exception {
        PanoramaViewFragment fragment = openPanorama(0);
        fragment.getView().findViewById(R.id.icon_vr).performClick();
        Intent intent = shadowOf(activity(fragment)).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Each of the six face names is its own extra key, holding a URL that ends in that face's
        // image path.
        for (String face : new String[] {"front", "back", "left", "right", "up", "down"}) {
            assertTrue(intent.getStringExtra(face).endsWith("/img/face/113/" + face + ".png"));
        }
    }
}
