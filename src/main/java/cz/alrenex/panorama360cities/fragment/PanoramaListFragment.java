/*
 * Shows one paged list of panoramas whose source depends on the LIST_FRAGMENT_SUBTYPE argument;
 * other arguments supply the author, location, tag or search terms. onViewCreated builds the
 * adapter and empty views, resets paging to offset 0 and asks for the first page. The endless list
 * calls loadNewData, which moves the offset on by 10 and asks again until addNewDataToListView
 * marks everything loaded. Loading waits while neither this fragment nor, for a nested page, its
 * parent is on top, and runs later through updateDataOnShow. Between onResume and onPause the
 * fragment receives bus events that reload or redraw the list; failures and lost connectivity show
 * the offline view.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.adapter.PanoramaListAdapter;
import cz.alrenex.panorama360cities.event.AdRemoverPurchasedEvent;
import cz.alrenex.panorama360cities.event.ConnectivityChangeEvent;
import cz.alrenex.panorama360cities.event.LocationIsReadyEvent;
import cz.alrenex.panorama360cities.event.LoggedInEvent;
import cz.alrenex.panorama360cities.event.LogoutEvent;
import cz.alrenex.panorama360cities.event.PanoramaChangedEvent;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.listener.EndlessScrollListViewListener;
import cz.alrenex.panorama360cities.model.Author;
import cz.alrenex.panorama360cities.model.LocationObject;
import cz.alrenex.panorama360cities.model.api.PanoramasResponse;
import cz.alrenex.panorama360cities.utils.LocationUtils;
import cz.alrenex.panorama360cities.utils.Utils;
import cz.alrenex.panorama360cities.view.EndlessListView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PanoramaListFragment extends BaseFragment implements EndlessScrollListViewListener {

    public static final String AUTHOR_DATA = "authorData";
    public static final String LOCATION_DATA = "locationData";
    public static String TAG = PanoramaListFragment.class.getName();
    public static final String PANORAMA_TAG = "panoramaTag";
    public static final String LIST_FRAGMENT_SUBTYPE = "listFragmentSubtype";
    public static final String SEARCH_BY = "searchBy";
    public static final String SEARCH_QUERY = "searchQuery";
    public static final String INSIDE_FRAGMENT = "insideFragment";
    public static final String PANORAMAS_COUNT = "panoramasCount";

    /**
     * The first page starts at offset 0 and every request asks for 10 items; loadNewData advances
     * the offset by this limit.
     */
    public static final int DEFAULT_PAGINATION_OFFSET = 0;
    public static final int DEFAULT_PAGINATION_LIMIT = 10;

    @BindView(R.id.button_try_again_position)
    Button mButtonTryAgainPosition;

    @BindView(R.id.list)
    EndlessListView mListView;

    @BindView(R.id.stub_listview_favorite)
    LinearLayout mEmptyFavoriteListView;

    @BindView(R.id.stub_listview)
    LinearLayout mEmptyView;

    @BindView(R.id.noposition)
    LinearLayout mNoLocationView;

    @BindView(R.id.noconnection)
    LinearLayout mNoConnectionView;

    @BindView(R.id.progress_bar_list)
    View progress;
    @BindView(R.id.container_list_content)
    View content;
    private PanoramaListAdapter mAdapter;
    /**
     * Offset of the page most recently asked for. It moves forward before the request, so after a
     * failure it still points at the page that never arrived, and a retry asks for that same page.
     */
    private int currentPaginationOffset;
    /**
     * Set once a response shows the offset has reached the server's total; after that loadNewData
     * does nothing.
     */
    private boolean loadedAll;
    /**
     * Set when loadData is called while not on top; updateDataOnShow runs the load and clears it.
     */
    private boolean loadDeferred;
    /**
     * Taken from the INSIDE_FRAGMENT argument; true for pages inside the home pager.
     */
    private boolean insideFragment;
    /**
     * Set when a nearby list finds no last known location; the next LocationIsReadyEvent retries
     * the load.
     */
    private boolean waitForLocationToUpdate;
    /**
     * Cached in onCreate and used for the network check and the Google API client.
     */
    private MainActivity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so each instance must be created with an
        // arguments bundle.
        this.insideFragment = getArguments().getBoolean(INSIDE_FRAGMENT, false);
        this.mActivity = getMainActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panorama_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // Only a top-level list styles the toolbar; a nested page leaves that to its parent.
        if (isTopFragment() && !insideFragment) {
            getMainActivity().setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(),
                    isStatusBarTransparent(), isPreviousStatusBarTransparent());
        }

        // The progress bar stays until the first response, when addNewDataToListView swaps it for
        // the content.
        progress.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);

        mButtonTryAgainPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button calls loadData directly, without the connection check.
                loadData();
            }
        });

        // The adapter starts empty; each page is appended through mListView.addNewData.
        mAdapter = new PanoramaListAdapter(getMainActivity(), R.layout.item_list_panoramas, new ArrayList<>(), getListFragmentSubtype(), getSearchBy());

        initAd();

        mListView.setLoadingView(R.layout.progress_bar_layout);
        mListView.setAdapter(mAdapter);
        // Favorites lists get their own empty view.
        if(getListFragmentSubtype() == Constants.ListFragmentSubtype.FAVORITES) {
            mListView.setEmptyView(mEmptyFavoriteListView);
        } else {
            mListView.setEmptyView(mEmptyView);
        }
        mAdapter.setGoogleApiClient(mActivity.getGoogleApiClient());
        // With this fragment as listener, the list calls loadNewData when it needs more rows.
        mListView.setListener(this);

        // Paging is reset before the first load, so a recreated view starts again at the first
        // page.
        currentPaginationOffset = DEFAULT_PAGINATION_OFFSET;
        loadedAll = false;
        // The first page is asked for only when online; offline, the offline view appears and
        // onResume or a connectivity event retries.
        loadDataWithConnectionCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events arrive only while the
        // fragment is resumed.
        App.getInstance().getEventBus().register(this);
        // Refreshes the offline view on resume. The page that the offline view held back loads
        // now, as the connection may have come back while no events arrived.
        if (mNoConnectionView.getVisibility() == View.VISIBLE && !loadedAll
                && mAdapter.getCount() <= currentPaginationOffset) {
            loadDataWithConnectionCheck();
        } else {
            // Otherwise the offline view is only shown or hidden to match the current network
            // state.
            checkConnection();
        }
    }

    private void loadDataWithConnectionCheck() {
        if(checkConnection()) {
            loadData();
        }
    }

    /**
     * Returns true when the network is available, and in both cases shows or hides the offline
     * view to match.
     */
    private boolean checkConnection() {
        if (!Utils.isNetworkAvailable(mActivity)) {
            Log.d("LOAD", "LOAD DATA true");
            setNoConnection(true);
            return false;
        } else {
            Log.d("LOAD", "LOAD DATA false");
            setNoConnection(false);
            return true;
        }
    }

    /**
     * Offline hides the list, progress bar and every empty or no-location view, leaving only the
     * offline view. Going online only hides the offline view and shows the list; the other views
     * stay as they were.
     */
    private void setNoConnection(boolean isOffline) {
        if(isOffline) {
            mEmptyView.setVisibility(View.GONE);
            mEmptyFavoriteListView.setVisibility(View.GONE);
            mNoConnectionView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            mNoLocationView.setVisibility(View.GONE);
        } else {
            mNoConnectionView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getTitle() {
        // A location list falls back to its coordinates when the title is blank or only
        // whitespace, so lat 50.08 and lng 14.42 give "50.08, 14.42". Subtypes with no title rule
        // return null.
        if (getListFragmentSubtype() == Constants.ListFragmentSubtype.BY_AUTHOR) {
            return getAuthorData().username;
        } else if (getListFragmentSubtype() == Constants.ListFragmentSubtype.BY_LOCATION) {
            return !getLocationData().title.trim().isEmpty() ?
                    getLocationData().title
                    : getLocationData().lat + ", " + getLocationData().lng;
        } else if (getListFragmentSubtype() == Constants.ListFragmentSubtype.BY_TAG) {
            return getPanoramaTag();
        } else {
            return null;
        }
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
        // when nested inside another fragment, don't react to back press
        return insideFragment ? false : super.onBackPressed();
    }

    /**
     * Chooses the request by subtype; every callback ends in addNewDataToListView on success or
     * loadFailed on failure, using the current offset and the fixed limit.
     */
    private void loadData() {
        // defer loading until this fragment (or its parent) is on top
        if (!isTopFragment() && (!insideFragment || !((BaseFragment) getParentFragment()).isTopFragment())) {
            loadDeferred = true;
        } else {
            switch (getListFragmentSubtype()) {
                case FEATURED:
                case POPULAR:
                case RECENT:
                    // Featured, popular and recent share one request, told apart by the subtype's
                    // ordinal, so changing the enum order changes what is requested.
                    App.getServiceAPI().filterPanoramas(
                            getListFragmentSubtype().ordinal(),
                            currentPaginationOffset,
                            DEFAULT_PAGINATION_LIMIT,
                            new Callback<PanoramasResponse>() {
                                @Override
                                public void success(PanoramasResponse panoramasResponse, Response response) {
                                    Log.d(TAG, "Retrofit success");
                                    addNewDataToListView(panoramasResponse);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                    loadFailed();
                                }
                            });
                    break;
                case NEARBY:
                    // With no last known location, no request is made: the no-location view
                    // replaces the progress bar and the load waits for LocationIsReadyEvent.
                    Location myLocation = LocationUtils.getLastKnownGps(mActivity.getGoogleApiClient());
                    if(myLocation == null) {
                        Log.d(TAG, "Location is null, waiting for update");
                        waitForLocationToUpdate = true;
                        mNoLocationView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        return;
                    }

                    mNoLocationView.setVisibility(View.GONE);

                    // The device coordinates are narrowed to float for the request.
                    App.getServiceAPI().aroundLocationPanoramas(
                            (float) myLocation.getLatitude(),
                            (float) myLocation.getLongitude(),
                            currentPaginationOffset,
                            DEFAULT_PAGINATION_LIMIT,
                            new Callback<PanoramasResponse>() {
                                @Override
                                public void success(PanoramasResponse panoramasResponse, Response response) {
                                    addNewDataToListView(panoramasResponse);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                    loadFailed();
                                }
                            });
                    break;
                case FAVORITES:
                    App.getServiceAPI().favoritePanoramas(
                            currentPaginationOffset,
                            DEFAULT_PAGINATION_LIMIT,
                            new Callback<PanoramasResponse>() {
                                @Override
                                public void success(PanoramasResponse panoramasResponse, Response response) {
                                    addNewDataToListView(panoramasResponse);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                    loadFailed();
                                }
                            });
                    break;
                case BY_LOCATION:
                    // Unlike NEARBY, this uses the fixed location from the arguments rather than
                    // the device position.
                    App.getServiceAPI().aroundLocationPanoramas(
                            getLocationData().lat,
                            getLocationData().lng,
                            currentPaginationOffset,
                            DEFAULT_PAGINATION_LIMIT,
                            new Callback<PanoramasResponse>() {
                                @Override
                                public void success(PanoramasResponse panoramasResponse, Response response) {
                                    addNewDataToListView(panoramasResponse);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                    loadFailed();
                                }
                            });
                    break;
                case BY_AUTHOR:
                    App.getServiceAPI().userPanoramas(
                            getAuthorData().handle,
                            currentPaginationOffset,
                            DEFAULT_PAGINATION_LIMIT,
                            new Callback<PanoramasResponse>() {
                                @Override
                                public void success(PanoramasResponse panoramasResponse, Response response) {
                                    addNewDataToListView(panoramasResponse);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                    loadFailed();
                                }
                            });
                    break;
                case BY_TAG:
                    App.getServiceAPI().withTagPanoramas(
                            getPanoramaTag(),
                            currentPaginationOffset,
                            DEFAULT_PAGINATION_LIMIT,
                            new Callback<PanoramasResponse>() {
                                @Override
                                public void success(PanoramasResponse panoramasResponse, Response response) {
                                    addNewDataToListView(panoramasResponse);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                    loadFailed();
                                }
                            });
                    break;
                case SEARCH:
                    App.getServiceAPI().searchPanoramas(
                            getSearchBy(),
                            getSearchQuery(),
                            currentPaginationOffset,
                            DEFAULT_PAGINATION_LIMIT,
                            new Callback<PanoramasResponse>() {
                                @Override
                                public void success(PanoramasResponse panoramasResponse, Response response) {
                                    addNewDataToListView(panoramasResponse);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                    loadFailed();
                                }
                            });
                    break;
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateDataOnShow();
        }
    }

    /**
     * Called by onHiddenChanged and by the home fragment for each of its pages; a deferred load
     * runs once and the flag is then cleared.
     */
    public void updateDataOnShow() {
        if (loadDeferred) {
            loadData();
            loadDeferred = false;
        }
    }

    @Override
    public void loadNewData() {
        // After the first page the offset goes from 0 to 10 and the request asks for items 10 to
        // 19.
        if (!loadedAll) {
            currentPaginationOffset += DEFAULT_PAGINATION_LIMIT;
            loadData();
        }
    }

    private void addNewDataToListView(PanoramasResponse panoramasResponse) {
        // A response can arrive after the fragment is detached; it is dropped then.
        if (!isAdded()) {
            return;
        }

        // The end is reached when the requested offset is at or past panoramas_count. With 25
        // panoramas, pages at offsets 0, 10 and 20 are appended, and the request at 30 adds the
        // end footer and sets loadedAll. With 0 panoramas the first response already ends the
        // list. The panoramas of an end response are not appended.
        if (currentPaginationOffset >= panoramasResponse.panoramas_count) {
            // The list's current footer is replaced by the end-of-list footer.
            mListView.removeFooterView();
            loadedAll = true;
            LayoutInflater inflater = (LayoutInflater) getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footer = inflater.inflate(R.layout.view_footer_listview, null);
            mListView.addFooterView(footer);
        } else {
            mListView.addNewData(panoramasResponse.panoramas);
        }

        // Runs for both outcomes, so the first response of either kind replaces the progress bar
        // with the content.
        progress.setVisibility(View.GONE);
        Log.d("LOAD", "Content becomes visible");
        content.setVisibility(View.VISIBLE);
    }

    /**
     * A failed page shows the offline view; the offset stays at that page, so a connectivity
     * change or a resume asks for it again.
     */
    private void loadFailed() {
        // Skipped once detached, since the views may be gone.
        if (isAdded()) {
            setNoConnection(true);
        }
    }

    /**
     * These getters read the arguments on each call; which keys are present depends on the
     * subtype.
     */
    private Author getAuthorData() {
        return getArguments().getParcelable(AUTHOR_DATA);
    }

    private LocationObject getLocationData() {
        return getArguments().getParcelable(LOCATION_DATA);
    }

    private String getPanoramaTag() {
        return getArguments().getString(PANORAMA_TAG);
    }

    private Constants.ListFragmentSubtype getListFragmentSubtype() {
        return (Constants.ListFragmentSubtype) getArguments().getSerializable(LIST_FRAGMENT_SUBTYPE);
    }

    private String getSearchBy() {
        return getArguments().getString(PanoramaListFragment.SEARCH_BY);
    }

    private String getSearchQuery() {
        return getArguments().getString(PanoramaListFragment.SEARCH_QUERY);
    }

    @Override
    public Constants.DrawerAccessLevel getDrawerAccessLevel() {
        return Constants.DrawerAccessLevel.ENABLED_SWIPE;
    }

    /**
     * Appends the author handle, the coordinates or the tag to the base tag, so two lists of the
     * same subtype get different tags. For example, lat 50.08 and lng 14.42 append "50.08,14.42".
     */
    @Override
    public String getFragmentTag(Context context) {
        return (getListFragmentSubtype() == Constants.ListFragmentSubtype.BY_AUTHOR ?
                super.getFragmentTag(context) + getAuthorData().handle :
                getListFragmentSubtype() == Constants.ListFragmentSubtype.BY_LOCATION ?
                        super.getFragmentTag(context) + getLocationData().lat + "," + getLocationData().lng :
                        getListFragmentSubtype() == Constants.ListFragmentSubtype.BY_TAG ?
                                super.getFragmentTag(context) + getPanoramaTag() :
                                super.getFragmentTag(context));
    }

    @SuppressWarnings("unused")
    public void onEvent(LocationIsReadyEvent event) {
        Log.d(TAG, "Google API connected event catched");
        if(waitForLocationToUpdate) {
            // Cleared first, so a load that still finds no location waits for the next event.
            waitForLocationToUpdate = false;
            loadData();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(LoggedInEvent event) {
        // Login state changes only redraw the rows already loaded; no page is fetched again.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(LogoutEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(PanoramaChangedEvent event) {
        // Favorites lists skip in-place updates; every other list passes the changed panorama to
        // its adapter.
        if (getListFragmentSubtype() != Constants.ListFragmentSubtype.FAVORITES && mAdapter != null) {
            mAdapter.updatePanorama(event.getPanoramaObject());
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(ConnectivityChangeEvent event) {
        // On a connectivity change, loads the current offset if the device is online and that
        // page is not shown yet (opened or paged offline), or shows the offline view if not.
        if (loadedAll || mAdapter.getCount() > currentPaginationOffset) {
            checkConnection();
        } else {
            loadDataWithConnectionCheck();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registration in onResume, so a paused fragment gets no events.
        App.getInstance().getEventBus().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(AdRemoverPurchasedEvent event) {
    }

    private void initAd() {
    }

}
