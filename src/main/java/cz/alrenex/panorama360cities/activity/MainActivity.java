/*
 * Runs the app's single screen: a panorama view supplied by the base activity sits behind an
 * activity_main layout with a navigation drawer, two swappable toolbars and a fragment container.
 * The top fragment in that container sets the toolbar, drawer and status bar look through
 * setToolbarAppearance. Fragments are stacked by switchToFragment and unwound by clearBackStack,
 * and the top fragment is saved and restored when the activity is recreated. While resumed, the
 * activity listens on the app event bus, keeps a Google API client connected for location, and may
 * download the user's favorites again page by page. loadPanorama sets up a cubic panorama camera
 * and passes it to an image loader; the loader's callback, panoramaLoaded, shows the result only
 * if a panorama fragment is still on top. onPause and onResume work as a pair: onPause records the
 * pause time, unregisters and disconnects, and onResume uses that time, reconnects and registers
 * again.
 */
package cz.alrenex.panorama360cities.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tortelio.PLBlankPanorama;
import com.tortelio.PLCubicPanorama;
import com.tortelio.PLICamera;
import com.tortelio.PLIPanorama;
import com.tortelio.PLIView;
import com.tortelio.PLViewListener;
import com.tortelio.hotspots.PLIHotspot;
import com.tortelio.ios.structs.CGPoint;
import com.tortelio.loaders.PLILoader;
import com.tortelio.structs.PLPosition;
import com.tortelio.transitions.PLITransition;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.activity.base.BaseFragmentActivity;
import cz.alrenex.panorama360cities.adapter.PlacesAutoCompleteAdapter;
import cz.alrenex.panorama360cities.event.LocationIsReadyEvent;
import cz.alrenex.panorama360cities.event.LoggedInEvent;
import cz.alrenex.panorama360cities.event.LogoutEvent;
import cz.alrenex.panorama360cities.event.PanoramaChangedEvent;
import cz.alrenex.panorama360cities.fragment.DrawerFragment;
import cz.alrenex.panorama360cities.fragment.PanoramaHomeFragment;
import cz.alrenex.panorama360cities.fragment.PanoramaMapFragment;
import cz.alrenex.panorama360cities.fragment.PanoramaViewFragment;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.listener.PanoramaLoadListener;
import cz.alrenex.panorama360cities.loader.CubicPanoramaImagesLoader;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.model.api.PanoramasResponse;
import cz.alrenex.panorama360cities.utils.InAppPurchaseUtils;
import cz.alrenex.panorama360cities.utils.LoginUtils;
import cz.alrenex.panorama360cities.utils.Utils;
import cz.alrenex.panorama360cities.view.CustomAutoCompleteTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseFragmentActivity implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    LocationListener, PanoramaLoadListener {

  public static final int AD_INTERSTITIAL = 1;
  public static final int AD_BANNER = 2;

  /**
   * Bundle key under which onSaveInstanceState stores the top fragment and onCreate reads it back.
   */
  private static final String TOP_FRAGMENT = "topFragment";
  /**
   * Request code that onActivityResult matches to pick out the speech recognizer's answer.
   */
  protected static final int REQUEST_SPEECH_RECOGNITION = 1;
  /**
   * Ten minutes in milliseconds (1000 × 60 × 10 = 600,000); onResume syncs favorites again only
   * after this much time has passed since the last saved sync start.
   */
  private static final int FAVORITES_UPDATE_INTERVAL = 1000 * 60 * 10;

  /**
   * Location requests ask for an update every 60,000 ms (one minute) but accept updates as often
   * as every 10,000 ms.
   */
  private static final int LOCATION_UPDATE_INTERVAL = 60000;
  private static final int LOCATION_UPDATE_FASTEST_INTERVAL = 10000;
  /**
   * Page size of each favorites request, and also the step by which currentPaginationOffset
   * advances.
   */
  private static final int UPDATE_PAGINATION_LIMIT = 30;
  /**
   * One hour in milliseconds (3,600,000); resuming more than this long after the last pause
   * unwinds the fragment back stack.
   */
  private static final int APP_RESET_INTERVAL = 1000 * 60 * 60;
  private LocationRequest mLocationRequest;

  @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
  @BindView(R.id.drawer) LinearLayout mDrawer;
  @BindView(R.id.container_toolbar) FrameLayout mToolbarContainer;
  @BindView(R.id.autocomplete_search_map) CustomAutoCompleteTextView mAutocompleteSearchView;
  @BindView(R.id.toolbar_main) Toolbar mToolbar;
  @BindView(R.id.action_speech) ImageView mButtonSpeech;

  private ActionBarDrawerToggle mDrawerToggle;
  private GoogleApiClient mGoogleApiClient;
  private DrawerFragment mDrawerFragment;
  private PlacesAutoCompleteAdapter mPlacesAdapter;
  /**
   * Offset of the next favorites page to request; reset to 0 before each new sync chain starts.
   */
  private int currentPaginationOffset;
  /**
   * True while a favorites chain started from onResume is running, so a second resume does not
   * start another chain alongside it.
   */
  private boolean synchronizingFavorites;
  private PanoramaHomeFragment mHomeFragment;

  /**
   * Loader from the most recent loadPanorama call; each call replaces it.
   */
  CubicPanoramaImagesLoader mPanoramaImagesLoader;
  /**
   * The view the base class hands to onContentViewCreated, kept so getPanoView can return it.
   */
  private View panoView = null;

  /**
   * Tints the status bar; its alpha moves between 0 and 1 when the top fragment's status bar
   * transparency changes.
   */
  SystemBarTintManager mTintManager = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.setDebug(true);
    // Fills the @BindView fields; the drawer, toolbar and search setup below all read them.
    ButterKnife.bind(this);

    Log.d("BaseFragmentActivity", "Setting blank panorama from onCreate MainActivity");
        // Starts with an empty panorama, so nothing shows until loadPanorama delivers one.
        setPanorama(new PLBlankPanorama());

    // The client is built here but connected only in onResume and disconnected in onPause;
    // onConnected is called once it connects.
    mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    // High-accuracy request that onConnected uses when no last known location exists.
    mLocationRequest = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setInterval(LOCATION_UPDATE_INTERVAL)
        .setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);

        // Every view callback is empty, so hotspot clicks, loader progress and transitions get no
        // handling here.
        setListener(new PLViewListener() {
          @Override
          public void onDidClickHotspot(PLIView pliView, PLIHotspot pliHotspot, CGPoint cgPoint, PLPosition plPosition) {}
          @Override
          public void onDidBeginLoader(PLIView pliView, PLILoader pliLoader) {}
          @Override
          public void onDidCompleteLoader(PLIView pliView, PLILoader pliLoader) {}
          @Override
          public void onDidErrorLoader(PLIView pliView, PLILoader pliLoader, String s) {}
          @Override
          public void onDidBeginTransition(PLIView pliView, PLITransition pliTransition) {}
          @Override
          public void onDidStopTransition(PLIView pliView, PLITransition pliTransition, int i) {}
          @Override
          public void onDidEndTransition(PLIView pliView, PLITransition pliTransition) {}
        });

    // System bar tint
    mTintManager = new SystemBarTintManager(this);
    mTintManager.setStatusBarTintEnabled(true);
    mTintManager.setStatusBarTintColor(getResources().getColor(R.color.colorPrimaryDark));

    // The drawer fragment is declared in the layout and found by id; setTopFragment and
    // initLoggedState call into it, so it must be set before initHomeFragment runs.
    mDrawerFragment = (DrawerFragment) getSupportFragmentManager()
        .findFragmentById(R.id.inner_fragment_drawer);

    // initHomeFragment tags the home fragment with its class name, so after recreation it is found
    // by that tag rather than added a second time.
    mHomeFragment = (PanoramaHomeFragment) getSupportFragmentManager().findFragmentByTag(PanoramaHomeFragment.class.getName());
    if (mHomeFragment == null) {
      initHomeFragment();
    }

    // Restoring happens after initHomeFragment, so a saved top fragment overrides the home
    // fragment set there.
    if(savedInstanceState != null) {
      topFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, TOP_FRAGMENT);
    }
    // A restored fragment that wants a transparent status bar starts with the tint fully clear,
    // because no fragment switch will animate it.
    if(getTopFragment() != null && getTopFragment().isStatusBarTransparent()) {
      mTintManager.setTintAlpha(0f);
    }
    // Supplies place suggestions to the search field in the toolbar.
    mPlacesAdapter = new PlacesAutoCompleteAdapter(this, R.layout.item_autocomplete_search_map);
    mAutocompleteSearchView.setAdapter(mPlacesAdapter);

    // Opens the system speech recognizer for voice search.
    mButtonSpeech.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        // The recognizer language is fixed to en-US; the result comes back in onActivityResult
        // under REQUEST_SPEECH_RECOGNITION.
        startActivityForResult(i, REQUEST_SPEECH_RECOGNITION);
      }
    });

    initNavAB();

    // The store's answer shows the drawer's remove-ads item while the ad remover is not owned.
    InAppPurchaseUtils.checkAdRemoverPurchased(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful recognizer result is used; the field gets focus first, then the first
    // candidate in the result list.
    if(requestCode == REQUEST_SPEECH_RECOGNITION && resultCode == RESULT_OK) {
      mAutocompleteSearchView.requestFocus();
      mAutocompleteSearchView.setText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores a reference through the fragment manager so onCreate can get the same instance back
    // with getFragment.
    if(topFragment != null) {
      getSupportFragmentManager().putFragment(outState, TOP_FRAGMENT, topFragment);
    }
  }

  @Override
  protected View onContentViewCreated(View contentView) {
    // The incoming view is kept as panoView, and the base class receives the inflated
    // activity_main layout in its place.
    this.panoView = contentView;
    return super.onContentViewCreated(getLayoutInflater().inflate(R.layout.activity_main, null));
  }

  /**
   * Sets the toolbar title colour to white. With transparency on, it pads the drawer down by the
   * status bar height so the drawer content starts below the bar.
   */
  private void initNavAB() {
    mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    if(Utils.isTransparencyEnabled()) {
      mDrawer.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
    }
  }

  /**
   * Adds the home fragment as the root of the container, with no back stack entry, and makes it
   * the top fragment; its tag is the class name that onCreate looks for.
   */
  private void initHomeFragment() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    mHomeFragment = new PanoramaHomeFragment();
    ft.add(R.id.container_main_content, mHomeFragment, mHomeFragment.getClass().getName());
    ft.commit();
    setTopFragment(mHomeFragment);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Pause time that timeToClearAppState reads back on the next resume.
    AppPreferences.saveLastApplicationPaused(System.currentTimeMillis());

    App.getInstance().getEventBus().unregister(this);

    // Location updates are removed while the client is still connected, and then the client is
    // disconnected.
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
      mGoogleApiClient.disconnect();
    } else if (mGoogleApiClient != null) {
      // A client still connecting is stopped too, so it never connects while paused.
      mGoogleApiClient.disconnect();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // After more than an hour away, the stack unwinds to the home fragment and the panorama is
    // blanked. For example, paused at time T and resumed at T + 3,600,001 ms clears it; resumed at
    // T + 3,600,000 ms does not.
    if(timeToClearAppState()) {
      clearBackStack();
    }

    Log.d("BaseFragmentActivity", "connecting API");
    // Once connected, onConnected either posts LocationIsReadyEvent or requests updates.
    if(mGoogleApiClient != null) {
      mGoogleApiClient.connect();
    }

    // Registered only while resumed, matching the unregister in onPause, so event handlers do not
    // run while paused.
    App.getInstance().getEventBus().register(this);

    // All three conditions must hold, so a sync already running is left alone. The stored
    // favorites are wiped just before the first page is requested, so the chain rebuilds them from
    // scratch.
    if (LoginUtils.isLoggedIn() && timeToSynchronizeFavorites() && !synchronizingFavorites) {
      synchronizingFavorites = true;
      currentPaginationOffset = 0;
      AppPreferences.clearFavorites();
      synchronizeFavorites();
      // Saved when the chain starts, not when it ends; a failed sync clears it, so the next
      // resume rebuilds the favorites it cleared.
      AppPreferences.saveLastFavoriteUpdate(System.currentTimeMillis());
    }
  }

  /**
   * Starts a favorites chain from offset 0 right after login, without the interval check or the
   * wipe that onResume does, then switches the drawer and home list to the logged-in state.
   */
  public void onEvent(LoggedInEvent event) {
    currentPaginationOffset = 0;
    synchronizeFavorites();
    initLoggedState(true);
  }

  /**
   * Clears the login flag and credentials, resets the drawer and home list to the logged-out
   * state, and shows a confirmation toast 200 ms later.
   */
  public void onEventMainThread(LogoutEvent event) {
    LoginUtils.setLoggedIn(false);
    LoginUtils.clearCredentials();

    initLoggedState(false);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(MainActivity.this, "Logged out successfully", Toast.LENGTH_SHORT).show();
          }
        });
      }
    }, 200);
  }

  /**
   * Does nothing for null. The home fragment is the root, so asking for it unwinds the whole
   * stack. Any other fragment goes on top of the current one, which is hidden and recorded in the
   * back stack under its own tag.
   */
  public void switchToFragment(BaseFragment newFragment, Animation anim) {
    if (newFragment == null) {
      return;
    }

    if(newFragment instanceof PanoramaHomeFragment) { // show root fragment
      clearBackStack();
    } else {
      // Read before the switch and handed to the new fragment; overlayActionBar animates the tint
      // only when this old value differs from the new one.
      boolean previousStatusBarTransparent = getTopFragment().isStatusBarTransparent();
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
      ft.hide(getTopFragment());
      ft.addToBackStack(getTopFragment().getFragmentTag(this));
      // If a fragment with the same tag is already in the manager, that instance is shown again
      // instead of adding a second copy.
      if (getSupportFragmentManager().findFragmentByTag(newFragment.getFragmentTag(this)) == null) // fragment isn't added
      {
        Log.d("BaseFragmentActivity", "Fragment isn't added, adding fragment " + newFragment.getFragmentTag(this));
        Bundle args = newFragment.getArguments();
        // The fragment must already carry an arguments bundle; the previous transparency is added
        // to it before the fragment is attached.
        args.putBoolean(BaseFragment.PREVIOUS_FRAGMENT_STATUSBAR_TRANSPARENT, previousStatusBarTransparent);
        newFragment.setArguments(args);
        ft.add(R.id.container_main_content, newFragment, newFragment.getFragmentTag(this));
        setTopFragment(newFragment);
      } else {
        Log.d("BaseFragmentActivity", "Fragment added, show fragment");
        BaseFragment fragmentToShow = (BaseFragment) getSupportFragmentManager().findFragmentByTag(newFragment.getFragmentTag(this));
        fragmentToShow.setPreviousStatusBarTransparent(previousStatusBarTransparent);
        fragmentToShow.setForwardShowTransaction(true);
        ft.show(fragmentToShow);
      }
      ft.commit();
    }
  }

  public FrameLayout getToolbarContainer() {
    return mToolbarContainer;
  }

  public AutoCompleteTextView getAutocompleteSearchView() {
    return mAutocompleteSearchView;
  }

  public void closeDrawer() {
    if (mDrawerLayout != null) {
      mDrawerLayout.closeDrawer(Gravity.START);
    }
  }

  public void openDrawer() {
    if (mDrawerLayout != null) {
      mDrawerLayout.openDrawer(Gravity.START);
    }
  }

  public View getPanoView() {
    return panoView;
  }

  /**
   * Asks the store to buy the ad remover; the answer comes back as an AdRemoverPurchasedEvent.
   */
  public void onClickRemoveAds() {
    InAppPurchaseUtils.purchaseAdRemover(this);
  }

  @Override
  public void onBackPressed() {
    // An open drawer takes the first back press. Otherwise the top fragment decides, and only a
    // true answer lets the default handling pop the back stack or finish the activity.
    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
      mDrawerLayout.closeDrawer(Gravity.START);
    }
    else {
      if (getTopFragment().onBackPressed()) {
        super.onBackPressed();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case android.R.id.home:
        // When the hamburger is showing, the toggle opens or closes the drawer; when
        // setToggleAppearance has set the up arrow, the home button acts as back.
        if (mDrawerToggle.isDrawerIndicatorEnabled()) {
          handled = mDrawerToggle.onOptionsItemSelected(item);
        } else {
          onBackPressed();
          handled = true;
        }
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /**
   * Applies the toolbar style that the current fragment asks for and passes both transparency
   * flags on to overlayActionBar. An unknown type throws IllegalArgumentException.
   */
  public void setToolbarAppearance(Constants.ToolbarType newType,
                                   Constants.DrawerAccessLevel drawerAccessLevel,
                                   boolean statusBarTransparent,
                                   boolean previousStatusBarTransparent) {
    Log.d("BaseFragmentActivity", "Set toolbar appearance, new = " + statusBarTransparent + ", previous = " + previousStatusBarTransparent);
    switch(newType) {
      case NO_TOOLBAR:
        // No toolbar also means no drawer: the drawer is locked closed so a swipe cannot open it.
        mToolbarContainer.setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        break;
      case TRANSPARENT:
        // Main toolbar on a shadow background, with content drawn under both the toolbar and the
        // status bar.
        setToolbarView(false, drawerAccessLevel);
        mToolbar.setBackground(getResources().getDrawable(R.drawable.below_shadow));

        overlayActionBar(true, true, statusBarTransparent, previousStatusBarTransparent);
        break;
      case MAP:
        // Map toolbar with dark icons and no title; content again runs under both bars.
        setToolbarView(true, drawerAccessLevel);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        overlayActionBar(true, true, statusBarTransparent, previousStatusBarTransparent);
        break;
      case COMMON:
        // Opaque toolbar in the primary colour; content is pushed down below it.
        setToolbarView(false, drawerAccessLevel);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        overlayActionBar(false, false, statusBarTransparent, previousStatusBarTransparent);
        break;
      default:
        throw new IllegalArgumentException("Invalid toolbar type");
    }
  }

  public void setToolbarView(boolean darkIcon, Constants.DrawerAccessLevel drawerAccessLevel) {
    // Two toolbars exist in the layout; the current one is hidden and the one that darkIcon picks
    // (toolbar_map with dark icons, else toolbar_main) becomes the action bar with a fresh drawer
    // toggle.
    mToolbarContainer.setVisibility(View.VISIBLE);
    mToolbar.setVisibility(View.INVISIBLE);
    if(darkIcon)
      mToolbar = ButterKnife.findById(this, R.id.toolbar_map);
    else
      mToolbar = ButterKnife.findById(this, R.id.toolbar_main);

    // init navigation drawer toggle
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.panoramas, R.string.panoramas) {
      @Override
      public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
      }
    };
    // Each new toggle starts with default settings, so the access level is applied to it again
    // every time.
    setToggleAppearance(drawerAccessLevel);

    // Posted so the indicator syncs later on the UI thread, after the toggle is in place as the
    // drawer listener.
    mDrawerLayout.post(new Runnable() {
      @Override
      public void run() {
        mDrawerToggle.syncState();
      }
    });
    mDrawerLayout.setDrawerListener(mDrawerToggle);

    // The chosen toolbar becomes the support action bar and is shown only after that.
    setSupportActionBar(mToolbar);
    mToolbar.setVisibility(View.VISIBLE);
  }


  /**
   * DISABLED and ENABLED_SWIPE both show the theme's up arrow instead of the hamburger and differ
   * only in whether a swipe can open the drawer; ENABLED_ALL shows the hamburger and unlocks the
   * drawer.
   */
  public void setToggleAppearance(Constants.DrawerAccessLevel drawerAccessLevel) {
    switch(drawerAccessLevel) {
      case DISABLED:
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        break;
      case ENABLED_SWIPE:
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        break;
      case ENABLED_ALL:
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        break;
    }
  }

  /**
   * Overlays content under ActionBar
   *
   * @param overlay - to overlay or not overlay the ActionBar
   */
  @Override
  public void overlayActionBar(boolean overlay, boolean overlayStatusBar, boolean statusBarTransparent, boolean previousStatusBarTransparent) {
    // With transparency on, the toolbar container always sits just below the status bar.
    FrameLayout.LayoutParams toolbarLayoutParams = (FrameLayout.LayoutParams) mToolbarContainer.getLayoutParams();
    int marginTopToolbar = 0;

    if (Utils.isTransparencyEnabled()) {
      marginTopToolbar += Utils.getStatusBarHeight(this);
    }
    toolbarLayoutParams.setMargins(0, marginTopToolbar, 0, 0);
    mToolbarContainer.setLayoutParams(toolbarLayoutParams);

    RelativeLayout containerMain = ButterKnife.findById(this, R.id.container_main_content);
    int marginTopContent = 0;

    // Content padding adds up: the status bar height unless content goes under the status bar,
    // plus the toolbar height unless content goes under the toolbar. With transparency on, COMMON
    // gets both (a 72 px bar and a 168 px toolbar give 240 px), while TRANSPARENT and MAP get 0.
    // getDimension returns a float, and += on the int drops any fraction.
    if (Utils.isTransparencyEnabled() && !overlayStatusBar) {
      marginTopContent += Utils.getStatusBarHeight(this);
    }
    if(!overlay) {
      marginTopContent += getResources().getDimension(R.dimen.toolbarHeight);
    }
    containerMain.setPadding(0, marginTopContent, 0, 0);

    // The tint is animated only when transparency actually changes between the previous fragment
    // and the new one.
    if(previousStatusBarTransparent != statusBarTransparent) {
      animateStatusBarAlpha(statusBarTransparent);
    }
  }

  /**
   * Fades the status bar tint from opaque to clear when going transparent, or from clear to opaque
   * otherwise, using the animator's default duration.
   */
  public void animateStatusBarAlpha(boolean statusBarTransparent) {
    float fromAlpha;
    float toAlpha;
    if(statusBarTransparent) {
      fromAlpha = 1;
      toAlpha = 0;
    } else {
      fromAlpha = 0;
      toAlpha = 1;
    }

    ValueAnimator alphaAnimationLayout = ValueAnimator.ofFloat(fromAlpha, toAlpha);
    alphaAnimationLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        mTintManager.setTintAlpha((float) animator.getAnimatedValue());
      }
    });
    alphaAnimationLayout.start();
  }

  /**
   * Set when a fade-in starts and cleared when that fade-in ends or is cancelled; while it is set,
   * a fade-out that ends leaves the container visible.
   */
  private boolean animationRunning;
  /**
   * Fades the toolbar container in or out. The container is made visible before fading in, and
   * hidden only when a fade-out finishes while no fade-in is running.
   */
  public void animateToolbar(final boolean in) {
    float alpha;

    if(in)  {
      animationRunning = true;
      mToolbarContainer.setVisibility(View.VISIBLE);
      alpha = 1;
    }
    else
      alpha = 0;

    mToolbarContainer.animate().alpha(alpha).setListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {}

      @Override
      public void onAnimationEnd(Animator animation) {
        if(!in && !animationRunning)
          mToolbarContainer.setVisibility(View.INVISIBLE);
        if(in)
          animationRunning = false;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        if(in) {
          animationRunning = false;
        }
      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
  }

  /**
   * Called on login and logout to rebuild the drawer for that state and, if the home fragment
   * exists, refresh its list.
   */
  public void initLoggedState(boolean loggedIn) {
    mDrawerFragment.initUI(loggedIn);
    if(mHomeFragment != null) {
      mHomeFragment.notifyHomeAdapter();
    }
  }

  /**
   * Builds a cubic panorama whose camera field of view fits the screen, then starts loading its
   * images; the loader reports back through panoramaLoaded or panoramaLoadFailed.
   */
  public void loadPanorama(PanoramaObject panoramaObject) {
    float ratio = Constants.FACE_WIDTH_PX / Utils.getSmallestDimension(this);
    PLCubicPanorama panorama = new PLCubicPanorama();
    PLICamera camera = panorama.getCamera();
    // Default fov scales a 90° view by ratio through the tangent: fov = 2·atan(tan 45° · ratio) =
    // 2·atan(ratio). A ratio of 1 gives 90°, and 0.5 gives about 53.1°.
    float fov = ((float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians(45)) * ratio)))*2;

    // Cylindrical images cannot tilt, so pitch is locked at 0, and the fov comes from the image's
    // vertical extent. For example, vlookatmax − vlookatmin = 60 with ratio 1 gives 2·atan(tan
    // 30°) = 60°.
    if(panoramaObject.image_type.equals(getString(R.string.cylindrical))) {
      camera.setPitchMax(0);
      camera.setPitchMin(0);
      fov = ((float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians((panoramaObject.vlookatmax - panoramaObject.vlookatmin)/2) )*ratio)))*2;
      // In portrait the fov is narrowed by width/height: 60° on a 1080×1920 screen becomes
      // 2·atan(tan 30° · 0.5625) ≈ 36°.
      if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        fov = ((float) Math.toDegrees(Math.atan(Math.tan(Math.toRadians(fov/2))*(float) Utils.getScreenWidth(this)/Utils.getScreenHeight(this))))*2;
      }
    }
    // Only spherical images can zoom in, down to FOV_MIN_SPHERICAL. For all other types the
    // minimum and maximum both equal fov, so their zoom is fixed, and no type can zoom out past
    // fov.
    if(panoramaObject.image_type.equals(getString(R.string.spherical))) {
      camera.setFovMin(Constants.FOV_MIN_SPHERICAL);
    } else {
      camera.setFovMin(fov);
    }
    camera.setFov(fov);
    camera.setFovMax(fov);

    mPanoramaImagesLoader = new CubicPanoramaImagesLoader(this, panorama);
    mPanoramaImagesLoader.setPanoramaLoadListener(this);
    mPanoramaImagesLoader.loadPanoramaImages(panoramaObject);
  }

  @Override
  public void onConnected(Bundle bundle) {
    try {
      Log.d("BaseFragmentActivity", "API connected");
      Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
      if (location == null) {
        Log.d("BaseFragmentActivity", "Previous location is null, requesting location");
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
      } else {
        Log.d("BaseFragmentActivity", "Previous location isn't null, sending event");
        App.getInstance().getEventBus().post(new LocationIsReadyEvent());
      }
    } catch (Exception e) {}
  }

  public GoogleApiClient getGoogleApiClient() {
    return mGoogleApiClient;
  }

  @Override
  public void onConnectionSuspended(int cause) {

  }

  /**
   * Posts the same event on every update; the event carries no location.
   */
  @Override
  public void onLocationChanged(Location location) {
    Log.d("BaseFragmentActivity", "Location changed");
    App.getInstance().getEventBus().post(new LocationIsReadyEvent());
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.d("BaseFragmentActivity", "API connection failed");
  }

  /**
   * Passes the new top fragment's tag to the drawer fragment, so mDrawerFragment must already be
   * set.
   */
  public void setTopFragment(BaseFragment fragment) {
    topFragment = fragment;
    mDrawerFragment.notifyFragmentSwitched(getTopFragment().getFragmentTag(this));
  }

  /**
   * Turning it on first tries startSensorialRotation; if that returns false, the initial rotation
   * is updated instead.
   */
  public void turnSensorialRotation(boolean on) {
    if (on) {
      if (!startSensorialRotation()) {
        updateInitialSensorialRotation();
      }
    } else {
      stopSensorialRotation();
    }
  }

  @Override
  public void panoramaLoaded(PLIPanorama panorama) {
    if (!isDestroyed && (getTopFragment() instanceof PanoramaViewFragment || (getTopFragment() instanceof PanoramaMapFragment && ((PanoramaMapFragment)getTopFragment()).isPanoExpanded()))) {
      setPanorama(panorama);
      if(getTopFragment() instanceof PanoramaViewFragment) {
        ((PanoramaViewFragment) getTopFragment()).setPanoramaVisibility(true);
      }
      if(getTopFragment() instanceof PanoramaMapFragment) {
        ((PanoramaMapFragment) getTopFragment()).setChildPanoramaVisibility(true);
      }
      // Once shown, the panorama can be dragged with inertia, and gyro control follows the saved
      // preference.
      setScrollingEnabled(true);
      setInertiaEnabled(true);
      setInertiaInterval(2);
      turnSensorialRotation(AppPreferences.isGyroOn());
    }
  }

  @Override
  public void panoramaLoadFailed() {

  }

  /**
   * Fetches one page of UPDATE_PAGINATION_LIMIT favorites and calls itself for the next page. A
   * failure ends the chain. The end of the chain lets the next resume start another one.
   */
  private void synchronizeFavorites() {
    App.getServiceAPI().favoritePanoramas(currentPaginationOffset, UPDATE_PAGINATION_LIMIT, new Callback<PanoramasResponse>() {
      @Override
      public void success(PanoramasResponse panoramasResponse, Response response) {
        // Pages that arrive after the activity is destroyed are ignored and request no further
        // page.
        if (!isDestroyed) {
          for (PanoramaObject panorama : panoramasResponse.panoramas) {
            AppPreferences.saveFavoriteKey(panorama.panorama_id);
            App.getInstance().getEventBus().post(new PanoramaChangedEvent(panorama));
          }
          // With panoramas_count 75, the pages start at 0, 30 and 60; after the third page the
          // offset is 90, which 75 does not exceed, so the chain stops.
          currentPaginationOffset += UPDATE_PAGINATION_LIMIT;
          if (panoramasResponse.panoramas_count > currentPaginationOffset) {
            synchronizeFavorites();
          } else {
            synchronizingFavorites = false;
          }
        }
      }

      @Override
      public void failure(RetrofitError error) {
        synchronizingFavorites = false;
        // A last-update time of 0 makes timeToSynchronizeFavorites true on the next resume.
        AppPreferences.saveLastFavoriteUpdate(0);
        error.printStackTrace();
      }
    });
  }

  /**
   * True only strictly after the interval: with a sync saved at T, a check at T + 600,000 ms is
   * false and at T + 600,001 ms is true.
   */
  private boolean timeToSynchronizeFavorites() {
    return System.currentTimeMillis() > AppPreferences.getLastFavoriteUpdate() + FAVORITES_UPDATE_INTERVAL;
  }

  private boolean timeToClearAppState() {
    return System.currentTimeMillis() > AppPreferences.getLastApplicationPaused() + APP_RESET_INTERVAL;
  }

  /**
   * A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, leaving the home
   * fragment, which was added without one; the panorama is also replaced by a blank one.
   */
  private void clearBackStack() {
    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    setPanorama(new PLBlankPanorama());
  }
}
