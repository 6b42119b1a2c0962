/*
 * Shows panoramas as markers on a Google map, with a sliding bottom panel that previews and then
 * fully shows the panorama of a tapped marker. Each camera change asks the service for the
 * panoramas in the visible region, and renderMarkers reconciles the reply with the markers already
 * drawn. Thumbnails load asynchronously into PicassoMarker targets, which swap in marker icons. A
 * tap anchors the panel over a fresh PanoramaViewFragment, and full expansion hands the panorama
 * to the activity to load. The map-backed steps (loading, rendering, camera moves) run only after
 * onMapReady has stored mMap, and a panorama requested by event waits in mPanoramaToOpen until the
 * map or the next render can use it.
 */
package cz.alrenex.panorama360cities.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.tortelio.PLBlankPanorama;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.adapter.PlacesAutoCompleteAdapter;
import cz.alrenex.panorama360cities.event.MapGoToPanoramaEvent;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.fragment.dialog.ShareBottomSheet;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.model.api.LocationsResponse;
import cz.alrenex.panorama360cities.model.places.PlaceDetailResponse;
import cz.alrenex.panorama360cities.utils.LocationUtils;
import cz.alrenex.panorama360cities.utils.Utils;
import cz.alrenex.panorama360cities.view.SlidingUpPanelLayout;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The map callbacks split the setup: onMapReady stores the map and wires camera and retry
 * listeners, and onMapLoaded recentres once and hooks up the search box.
 */
public class PanoramaMapFragment extends BaseFragment implements GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {
    /**
     * Saved-state key for panoExpanded, written in onSaveInstanceState and read back in onCreate.
     */
    static final String PANO_EXPANDED = "panoExpanded";
    protected static final String TAG = PanoramaMapFragment.class.getName();
    private static final String SHARE_BOTTOM_SHEET_TAG = "shareBottomSheetTag";
    @BindView(R.id.pano_container_map)
    FrameLayout mPanoContainer;
    @BindView(R.id.sliding_bottom_layout_map)
    SlidingUpPanelLayout mBottomLayout;
    @BindView(R.id.text_panorama_name_map)
    TextView mPanoramaName;
    @BindView(R.id.text_author_name_map)
    TextView mAuthorName;
    @BindView(R.id.fab)
    ImageButton mFab;
    @BindView(R.id.noconnection_map)
    LinearLayout mNoConnectionView;
    @BindView(R.id.bottom_map_view)
    LinearLayout mBottomPanel;
    @BindView(R.id.button_try_again_connection_map)
    Button mButtonTryAgainConnection;
    /**
     * Marker currently drawn with the active icon; it is reset to inactive when another marker is
     * tapped or the panel collapses.
     */
    private Marker activeMarker;
    /**
     * Panorama requested by MapGoToPanoramaEvent; onMapReady moves the camera to it and
     * renderMarkers opens it and then clears it.
     */
    private PanoramaObject mPanoramaToOpen;
    /**
     * Child fragment in the panel container, recreated on every marker tap and set to null when
     * the panel collapses.
     */
    private PanoramaViewFragment mPanoFragment;
    /**
     * Cached in onCreate; most methods use it directly, so they rely on onCreate having run.
     */
    private MainActivity mActivity = null;
    /**
     * Null until onMapReady; loadData and renderMarkers use it without a check.
     */
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    /**
     * True while the panel is fully expanded on the panorama; it survives recreation through the
     * saved state.
     */
    private boolean panoExpanded;
    /**
     * Markers currently on the map and their panoramas, rebuilt by renderMarkers; only markers
     * still in it get their loaded thumbnail stored.
     */
    private HashMap<Marker, PanoramaObject> mMarkerPanoramaMap;
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener;
    /**
     * Loaded thumbnails per marker, used to redraw icons as active or inactive and passed to the
     * child as a preview image.
     */
    private HashMap<Marker, Bitmap> mMarkerBitmapMap;
    /**
     * Picasso holds its targets weakly, so this set keeps each PicassoMarker reachable until its
     * load finishes or fails.
     */
    private Set<PicassoMarker> mPicassoMarkerRefs;
    /**
     * Marker tapped before its thumbnail arrived; its PicassoMarker hands the bitmap to the child
     * fragment once loaded.
     */
    private Marker markerWaitingForBitmap;
    private boolean alreadyGoingToLocation; //camera is already moving to a panorama, onMapLoaded doesn't animate it again

