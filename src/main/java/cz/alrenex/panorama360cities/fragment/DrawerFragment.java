/*
 * Drives the navigation drawer. It binds the drawer's menu item views, tracks which selectable
 * item is highlighted, and turns item clicks into a screen change, a sign-in or sign-out flow, the
 * remove-ads action or a web page. onCreate restores the active item id, defaulting to the home
 * item. onViewCreated binds the views, fills the id-to-item map and routes every item's clicks
 * back to onClick, and initUI shows either the fetched profile or the signed-out header. The
 * activity keeps the highlight in step through notifyFragmentSwitched, and ad-removal purchase
 * events arrive over the app event bus only while the fragment is resumed.
 */
package cz.alrenex.panorama360cities.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.event.AdRemoverPurchasedEvent;
import cz.alrenex.panorama360cities.event.LogoutEvent;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.listener.OnDrawerItemClickListener;
import cz.alrenex.panorama360cities.model.api.UserInfoResponse;
import cz.alrenex.panorama360cities.utils.LoginUtils;
import cz.alrenex.panorama360cities.utils.RoundedTransformation;
import cz.alrenex.panorama360cities.view.DrawerMenuItem;

import java.util.HashMap;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DrawerFragment extends BaseFragment implements OnDrawerItemClickListener {

    /**
     * Item ids are the keys of menuItems and the value saved as the active item; NO_ITEM (0) means
     * nothing is highlighted and never has a map entry.
     */
    private static final int NO_ITEM = 0;
    private static final int HOME_ITEM = 1;
    private static final int MAP_ITEM = 2;
    private static final int SETTINGS_ITEM = 3;
    private static final int LOGIN_ITEM = 4;
    private static final int REMOVEADS_ITEM = 5;
    private static final int TERMS_OF_SERVICE_ITEM = 6;
    private static final int ABOUT_360CITIES_ITEM = 7;
    private static final int PRIVACY_POLICY_ITEM = 8;
    protected static final String TAG = DrawerFragment.class.getName();
    /**
     * Bundle key under which onSaveInstanceState stores activeItem, so onCreate can restore the
     * highlight after the fragment is recreated.
     */
    private static final String ACTIVE_ITEM = "activeItem";

    private MainActivity mActivity = null;
    /**
     * Maps each item id constant to its bound view. It is created empty in onCreate and filled in
     * onViewCreated, so lookups before the view exists return null.
     */
    private HashMap<Integer, DrawerMenuItem> menuItems;
    /**
     * Id of the highlighted item, or NO_ITEM; after the view exists only changeActiveItem moves
     * it, so the flag on the views and this field stay in step.
     */
    private int activeItem = NO_ITEM;

    @BindView(R.id.item_panorama)
    DrawerMenuItem itemPanorama;

    @BindView(R.id.item_map)
    DrawerMenuItem itemMap;

    @BindView(R.id.item_settings)
    DrawerMenuItem itemSettings;

    @BindView(R.id.item_login)
    DrawerMenuItem itemLogin;

    @BindView(R.id.item_removeads)
    DrawerMenuItem itemRemoveAds;

    @BindView(R.id.item_terms_of_service)
    DrawerMenuItem itemTermsOfService;

    @BindView(R.id.item_about_360cities)
    DrawerMenuItem itemAbout360Cities;

    @BindView(R.id.item_privacy_policy)
    DrawerMenuItem itemPrivacyPolicy;

    @BindView(R.id.image_profile_background)
    ImageView imageProfileBackground;

    @BindView(R.id.container_profile_drawer)
    LinearLayout profileContainer;

    @BindView(R.id.image_logo_drawer_not_logged_in)
    ImageView logoDrawer;

    @BindView(R.id.image_profile_drawer)
    ImageView imageProfile;

    @BindView(R.id.name_profile_drawer)
    TextView nameProfile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cached once here; the delayed runnables, the dialog and the network
        // callback below all use this reference.
        mActivity = getMainActivity();
        menuItems = new HashMap<>();
        // A fresh start highlights HOME_ITEM (1); after recreation the saved id comes back, and a
        // missing key reads as 0, which is NO_ITEM.
        if (savedInstanceState != null) {
            activeItem = savedInstanceState.getInt(ACTIVE_ITEM);
        } else {
            activeItem = HOME_ITEM;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ACTIVE_ITEM, activeItem);
    }

    /**
     * The drawer has no action bar setup, title or analytics name of its own, so these overrides
     * are empty or return null.
     */
    @Override
    protected void initAB() {
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public String getGAName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer, container, false);
    }

    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {
        // Binding must come before initUI and the map filling below, because both read the bound
        // fields.
        ButterKnife.bind(this, mainView);
        initUI(LoginUtils.isLoggedIn());
        try {
            // Each item is registered under its id so that onClick, changeActiveItem and onEvent
            // can reach its view by id.
            menuItems.put(HOME_ITEM, itemPanorama);
            menuItems.put(MAP_ITEM, itemMap);
            menuItems.put(SETTINGS_ITEM, itemSettings);
            menuItems.put(LOGIN_ITEM, itemLogin);
            menuItems.put(REMOVEADS_ITEM, itemRemoveAds);
            menuItems.put(TERMS_OF_SERVICE_ITEM, itemTermsOfService);
            menuItems.put(ABOUT_360CITIES_ITEM, itemAbout360Cities);
            menuItems.put(PRIVACY_POLICY_ITEM, itemPrivacyPolicy);
        } catch (Exception e) {
            throw new RuntimeException("Can't find menu item view " + TAG);
        }
        // Re-applies the highlight for the restored or default item; NO_ITEM has no map entry,
        // hence the check.
        if (activeItem != NO_ITEM) {
            menuItems.get(activeItem).setActive(true);
        }
        // Every item in the map reports clicks to onClick(int), which looks the id up in menuItems
        // again.
        for (DrawerMenuItem menuItem : menuItems.values()) {
            menuItem.setOnDrawerItemClickListener(this);
        }
    }

    /**
     * When logged in, the login item switches to sign-out at once, while the header is filled
     * later from a user-info request keyed by the stored handle. Otherwise it shows the fixed
     * signed-out background, the logo and the sign-in item.
     */
    public void initUI(boolean loggedIn) {
        if (loggedIn) {
            App.getServiceAPI().userInfo(LoginUtils.getHandle(), new Callback<UserInfoResponse>() {
                @Override
                public void success(UserInfoResponse userInfoResponse, Response response) {
                    // A non-empty avatar URL is stored and loaded twice: cropped round for the
                    // profile picture, and fit, center-cropped and blurred for the header
                    // background. An empty URL uses the default avatar drawable for both images.
                    if (!userInfoResponse.avatar.isEmpty()) {
                        LoginUtils.storeAvatarUrl(userInfoResponse.avatar);
                        Picasso.with(mActivity).load(userInfoResponse.avatar).transform(new RoundedTransformation())
                                .into(imageProfile);
                        Picasso.with(mActivity).load(userInfoResponse.avatar).fit().centerCrop()
                                .transform(new BlurTransformation(mActivity)).into(imageProfileBackground);
                    } else {
                        Picasso.with(mActivity).load(R.drawable.img_default_avatar)
                                .transform(new RoundedTransformation()).into(imageProfile);
                        Picasso.with(mActivity).load(R.drawable.img_default_avatar).fit().centerCrop()
                                .transform(new BlurTransformation(mActivity)).into(imageProfileBackground);

                    }
                    // The logo and the profile block take turns: the logo hides once the name is
                    // set and the profile container is shown.
                    logoDrawer.setVisibility(View.GONE);
                    nameProfile.setText(userInfoResponse.username);
                    profileContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
            itemLogin.setItemIcon(getResources().getDrawable(R.drawable.statelist_drawer_item_signout));
            itemLogin.setItemText(getString(R.string.sign_out));
        } else {
            // The signed-out branch resets the header background and hides the profile block that
            // an earlier logged-in call may have shown.
            imageProfileBackground.setImageDrawable(getResources()
                    .getDrawable(R.drawable.background_drawer_not_logged_in));
            logoDrawer.setVisibility(View.VISIBLE);
            profileContainer.setVisibility(View.GONE);
            itemLogin.setItemIcon(getResources().getDrawable(R.drawable.statelist_drawer_item_signin));
            itemLogin.setItemText(getString(R.string.sign_in));
        }
    }

    @Override
    public void onClick(final int id) {
        // The drawer is closed for every click. A selectable item moves the highlight at once and
        // swaps the screen 310 ms later. Other items run their action: login and the web pages
        // after the same 310 ms delay, remove-ads immediately.
        mActivity.closeDrawer();
        if (menuItems.get(id).isSelectable()) {
            changeActiveItem(id);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchFragment(id);
                }
            }, 310L);
        } else {
            switch (id) {
                case LOGIN_ITEM:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Login state is read when the runnable fires, not at click time:
                            // logged out opens the login screen, logged in asks to confirm
                            // sign-out.
                            login(!LoginUtils.isLoggedIn());
                        }
                    }, 310L);
                    break;
                case REMOVEADS_ITEM:
                    removeAds();
                    break;
                case TERMS_OF_SERVICE_ITEM:
                    switchToWebViewFragment(Constants.WebViewFragmentSubtype.TERMS_OF_SERVICE);
                    break;
                case ABOUT_360CITIES_ITEM:
                    switchToWebViewFragment(Constants.WebViewFragmentSubtype.ABOUT_360CITIES);
                    break;
                case PRIVACY_POLICY_ITEM:
                    switchToWebViewFragment(Constants.WebViewFragmentSubtype.PRIVACY_POLICY);
                    break;
            }
        }
    }

    /**
     * Builds the web page fragment for the given subtype and hands it to the activity 310 ms after
     * this call.
     */
    private void switchToWebViewFragment(final Constants.WebViewFragmentSubtype subtype) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WebViewFragment fragment = WebViewFragment.newInstance(subtype);
                mActivity.switchToFragment(fragment, null);
            }
        }, 310L);
    }

    /**
     * Does nothing when id is already active. Otherwise it clears the old highlight and sets the
     * new one, skipping the map for NO_ITEM; for example, going from HOME_ITEM (1) to NO_ITEM (0)
     * only deactivates the home item.
     */
    public void changeActiveItem(int id) {
        if (activeItem != id) {
            if (activeItem != NO_ITEM) {
                menuItems.get(activeItem).setActive(false);
            }
            activeItem = id;
            if (activeItem != NO_ITEM) {
                menuItems.get(activeItem).setActive(true);
            }
        }
    }

    /**
     * signIn true opens LoginFragment. false shows a confirm dialog whose positive button only
     * posts LogoutEvent on the app bus, leaving the sign-out itself to its receivers; the negative
     * button dismisses the dialog.
     */
    private void login(boolean signIn) {
        if (signIn) {
            LoginFragment loginFragment = new LoginFragment();
            mActivity.switchToFragment(loginFragment, null);
        } else {
            new MaterialDialog.Builder(mActivity)
                    .title(R.string.logout_title)
                    .content(R.string.logout_content)
                    .positiveText(R.string.logout_agree)
                    .negativeText(R.string.logout_disagree)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            App.getInstance().getEventBus().post(new LogoutEvent());
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();


        }
    }

    private void removeAds() {
        mActivity.onClickRemoveAds();
    }

    /**
     * Creates a new instance of the screen for HOME_ITEM, MAP_ITEM or SETTINGS_ITEM; any other id
     * is logged and fragment stays null when it is passed on.
     */
    private void switchFragment(int id) {
        BaseFragment fragment = null;
        switch (id) {
            case HOME_ITEM:
                fragment = new PanoramaHomeFragment();
                break;
            case MAP_ITEM:
                fragment = new PanoramaMapFragment();
                break;
            case SETTINGS_ITEM:
                fragment = new SettingsFragment();
                break;
            default:
                Log.d(TAG, "Invalid fragment item id");
                break;
        }
        getMainActivity().switchToFragment(fragment, null);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Compares the tag with the class names of the three selectable screens and highlights the
     * matching item; any other tag clears the highlight.
     */
    public void notifyFragmentSwitched(String fragmentTag) {
        if (fragmentTag.equals(PanoramaHomeFragment.class.getName())) {
            changeActiveItem(HOME_ITEM);
        } else if (fragmentTag.equals(PanoramaMapFragment.class.getName())) {
            changeActiveItem(MAP_ITEM);
        } else if (fragmentTag.equals(SettingsFragment.class.getName())) {
            changeActiveItem(SETTINGS_ITEM);
        } else {
            changeActiveItem(NO_ITEM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistering in onPause, so purchase events reach
        // onEvent only while the fragment is resumed.
        App.getInstance().getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().getEventBus().unregister(this);
    }

    /**
     * purchased true hides the remove-ads item and false shows it again; nothing changes while
     * menuItems is null.
     */
    public void onEvent(AdRemoverPurchasedEvent event) {
        Log.d("t", "Drawer adremover purchased " + event.purchased);
        if (menuItems != null) {
            if (event.purchased) {
                menuItems.get(REMOVEADS_ITEM).setVisibility(View.GONE);
            } else {
                menuItems.get(REMOVEADS_ITEM).setVisibility(View.VISIBLE);
            }
        }
    }
}