    /**
     * The marker maps are created here, not in onCreateView, so they persist while this fragment
     * instance lives even if its view is rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            panoExpanded = savedInstanceState.getBoolean(PANO_EXPANDED, false);
        }

        this.mActivity = getMainActivity();

        mMarkerPanoramaMap = new HashMap<>();
        mMarkerBitmapMap = new HashMap<>();
        mPicassoMarkerRefs = new HashSet<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration delivers a MapGoToPanoramaEvent posted while this fragment was
        // paused as soon as it resumes.
        App.getInstance().getEventBus().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While unregistered, only sticky events can still reach onEvent later.
        App.getInstance().getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding comes first because initBottomSheet and the restore steps below use the bound
        // views.
        ButterKnife.bind(this, view);

        initBottomSheet();

        // The expanded case is skipped here and handled below once the child fragment has been
        // looked up.
        if (mActivity != null && isTopFragment() && !panoExpanded) {
            mActivity.setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(), isPreviousStatusBarTransparent());
        }

        // After recreation the fragment manager restores the child fragments, so they are looked
        // up by container rather than created again.
        if (savedInstanceState != null) {
            mPanoFragment = (PanoramaViewFragment) getChildFragmentManager().findFragmentById(R.id.pano_container_map);
            if (mPanoFragment != null && mPanoFragment.getPanoramaObject() != null) {
                // An empty title shows the untitled string, the same rule the marker click
                // applies.
                if (!mPanoFragment.getPanoramaObject().title.isEmpty()) {
                    mPanoramaName.setText(mPanoFragment.getPanoramaObject().title);
                } else {
                    mPanoramaName.setText(getString(R.string.untitled));
                }
                mAuthorName.setText(mPanoFragment.getPanoramaObject().author.username);
            }

            // Restoring into the expanded state repeats what onPanelExpanded set up: transparent
            // toolbar, and dragging disabled; the last flag follows whether the child's menu is
            // open.
            if (isTopFragment() && mPanoFragment != null && panoExpanded) {
                if(mPanoFragment.isMenuExpanded()) {
                    mActivity.setToolbarAppearance(Constants.ToolbarType.TRANSPARENT, mPanoFragment.getDrawerAccessLevel(), true, true);
                } else {
                    mActivity.setToolbarAppearance(Constants.ToolbarType.TRANSPARENT, mPanoFragment.getDrawerAccessLevel(), true, false);
                }
                mBottomLayout.setEnabled(false);
            }
        }

        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Any result other than SUCCESS means Play services are not usable. The error dialog is
        // shown, but map setup still continues.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(playServicesStatus, mActivity, 1122).show();
        }

        GoogleMapOptions options = new GoogleMapOptions();
        // A fresh map starts at the last known GPS fix at zoom 13; without a fix it opens at the
        // map's default position and a toast says location is unavailable.
        if (savedInstanceState != null) {
            mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.container_map);
        } else {
            Location myLocation = LocationUtils.getLastKnownGps(mActivity.getGoogleApiClient());
            if (myLocation != null) {
                options.camera(CameraPosition.fromLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 13.0F));
                mMapFragment = SupportMapFragment.newInstance(options);
            } else { //fallback
                mMapFragment = SupportMapFragment.newInstance();
                Toast.makeText(mActivity, getString(R.string.location_not_available), Toast.LENGTH_SHORT).show();
            }
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container_map, mMapFragment);
            ft.commit();
        }

        // Everything that touches mMap waits for this callback into onMapReady.
        mMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map may become ready after the fragment is detached or the activity destroyed, in
        // which case the map is ignored.
        if (isAdded() && !mActivity.isDestroyed()) {
            mMap = map;

            // Every camera change, including those from animateCamera, reloads markers for the new
            // region, but only while this fragment is on top.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition p) {
                    if (isTopFragment()) {
                        Log.d(TAG, "onCameraChange" + p.toString());

                        loadDataWithConnectionCheck(p);
                    }
                }
            });
            mMap.setOnMapLoadedCallback(this);

            // When a panorama is pending, the camera flies there and the camera-change listener
            // loads its region; alreadyGoingToLocation then stops onMapLoaded from moving the
            // camera again.
            if (!panoExpanded) {
                if (mPanoramaToOpen != null) {
                    moveCameraToPanoramaLocation(mPanoramaToOpen, 13.0F);
                    alreadyGoingToLocation = true;
                } else {
                    loadDataWithConnectionCheck(mMap.getCameraPosition());
                }
            }

            //reloading data, if they are not loaded yet
            mButtonTryAgainConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDataWithConnectionCheck(mMap.getCameraPosition());
                }
            });
        }
    }

    /**
     * The network check only toggles the offline view; a request still goes out only when
     * connected, and a failed request shows the same view.
     */
    private void loadDataWithConnectionCheck(CameraPosition p) {
        if (Utils.isNetworkAvailable(mActivity)) {
            setNoConnection(false);
            loadData(p);
        } else {
            setNoConnection(true);
        }
    }

    /**
     * Worked example: zoom 12.7 with centre latitude 50.08754 sends 12 and round(50087.54) / 1000
     * = 50.088; the reply goes to renderMarkers.
     */
    private void loadData(CameraPosition position) {
        final VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        // The zoom is truncated, so 12.7 is sent as 12. The centre is rounded to three decimals.
        // The last four values are the far-left and near-right corners of the visible region, in
        // that order.
        App.getServiceAPI().insideMapSectorPanoramas(
                (int) position.zoom,
                Math.round((float) visibleRegion.latLngBounds.getCenter().latitude * 1000.0F) / 1000.0F,
                Math.round((float) visibleRegion.latLngBounds.getCenter().longitude * 1000.0F) / 1000.0F,
                (float) visibleRegion.farLeft.latitude,
                (float) visibleRegion.farLeft.longitude,
                (float) visibleRegion.nearRight.latitude,
                (float) visibleRegion.nearRight.longitude,
                new Callback<LocationsResponse>() {
                    @Override
                    public void success(LocationsResponse locationsResponse, Response response) {
                        // The whole reply replaces the marker set; markers absent from it are
                        // removed by renderMarkers.
                        renderMarkers(locationsResponse.locations);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The offline view's try-again button asks for the markers again.
                        if (isAdded()) {
                            setNoConnection(true);
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the expanded flag is saved here; the child fragments are restored by the fragment
        // manager.
        outState.putBoolean(PANO_EXPANDED, panoExpanded);
    }

    /**
     * The panel is the screen height plus 136 dp, and the anchor point is 260 dp of that; on a
     * 1920 px screen at density 3, that is 780 / 2328 ≈ 0.335.
     */
    private void initBottomSheet() {
        //need fixed map height in every case, not just in case of peek mode
        final SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(SlidingUpPanelLayout.LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mActivity) + Utils.dpToPx(mActivity, 136));
        mBottomPanel.setLayoutParams(params);
        mBottomLayout.setAnchorPoint((float) Utils.dpToPx(mActivity, 260) / params.height);
        mBottomLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            // Starts true when restored expanded, so onPanelSlide does not hide the toolbar a
            // second time.
            private boolean startedSliding = panoExpanded;
            private boolean crossedFadePoint = false;
            // The FAB fades once the panel top is within toolbar and status bar height of the
            // screen top. On a 1920 px screen at density 3 with a 72 px status bar, that is
            // (1920 - 168 - 72) / 2328 ≈ 0.72.
            final float fadePoint = (float) (Utils.getScreenHeight(mActivity) - Utils.dpToPx(mActivity, 56) - Utils.getStatusBarHeight(mActivity)) / params.height;

            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // Sliding above the anchor point hides the toolbar once per slide; the collapse
                // and anchor callbacks reset the flag and show it again.
                if (slideOffset > mBottomLayout.getAnchorPoint() && !startedSliding) {
                    mActivity.animateToolbar(false);
                    startedSliding = true;
                }

                // crossedFadePoint makes the FAB animate only when the offset crosses fadePoint,
                // not on every slide event.
                if (slideOffset >= fadePoint && !crossedFadePoint) {
                    animateFAB(false);
                    crossedFadePoint = true;
                } else if (slideOffset <= fadePoint && crossedFadePoint) {
                    animateFAB(true);
                    crossedFadePoint = false;
                }
            }

            @Override
            public void onPanelCollapsed(View view) {
                if (isAdded()) { //must be first, since mPanoFragment may be null in callback
                    if (startedSliding) {
                        if (!panoExpanded) {
                            mActivity.animateToolbar(true);
                        }
                        startedSliding = false;
                    }

                    if (activeMarker != null) {
                        setBitmapMarkerActive(activeMarker, false);
                        activeMarker = null;
                    }

                    // These child calls must come before the removal below, after which
                    // mPanoFragment is null.
                    if (panoExpanded) {
                        mPanoFragment.clearMenu();

                        mActivity.setToolbarAppearance(Constants.ToolbarType.MAP, getDrawerAccessLevel(), false, false);
                        mActivity.animateToolbar(true);
                        panoExpanded = false;
                        mPanoFragment.setExpandedInsideMap(false);
                    }

                    mActivity.setPanorama(new PLBlankPanorama());
                    if (mPanoFragment != null) {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.remove(mPanoFragment).commit();
                        mPanoFragment = null;
                    }
                }
            }

            @Override
            public void onPanelExpanded(View view) {
                if (isAdded() && !panoExpanded) {
                    mActivity.setToolbarAppearance(Constants.ToolbarType.TRANSPARENT, mPanoFragment.getDrawerAccessLevel(), false, false);

                    mActivity.setTitle(getTitle());
                    mActivity.animateToolbar(true);
                    mActivity.animateStatusBarAlpha(true);
                    mBottomLayout.setEnabled(false);
                    panoExpanded = true;
                    mPanoFragment.setExpandedInsideMap(true);
                    mPanoFragment.showProgress(true);

                    // The activity loads the child's panorama while the child shows its progress
                    // indicator.
                    loadChildPanorama();
                }
            }

            @Override
            public void onPanelAnchored(View view) {
                if (isAdded()) {
                    if (startedSliding) {
                        if (!panoExpanded) {
                            mActivity.animateToolbar(true);
                        }
                        startedSliding = false;
                    }

                    if (panoExpanded) {
                        mPanoFragment.clearMenu();

                        mActivity.setToolbarAppearance(Constants.ToolbarType.MAP, getDrawerAccessLevel(), false, false);
                        mActivity.animateToolbar(true);
                        panoExpanded = false;
                        mPanoFragment.setExpandedInsideMap(false);
                    }
                }
            }

            @Override
            public void onPanelHidden(View view) {

            }
        });
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.empty_string);
    }

    @Override
    protected void initAB() {

    }

    @Override
    public String getGAName() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // From expanded, the panel returns to anchored only when the panorama fragment passes
        // back on (returns true). From anchored, it collapses. Only in other states is back passed
        // to the base class.
        if (mBottomLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (mPanoFragment != null && mPanoFragment.onBackPressed()) {
                // Same steps as goToPanoramaFromChildPano: hide the panorama, show the toolbar and
                // status bar, and animate to anchored, where onPanelAnchored clears expanded mode.
                mPanoFragment.setExpandedInsideMap(false);
                mPanoFragment.setPanoramaVisibility(false);
                mActivity.animateToolbar(false);
                mActivity.animateStatusBarAlpha(false);
                anchorPanel(false);
            }
        } else if (mBottomLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            // From anchored, back collapses the panel, which removes the child fragment in
            // onPanelCollapsed.
            mBottomLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            result = super.onBackPressed();
        }

        return result;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged");
        if (!hidden) {
            if (isForwardShowTransaction) {
                collapsePanel(true);
                isForwardShowTransaction = false;
            }
            if (mBottomLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED && mPanoFragment != null) {
                mPanoFragment.attachPanoramaView(mPanoFragment.getContentView());

                mActivity.setToolbarAppearance(Constants.ToolbarType.TRANSPARENT, mPanoFragment.getDrawerAccessLevel(), true, false);
                mActivity.setTitle(getTitle());

                // An open bottom sheet inside the child is collapsed and the child's UI rebuilt,
                // along with the transparent toolbar and the title.
                if (mPanoFragment.isBottomSheetExpanded()) {
                    mPanoFragment.collapseBottomSheet(true);
                    mPanoFragment.initUI();
                }
            }
            if (mBottomLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED && mPanoFragment != null) {
                mPanoFragment.attachPanoramaView(mPanoFragment.getContentView());
            }
        }
    }

    /**
     * Collapsing first removes any open child, the camera moves now if the map exists, and the
     * panorama is kept for the next renderMarkers to open.
     */
    public void onEvent(MapGoToPanoramaEvent event) {
        collapsePanel(true);

        if (!panoExpanded) {
            getMainActivity().setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(), isPreviousStatusBarTransparent());
        }

        if (mMap != null) {
            moveCameraToPanoramaLocation(event.getPanoramaObject(), 13.0F);
            alreadyGoingToLocation = true;
        }

        mPanoramaToOpen = event.getPanoramaObject(); //deferred
        // Clearing sticky events stops the same request from being delivered again on the next
        // onResume.
        App.getInstance().getEventBus().removeAllStickyEvents();
    }

    /**
     * Keeps the current zoom and animates to anchored; onPanelAnchored then leaves expanded mode.
     * mPanoFragment must be non-null here.
     */
    public void goToPanoramaFromChildPano() {
        mPanoFragment.setPanoramaVisibility(false);

        if (mMap != null) {
            moveCameraToPanoramaLocation(mPanoFragment.getPanoramaObject(), mMap.getCameraPosition().zoom);
        }

        mActivity.animateStatusBarAlpha(false);
        anchorPanel(false);

    }

    /**
     * Dragging is enabled again because expanding disabled it; the instant path shows the FAB
     * itself, while the animated path leaves it to the slide listener.
     */
    private void anchorPanel(boolean instantly) {
        mBottomLayout.setEnabled(true);
        if (instantly) {
            mBottomLayout.setPanelStateInstantly(SlidingUpPanelLayout.PanelState.ANCHORED);
            animateFAB(true);
        } else {
            mBottomLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        }
    }

    private void collapsePanel(boolean instantly) {
        mBottomLayout.setEnabled(true);
        if (instantly) {
            mBottomLayout.setPanelStateInstantly(SlidingUpPanelLayout.PanelState.COLLAPSED);
            animateFAB(true);
        } else {
            mBottomLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Does nothing before the map is ready or without a panorama, as in onMapLoaded when no child
     * is open.
     */
    private void moveCameraToPanoramaLocation(PanoramaObject panoramaObject, float zoom) {
        if (mMap != null && panoramaObject != null) {
            LatLng initLatLng = new LatLng(panoramaObject.location.lat, panoramaObject.location.lng);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(initLatLng, zoom));
        }
    }


    /**
     * Scale 1 shows the FAB and 0 hides it, animated through the view's property animator.
     */
    private void animateFAB(boolean in) {
        float scale;
        if (in) {
            scale = 1f;
        } else {
            scale = 0f;
        }
        mFab.animate()
                .scaleX(scale).scaleY(scale);
    }

    @Override
    public Constants.ToolbarType getToolbarType() {
        return Constants.ToolbarType.MAP;
    }

    /**
     * Reconciles by panorama handle: with markers for A, B, C and a reply of B, C, D, the markers
     * for B and C are reused, D is added and A is removed unless it is the active marker.
     */
    public void renderMarkers(ArrayList<PanoramaObject> panoramas) {
        HashMap<Marker, PanoramaObject> previousMarkerPanoramaMap = new HashMap<>(mMarkerPanoramaMap);
        mMarkerPanoramaMap.clear();

        for (PanoramaObject panorama : panoramas) {
            Log.d(TAG, "Rendering panorama " + panorama.handle);

            Marker existingMarker = getMarkerFromPanorama(previousMarkerPanoramaMap, panorama);
            if (existingMarker != null) { //reuse the existing marker for this panorama
                // Taking reused markers out of the copy leaves only markers missing from the reply
                // for the stale pass below.
                previousMarkerPanoramaMap.remove(existingMarker);
                mMarkerPanoramaMap.put(existingMarker, panorama);
            } else {
                addMarkerToMap(panorama);
            }
        }

        for (Marker staleMarker : previousMarkerPanoramaMap.keySet()) {
            // The active marker stays on the map with its previous panorama, so the open preview
            // keeps its marker.
            if (staleMarker.equals(activeMarker) && !mMarkerPanoramaMap.keySet().contains(staleMarker)) {
                mMarkerPanoramaMap.put(staleMarker, previousMarkerPanoramaMap.get(staleMarker));
            } else {
                // The bitmap entry is dropped together with the marker so mMarkerBitmapMap only
                // covers live markers.
                mMarkerBitmapMap.remove(staleMarker);
                staleMarker.remove();
            }
        }

        previousMarkerPanoramaMap.clear();

        // The listener is recreated and set on every render.
        mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Ignored after detachment or activity destruction, but still returns true.
                if (isAdded() && !mActivity.isDestroyed()) {
                    if (activeMarker != null) {
                        setBitmapMarkerActive(activeMarker, false);
                    }

                    activeMarker = marker;
                    setBitmapMarkerActive(marker, true);

                    mBottomLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

                    final PanoramaObject panorama = mMarkerPanoramaMap.get(marker);
                    Bundle args = new Bundle();

                    args.putBoolean(PanoramaViewFragment.INSIDE_MAP, true);
                    args.putParcelable(PanoramaViewFragment.PANORAMA_DATA, panorama);
                    // Without a loaded thumbnail, the marker is remembered so PicassoMarker can
                    // pass the bitmap in later.
                    Bitmap thumbnail = mMarkerBitmapMap.get(marker);
                    if (thumbnail != null) {
                        args.putParcelable(PanoramaViewFragment.PREVIEW_BITMAP, thumbnail);
                    } else {
                        markerWaitingForBitmap = marker;
                    }

                    mPanoFragment = new PanoramaViewFragment();
                    mPanoFragment.setArguments(args);

                    // The panorama container is made as tall as the screen, ready for full
                    // expansion.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mActivity));
                    mPanoContainer.setLayoutParams(params);

                    // The title is read back from the new fragment's arguments, so this relies on
                    // getPanoramaObject returning the PANORAMA_DATA parcel set just above.
                    if (!mPanoFragment.getPanoramaObject().title.isEmpty()) {
                        mPanoramaName.setText(mPanoFragment.getPanoramaObject().title);
                    } else {
                        mPanoramaName.setText(getString(R.string.untitled));
                    }
                    mAuthorName.setText(mMarkerPanoramaMap.get(marker).author.username);

                    // The FAB shares the panorama of the marker tapped last, since each tap
                    // replaces this listener.
                    mFab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareDialog(panorama);
                        }
                    });

                    final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                    // The first tap adds the child and later taps replace it, so the container
                    // holds one panorama fragment.
                    if (getChildFragmentManager().findFragmentById(R.id.pano_container_map) == null) {
                        ft.add(R.id.pano_container_map, mPanoFragment, mPanoFragment.getFragmentTag(mActivity));
                    } else {
                        ft.replace(R.id.pano_container_map, mPanoFragment, mPanoFragment.getFragmentTag(mActivity));
                    }
                    if (mBottomLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) { //delay the commit while the panel is still collapsed
                        // isAdded is checked again when the delayed commit runs, because the
                        // fragment may detach within the 250 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    ft.commit();
                                }
                            }
                        }, 250L);
                    } else {
                        ft.commit();
                    }
                }

                // Returning true consumes the click, so the map's default marker behaviour does
                // not run.
                return true;
            }
        };

        mMap.setOnMarkerClickListener(mOnMarkerClickListener);
        Log.d(TAG, "Render Markers");

        if (mPanoramaToOpen != null) { //open the panorama requested before the markers were rendered
            Marker openMarker = getMarkerFromPanorama(mMarkerPanoramaMap, mPanoramaToOpen);
            if (openMarker == null) {
                openMarker = addMarkerToMap(mPanoramaToOpen);
            }

            // The request opens through the same path as a tap; a panorama missing from the reply
            // gets its own marker first.
            mOnMarkerClickListener.onMarkerClick(openMarker);
            mPanoramaToOpen = null;
        }
    }

    /**
     * Linear scan comparing handles; it returns the first match or null, so a render costs markers
     * times panoramas comparisons.
     */
    private Marker getMarkerFromPanorama(HashMap<Marker, PanoramaObject> markerPanoramaMap, PanoramaObject panorama) {
        for (Iterator<Map.Entry<Marker, PanoramaObject>> it = markerPanoramaMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Marker, PanoramaObject> entry = it.next();
            if (panorama.handle.equals(entry.getValue().handle)) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * The marker starts with the placeholder icon drawn from a null bitmap, registered before the
     * thumbnail load starts so onBitmapLoaded finds it.
     */
    private Marker addMarkerToMap(PanoramaObject panorama) {
        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(panorama.location.lat, panorama.location.lng))
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.getMapMarker(mActivity, null, false))));
        mMarkerPanoramaMap.put(marker, panorama);

        PicassoMarker picassoMarker = new PicassoMarker(marker);
        mPicassoMarkerRefs.add(picassoMarker);
        Picasso.with(mActivity).load(panorama.square_thumbnail_url).into(picassoMarker);

        return marker;
    }

    /**
     * Uses the thumbnail when loaded, or the placeholder otherwise, so the active state shows even
     * before the image arrives.
     */
    private void setBitmapMarkerActive(Marker marker, boolean active) {
        if (mMarkerBitmapMap.containsKey(marker)) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.getMapMarker(mActivity, mMarkerBitmapMap.get(marker), active)));
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.getMapMarker(mActivity, null, active)));
        }
    }

    private void showShareDialog(PanoramaObject panorama) {
        // The sheet is shown in the child fragment manager under a fixed tag.
        final FragmentManager fm = getChildFragmentManager();
        Bundle args = new Bundle();

        args.putParcelable(ShareBottomSheet.PANORAMA_DATA, panorama);
        ShareBottomSheet shareBottomSheet = new ShareBottomSheet();
        shareBottomSheet.setArguments(args);
        shareBottomSheet.show(fm, SHARE_BOTTOM_SHEET_TAG);
    }

    private PanoramaObject getPanoramaObject() {
        // Null when no child fragment is open.
        return mPanoFragment != null ? mPanoFragment.getPanoramaObject() : null;
    }

    @Override
    public Constants.DrawerAccessLevel getDrawerAccessLevel() {
        return Constants.DrawerAccessLevel.ENABLED_ALL;
    }

    public boolean isPanoExpanded() {
        return panoExpanded;
    }

    @Override
    public void onMapLoaded() {
        if (isAdded()) {
            if (!alreadyGoingToLocation) {
                moveCameraToPanoramaLocation(getPanoramaObject(), 13.0F);
            }
            alreadyGoingToLocation = false;

            if(mActivity != null && mActivity.getAutocompleteSearchView() != null) {
                mActivity.getAutocompleteSearchView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        submitLocationSearch(position);
                    }
                });
                mActivity.getAutocompleteSearchView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        boolean handled = false;
                        // The search action submits the first suggestion, and only when the box
                        // holds non-blank text.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (mActivity.getAutocompleteSearchView().getText().toString().trim().length() > 0) {
                                submitLocationSearch(0);
                                handled = true;
                            }
                        }
                        return handled;
                    }
                });
            }
        }
    }

    /**
     * Acts only when the adapter has data and an item at that position; the box is cleared before
     * the place details request, and a success moves the camera there at zoom 11.
     */
    private void submitLocationSearch(int position) {
        final PlacesAutoCompleteAdapter adapter = (PlacesAutoCompleteAdapter) mActivity.getAutocompleteSearchView().getAdapter();
        if (adapter != null && !adapter.dataNotReady() && adapter.getItem(position) != null) {
            mActivity.getAutocompleteSearchView().getText().clear();
            mActivity.getAutocompleteSearchView().dismissDropDown();
            mActivity.getAutocompleteSearchView().clearFocus();

            String selectedPlaceID = adapter.getItem(position).place_id;
            App.getPlacesAPI().placeDetail(selectedPlaceID, new Callback<PlaceDetailResponse>() {
                @Override
                public void success(PlaceDetailResponse placeDetailResponse, Response response) {
                    if(isAdded()) {
                        Utils.hideIme(mActivity.getAutocompleteSearchView());
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(placeDetailResponse.result.geometry.location.lat, placeDetailResponse.result.geometry.location.lng), 11.0F));
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    public void setChildPanoramaVisibility(boolean visible) {
        // Acts only while expanded with a child open.
        if (mPanoFragment != null && panoExpanded) {
            this.mPanoFragment.setPanoramaVisibility(visible);
        }
    }

    public void loadChildPanorama() {
        // Passes null to the activity when no child is open.
        mActivity.loadPanorama(getPanoramaObject());
    }

    /**
     * Swaps between the offline view and the map with its bottom panel.
     */
    private void setNoConnection(boolean visible) {
        if (visible) {
            setMapVisibility(false);

            mNoConnectionView.setVisibility(View.VISIBLE);
            mBottomPanel.setVisibility(View.GONE);
        } else {
            mNoConnectionView.setVisibility(View.GONE);

            setMapVisibility(true);
            mBottomPanel.setVisibility(View.VISIBLE);
        }
    }

    private void setMapVisibility(boolean visible) {
        // Map visibility goes through a fragment transaction because the map lives in a child
        // SupportMapFragment.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (visible) {
            ft.show(mMapFragment);
        } else {
            ft.hide(mMapFragment);
        }
        ft.commit();
    }

    /**
     * Writes a JPEG of the map at quality 90 into a fixed folder on external storage, named by the
     * argument; nothing happens before the map is ready.
     */
    public void captureScreen(final String name) {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Robotium-Screenshots/" + name + ".jpg")) {

                    snapshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    // Write errors are only printed, so the caller gets no signal.
                    e.printStackTrace();
                }
            }
        };

        if (mMap != null) {
            mMap.snapshot(callback);
        }
    }

    /**
     * Picasso target bound to one marker; equals and hashCode delegate to the marker so the
     * reference set treats targets for one marker as equal.
     */
    public class PicassoMarker implements Target {
        private Marker mMarker;

        public PicassoMarker(Marker marker) {
            mMarker = marker;
        }

        @Override
        public int hashCode() {
            return mMarker.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof PicassoMarker) {
                final Marker marker = ((PicassoMarker) o).mMarker;
                equals = mMarker.equals(marker);
            }
            return equals;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Results arriving after detachment are dropped, and the target stays in the reference
            // set.
            if (isAdded()) {
                if (mMarker.equals(markerWaitingForBitmap) && mPanoFragment != null) {
                    mPanoFragment.setPreviewImage(bitmap);
                    markerWaitingForBitmap = null;
                }

                // Only markers still on the map keep the bitmap; the icon is drawn active when the
                // marker's panorama is the one open in the child.
                if (mMarkerPanoramaMap.containsKey(mMarker)) {
                    mMarkerBitmapMap.put(mMarker, bitmap);

                    if (mPanoFragment != null && mPanoFragment.getPanoramaObject() != null && mMarkerPanoramaMap.get(mMarker).handle.equals(mPanoFragment.getPanoramaObject().handle)) {
                        activeMarker = mMarker;
                        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.getMapMarker(mActivity, bitmap, true)));
                    } else {
                        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.getMapMarker(mActivity, bitmap, false)));
                    }
                }

                mPicassoMarkerRefs.remove(this);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (isAdded()) {
                // A failed load keeps the placeholder icon and releases the reference.
                mPicassoMarkerRefs.remove(this);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
