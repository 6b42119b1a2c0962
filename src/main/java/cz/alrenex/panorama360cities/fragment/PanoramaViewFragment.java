/*
 * Shows one panorama full screen with a sliding bottom sheet of details, tags, comments and an
 * action menu, either as a top-level screen or nested inside a map fragment. The panorama and an
 * optional preview bitmap come from the fragment arguments, while the rendering view belongs to
 * the activity and is moved into this fragment's container by attachPanoramaView. Three flags,
 * menuExpanded, uiHidden and expandedInsideMap, decide which menu is inflated, whether the toolbar
 * and sheet show and whether progress appears, and they survive recreation through the saved state
 * bundle. Expanding the sheet swaps the menu and loads the comment thread, then its latest
 * comments. Network callbacks for comments, votes and favorites check isAdded before touching
 * views.
 */
package cz.alrenex.panorama360cities.fragment;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.tortelio.PLBlankPanorama;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.activity.CommentsActivity;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.adapter.CommentsAdapter;
import cz.alrenex.panorama360cities.event.MapGoToPanoramaEvent;
import cz.alrenex.panorama360cities.event.PanoramaChangedEvent;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.fragment.dialog.ShareBottomSheet;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.model.api.FavoriteResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusListPostsResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusThreadDetailResponse;
import cz.alrenex.panorama360cities.model.disqus.DisqusVoteResponse;
import cz.alrenex.panorama360cities.unity.UnityPlayerActivity;
import cz.alrenex.panorama360cities.utils.LoginUtils;
import cz.alrenex.panorama360cities.utils.RoundedTransformation;
import cz.alrenex.panorama360cities.utils.TimeUtils;
import cz.alrenex.panorama360cities.utils.Utils;
import cz.alrenex.panorama360cities.view.SlidingUpPanelLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reads its panorama on demand from the arguments rather than caching it, so arguments holding
 * PANORAMA_DATA must be set before onCreate runs, since getArguments is dereferenced there without
 * a null check.
 */
public class PanoramaViewFragment extends BaseFragment {

    /**
     * Saved-state key for uiHidden, written in onSaveInstanceState and read back in onCreate.
     */
    static final String UI_HIDDEN = "uiHidden";

    /**
     * Saved-state key for menuExpanded, so a recreated fragment reopens with the detail menu, the
     * primary header colour and comments loaded.
     */
    static final String MENU_EXPANDED = "menuExpanded";

    /**
     * Saved-state key for expandedInsideMap, which also decides in initUI whether progress is
     * shown at once.
     */
    static final String EXPANDED_INSIDE_MAP = "expandedInsideMap";

    /**
     * Argument key for the PanoramaObject parcelable that getPanoramaObject reads on each call.
     */
    public static final String PANORAMA_DATA = "panoramaData";
    /**
     * Argument key for the preview bitmap; setPreviewImage can write it after creation, and
     * getPreviewBitmap then returns the new value.
     */
    public static final String PREVIEW_BITMAP = "previewBitmap";
    /**
     * Argument key telling the fragment it is a child of a map fragment, which changes back
     * handling, the fragment tag and the go-to-location action.
     */
    public static final String INSIDE_MAP = "insideMap";
    private static final String SHARE_VIEW_BOTTOM_SHEET_TAG = "shareBottomSheetTag";

    /**
     * Used as the log tag for the panorama load and blank-panorama messages.
     */
    public static String TAG = PanoramaViewFragment.class.getName();

    /**
     * Set in onCreate and used by every later lifecycle step, so nothing here may run before
     * onCreate.
     */
    private MainActivity mActivity = null;

    @BindView(R.id.icon_vr)
    ImageView mIconVR;

    @BindView(R.id.bottom_panorama_view)
    LinearLayout mBottomPanel;

    @BindView(R.id.progress_bar_view)
    ProgressBar panoramaProgress;

    @BindView(R.id.sliding_bottom_layout)
    SlidingUpPanelLayout mBottomLayout;

    @BindView(R.id.text_panorama_name)
    TextView mPanelHeader;

    @BindView(R.id.text_pano_description)
    TextView mDescription;

    @BindView(R.id.image_detail_author_avatar)
    ImageView mAuthorAvatar;

    @BindView(R.id.text_detail_author_name)
    TextView mAuthorName;

    @BindView(R.id.text_location_detail)
    TextView mLocation;

    @BindView(R.id.container_profile_view)
    LinearLayout mProfileContainer;

    @BindView(R.id.container_location_view)
    LinearLayout mLocationContainer;

    @BindView(R.id.container_tags)
    FlowLayout mTagsContainer;

    @BindView(R.id.progress)
    ProgressBar commentsProgress;

    @BindView(R.id.image_panorama_placeholder)
    ImageView mPanoPlaceholder;

    @BindView(R.id.vButtonViewComments)
    TextView vButtonViewComments;

    @BindView(R.id.vButtonViewCommentsLayout)
    FrameLayout vButtonViewCommentsLayout;

    @BindView(R.id.vComments)
    TextView vComments;

    @BindView(R.id.vCommentsWrapper)
    LinearLayout vCommentsWrapper;

    /**
     * Menu and inflater kept from onCreateOptionsMenu so switchActionMenu can rebuild the menu
     * when the sheet changes state; both stay null until the system creates the options menu.
     */
    private Menu mMenu;

    private MenuInflater mMenuInflater;

    /**
     * The activity's shared panorama view, moved between fragments by attachPanoramaView; null
     * until that method has run.
     */
    private View mPanoView;

    /**
     * Root view kept so onHiddenChanged can reattach the panorama view when the fragment is shown
     * again.
     */
    private View mContentView;

    /**
     * Disqus thread id from initComments; it stays null until the thread request succeeds, and the
     * comments intents carry whatever value it holds at click time.
     */
    public Long threadId;

    /**
     * Activity-based inflater used for the comment rows built in downloadComments.
     */
    public LayoutInflater mLayoutInflater;

    /**
     * True while the bottom sheet is expanded; it selects the detail menu over the viewing menu
     * and is flipped only by the panel listener callbacks.
     */
    private boolean menuExpanded;

    /**
     * True while the sheet and toolbar are hidden by a single tap; see setUIVisibility.
     */
    private boolean uiHidden;

    /**
     * Single-tap detector fed from the panorama view's touch listener; it toggles the UI with
     * setUIVisibility(uiHidden).
     */
    private GestureDetector mGestureDetector;

    /**
     * Set from outside through setExpandedInsideMap when a map-nested panorama takes over the
     * screen; it makes the fragment active and lets it inflate its menu.
     */
    private boolean expandedInsideMap;

    /**
     * Copied from the INSIDE_MAP argument in onCreate; false when the argument is absent.
     */
    private boolean insideMap;

    /**
     * The base statusBarTransparent flag starts true; the panel listener clears it on expand and
     * sets it again on collapse.
     */
    public PanoramaViewFragment() {
        this.statusBarTransparent = true;
    }

    /**
     * Restores the three state flags before the view exists, because initUI and
     * onCreateOptionsMenu read them later in the lifecycle.
     */
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        insideMap = getArguments().getBoolean(INSIDE_MAP, false);
        mActivity = getMainActivity();
        this.mLayoutInflater = LayoutInflater.from(mActivity);
        if ( savedInstanceState != null ) {
            menuExpanded = savedInstanceState.getBoolean( MENU_EXPANDED, false );
            expandedInsideMap = savedInstanceState.getBoolean( EXPANDED_INSIDE_MAP, false );
            uiHidden = savedInstanceState.getBoolean(UI_HIDDEN, false);
        }
        setHasOptionsMenu( true );
        // A confirmed single tap calls setUIVisibility(uiHidden): when the UI is hidden this
        // passes true and shows it, and when it is shown it passes false and hides it, so each tap
        // toggles.
        mGestureDetector = new GestureDetector( mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                setUIVisibility( uiHidden );
                return true;
            }
        } );
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panorama_view, container, false );
    }

    /**
     * Binds views first because initUI and attachPanoramaView use the bound fields, then attaches
     * the shared panorama view only when this fragment or its parent map is on top, so a fragment
     * sitting under another does not take the view.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind( this, view );

        if (isTopFragment()) {
            mActivity.setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(),
                    isPreviousStatusBarTransparent());
        }

        mContentView = view;
        if (isTopFragment() || (insideMap && ( (BaseFragment) getParentFragment() ).isTopFragment())) {
            attachPanoramaView( view );
        }

        initUI();

        // A sheet restored as expanded never receives onPanelExpanded again, so comments are
        // requested here instead.
        if(menuExpanded){
            initComments();
        }

    }

    /**
     * Applies the saved flags to the freshly bound views and wires every click handler;
     * onHiddenChanged calls it again when a forward show transaction reveals the fragment.
     */
    public void initUI() {

        // A panorama already expanded inside a map shows its progress bar at once, before
        // attachPanoramaView has run.
        if ( expandedInsideMap ) {
            showProgress( true );
        }

        // Raised above its siblings so the VR button stays clickable on top of the panorama
        // container.
        mIconVR.bringToFront();
        mIconVR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the six cube face values to the VR activity as separate extras keyed by
                // face name; each call reads the arguments afresh.
                Intent intent = new Intent(mActivity, UnityPlayerActivity.class);
                intent.putExtra("back", getPanoramaObject().cube_faces.back);
                intent.putExtra("left", getPanoramaObject().cube_faces.left);
                intent.putExtra("front", getPanoramaObject().cube_faces.front);
                intent.putExtra("down", getPanoramaObject().cube_faces.down);
                intent.putExtra("up", getPanoramaObject().cube_faces.up);
                intent.putExtra("right", getPanoramaObject().cube_faces.right);
                startActivity(intent);
            }
        });

        initBottomSheet();

        // Restores a hidden UI instantly, with no slide animation, and makes the toolbar container
        // invisible as well as animating it out.
        if ( uiHidden ) {
            mBottomLayout.setPanelStateInstantly( SlidingUpPanelLayout.PanelState.HIDDEN );
            mActivity.getToolbarContainer().setVisibility( View.INVISIBLE );
            mActivity.animateToolbar( false );
        }

        // Only the active fragment sets the activity title; with the sheet expanded the title is
        // the panorama name shown in the header.
        if ( isActiveFragment() ) {
            if ( menuExpanded ) {
                mActivity.setTitle( mPanelHeader.getText().toString() );
            } else {
                mActivity.setTitle( getTitle() );
            }
        }

        // Starts an expanded header in the primary colour, the same colour the slide animation
        // leaves it in when the sheet is open.
        if ( menuExpanded ) {
            mPanelHeader.setBackgroundColor( getResources().getColor( R.color.colorPrimary ) );
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putBoolean( MENU_EXPANDED, menuExpanded );
        outState.putBoolean( EXPANDED_INSIDE_MAP, expandedInsideMap );
        outState.putBoolean( UI_HIDDEN, uiHidden );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isActiveFragment()) {
            mMenu = menu;
            mMenuInflater = inflater;
            if ( !insideMap || expandedInsideMap ) {
                inflateMenu();
            }
        }
    }

    /**
     * Sizes the panel, attaches the slide listener and fills the sheet with title, author,
     * location, description, avatar and tags from the panorama object.
     */
    private void initBottomSheet() {

        // The panel is screen height minus status bar height, so when fully open it ends just
        // below the status bar; with a 1920 px screen and a 60 px status bar it is 1860 px tall.
        SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(SlidingUpPanelLayout.LayoutParams.MATCH_PARENT, Utils.getScreenHeight(mActivity) - Utils.getStatusBarHeight(mActivity));
        mBottomPanel.setLayoutParams(params);

        // Only the header drags the panel, so touches on the sheet's content do not start a slide.
        mBottomLayout.setDragView(mPanelHeader);
        mBottomLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            // Both flags start from menuExpanded when the listener is created, so a sheet restored
            // as open is treated as already slid and already past the fade point.
            private boolean startedSliding = menuExpanded;
            private boolean crossedFadePoint = menuExpanded;

            // Offset at which the header turns from white text to primary text, as a fraction of
            // screen height minus panel height; with a 1920 px screen, a 100 px panel and a 60 px
            // status bar it is (1920 - 200 - 60) / 1820, about 0.912.
            final float fadePoint = (float) (Utils.getScreenHeight(mActivity) - mBottomLayout.getPanelHeight() * 2 - Utils
                    .getStatusBarHeight(mActivity)) / (Utils.getScreenHeight(mActivity)
                    - mBottomLayout.getPanelHeight());

            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // Negative offsets are ignored, so none of the colour or toolbar changes below run
                // for them.
                if (slideOffset < 0) {
                    return;
                }
                // On the first slide movement below the fade point the header starts turning
                // primary with white text, and the toolbar animates out, once per slide.
                if(!startedSliding && slideOffset < fadePoint){
                    animateBottomPanelColor(true, false);
                    mActivity.animateToolbar(false);
                    startedSliding = true;
                }

                // Crossing upward past the fade point turns only the text back to primary, and
                // crossing back down turns it white again; crossedFadePoint keeps each transition
                // from repeating on every slide event.
                if (slideOffset >= fadePoint && !crossedFadePoint){
                    animateBottomPanelColor(false, true);
                    crossedFadePoint = true;
                } else if (slideOffset <= fadePoint && crossedFadePoint) {
                    animateBottomPanelColor(true, true);
                    crossedFadePoint = false;
                }
            }

            @Override
            public void onPanelCollapsed (View view) {
                // The isAdded guard keeps resource lookups off a detached fragment, since
                // getResources would throw there.
                if (isAdded()) {
                    animateBottomPanelColor(false, false);
                    // The toolbar comes back only if this slide hid it and the sheet was not
                    // already expanded.
                    if (startedSliding) {
                        if (!menuExpanded) {
                            mActivity.animateToolbar(true);
                        }
                        startedSliding = false;
                    }
                    // Leaving the expanded state switches back to the viewing menu.
                    if (menuExpanded) {
                        menuExpanded = false;
                        switchActionMenu();
                    }
                    statusBarTransparent = true;
                }
            }

            @Override
            public void onPanelExpanded(View view) {
                // The layout is disabled once open so it cannot be dragged closed;
                // collapseBottomSheet enables it again, which makes that method the only way back
                // down.
                mBottomLayout.setEnabled( false );

                setTitle( mPanelHeader.getText().toString() );

                // The menu is swapped only on the transition into the expanded state, so repeated
                // expand callbacks do not rebuild it.
                if (!menuExpanded) {
                    menuExpanded = true;
                    switchActionMenu();
                }
                mActivity.animateToolbar(true);
                mActivity.animateStatusBarAlpha( false );
                statusBarTransparent = false;
                // Each expansion requests the comment thread again, so the counts and rows reflect
                // the current thread.
                initComments();

            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

        // A blank or whitespace-only title falls back to the untitled string, since the value is
        // trimmed before the emptiness test.
        if (!getPanoramaObject().title.trim().isEmpty()) {
            mPanelHeader.setText(getPanoramaObject().title);
        } else {
            mPanelHeader.setText(getString(R.string.untitled));
        }

        mAuthorName.setText(getPanoramaObject().author.username);

        // Without a location title the raw coordinates are shown instead, formatted as "lat, lng",
        // for example "50.08, 14.42".
        if (!getPanoramaObject().location.title.trim().isEmpty()) {
            mLocation.setText(getPanoramaObject().location.title);
        } else {
            mLocation.setText(getPanoramaObject().location.lat + ", " + getPanoramaObject().location.lng);
        }

        mDescription.setText(getPanoramaObject().description);

        // An empty avatar URL loads the bundled default avatar through the same rounded
        // transformation, so both paths look alike.
        if (!getPanoramaObject().author.avatar.isEmpty()) {
            Picasso.with(mActivity).load(getPanoramaObject().author.avatar)
                   .transform(new RoundedTransformation()).into(mAuthorAvatar);
        } else {
            Picasso.with(mActivity).load(R.drawable.img_default_avatar)
                   .transform(new RoundedTransformation()).into(mAuthorAvatar);
        }

        // initUI runs again when the fragment is shown again, so the earlier tag views go first.
        mTagsContainer.removeAllViews();
        for (int i = 0; i < getPanoramaObject().tags.size(); i++) {
            // Copied into a final local because the anonymous click listener cannot capture the
            // changing loop variable.
            final int tagIndex = i;
            FlowLayout.LayoutParams paramsTag =
                    new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            paramsTag.setMargins(Utils.dpToPx(mActivity, 4), Utils.dpToPx(mActivity, 4), Utils.dpToPx(mActivity, 4),
                    Utils.dpToPx(mActivity, 4));

            // Inflated with a null parent, so the margins set just above are applied through
            // setLayoutParams instead.
            TextView tagView = (TextView) mActivity.getLayoutInflater().inflate(R.layout.item_tag, null);
            tagView.setLayoutParams(paramsTag);
            tagView.setText(getPanoramaObject().tags.get(i));
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a list of panoramas for the clicked tag as a full screen of its own
                    // rather than nested inside another fragment.
                    Bundle args = new Bundle();
                    args.putBoolean(PanoramaListFragment.INSIDE_FRAGMENT, false);
                    args.putSerializable(PanoramaListFragment.LIST_FRAGMENT_SUBTYPE, Constants.ListFragmentSubtype.BY_TAG);
                    args.putString(PanoramaListFragment.PANORAMA_TAG, getPanoramaObject().tags.get(tagIndex));
                    BaseFragment listFragment = new PanoramaListFragment();
                    listFragment.setArguments(args);

                    mActivity.switchToFragment(listFragment, null);
                }
            });
            mTagsContainer.addView(tagView);
        }

        // The button's text doubles as its state: after a failed thread request it shows the retry
        // string and a click repeats initComments, otherwise a click opens the full comments
        // screen for this handle and thread.
        vButtonViewCommentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vButtonViewComments.getText().equals(getResources().getString(R.string.retry_comments))){
                    initComments();
                } else {
                    Intent intent = new Intent(mActivity, CommentsActivity.class);
                    intent.putExtra("handle", getPanoramaObject().handle);
                    intent.putExtra("threadId", threadId);
                    startActivity(intent);
                }
            }
        });


        // Opens the list of panoramas by the same author, passing the author object as a
        // parcelable.
        mProfileContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean(PanoramaListFragment.INSIDE_FRAGMENT, false);
                args.putSerializable(PanoramaListFragment.LIST_FRAGMENT_SUBTYPE, Constants.ListFragmentSubtype.BY_AUTHOR);
                args.putParcelable(PanoramaListFragment.AUTHOR_DATA, getPanoramaObject().author);
                BaseFragment listFragment = new PanoramaListFragment();
                listFragment.setArguments(args);

                mActivity.switchToFragment(listFragment, null);
            }
        });

        // Opens the list of panoramas at the same location, passing the location object as a
        // parcelable.
        mLocationContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();
                args.putBoolean(PanoramaListFragment.INSIDE_FRAGMENT, false);
                args.putSerializable(PanoramaListFragment.LIST_FRAGMENT_SUBTYPE, Constants.ListFragmentSubtype.BY_LOCATION);
                args.putParcelable(PanoramaListFragment.LOCATION_DATA, getPanoramaObject().location);
                BaseFragment listFragment = new PanoramaListFragment();
                listFragment.setArguments(args);

                mActivity.switchToFragment(listFragment, null);
            }
        });
    }

    /**
     * Loads the latest comments after initComments has found a thread with posts and fills
     * vCommentsWrapper with one row per comment.
     */
    private void downloadComments() {
        commentsProgress.setVisibility(View.VISIBLE);
        App.getDisqusAPI().listPosts(getPanoramaObject().handle, Constants.Forum.CITIES,5, null, new Callback<DisqusListPostsResponse>() {
            @Override
            public void success(final DisqusListPostsResponse response, Response retrofitResponse) {
                if(isAdded()) {
                    commentsProgress.setVisibility(View.GONE);
                    // Old rows are removed only when a non-empty list arrives, so an empty or
                    // non-200 reply leaves the previous rows in place and just hides the spinner.
                    if (retrofitResponse.getStatus() == 200 && response.response != null
                            && response.response.size() > 0) {
                        vCommentsWrapper.removeAllViews();
                        for(final DisqusListPostsResponse.Comment comment : response.response) {
                            LinearLayout commentLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_comment, null);
                            ((TextView) commentLayout.findViewById(R.id.text_comment_profile_name)).setText(comment.author.name);
                            ((TextView) commentLayout.findViewById(R.id.text_comment_content)).setText(comment.rawMessage);
                            ((TextView) commentLayout.findViewById(R.id.text_comment_time_passed)).setText(TimeUtils.getCommentTime(comment.createdAt));
                            // Kept final so the vote buttons of this row can update the same
                            // points label once the vote reply arrives.
                            final TextView vPoints = ((TextView) commentLayout.findViewById(R.id.text_comment_likes));
                            vPoints.setText(String.valueOf(comment.points));
                            ((ImageButton) commentLayout.findViewById(R.id.image_like_arrow_up)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    vote(Constants.Vote.UP, comment.id, vPoints);
                                }
                            });
                            ((ImageButton) commentLayout.findViewById(R.id.image_like_arrow_down)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    vote(Constants.Vote.DOWN, comment.id, vPoints);
                                }
                            });
                            // Row avatars are loaded asynchronously through Picasso with the same
                            // rounded transformation used for the author avatar.
                            Picasso.with(mActivity).load(comment.author.avatar.getSmallAvatar(false)).transform(new RoundedTransformation())
                                    .into((ImageView) commentLayout.findViewById(R.id.image_comment_profile));
                            vCommentsWrapper.addView(commentLayout);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    commentsProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends an up or down vote for one comment and lets CommentsAdapter.adjustPoints update the
     * given label from the reply; a failed request leaves the label as it was.
     */
    private void vote(Constants.Vote vote, Long id, final TextView pointView) {
        if (isAdded()) {
            App.getDisqusAPI().votePost(vote, id, new Callback<DisqusVoteResponse>() {
                @Override
                public void success(DisqusVoteResponse disqusVoteResponse, Response response) {
                    if (isAdded()) {
                        CommentsAdapter.adjustPoints(getActivity(), disqusVoteResponse, pointView);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Fetches the thread details first: a thread with posts shows its count and a view-all button
     * and then calls downloadComments, while a thread with none offers to add the first comment.
     */
    private void initComments() {
        // Hiding the button while loading stops a second request from the retry button until this
        // one finishes.
        vComments.setText(getResources().getString(R.string.loading_comments));
        vButtonViewCommentsLayout.setVisibility(View.GONE);

        App.getDisqusAPI().thread(getPanoramaObject().handle, Constants.Forum.CITIES, new Callback<DisqusThreadDetailResponse>() {
            @Override
            public void success(final DisqusThreadDetailResponse response, Response retrofitResponse) {
                if(isAdded()) {
                    if (retrofitResponse.getStatus() == 200 && response.response != null) {
                        if (response.response.posts > 0) {
                            vComments.setText(getResources().getString(R.string.comments_count, response.response.posts));
                            vButtonViewComments.setText(getResources().getString(R.string.view_all_test));
                            vButtonViewCommentsLayout.setVisibility(View.VISIBLE);
                            downloadComments();

                        } else {
                            vComments.setText(getResources().getString(R.string.comments_count, response.response.posts));
                            vButtonViewComments.setText(getResources().getString(R.string.add_first_comment));
                            vButtonViewCommentsLayout.setVisibility(View.VISIBLE);
                        }
                        // Stored for both outcomes so the comments screen opened later knows the
                        // thread, including a thread with no posts yet.
                        threadId = response.response.id;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The extra isDestroyed check keeps the error text from being set once the
                // activity is torn down.
                if(isAdded() && !mActivity.isDestroyed()) {
                    vComments.setText(getResources().getString(R.string.error_loading_comments));
                    vButtonViewComments.setText(getResources().getString(R.string.retry_comments));
                    vButtonViewCommentsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.empty_string);
    }

    @Override
    protected void initAB() {

    }

    @Override
    public String getGAName() {
        return null;
    }

    /**
     * Back closes layers one at a time: it first collapses an expanded sheet, then shows a hidden
     * UI, and both return false; inside a map it returns true; otherwise it blanks the shared
     * panorama before deferring to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if ( isBottomSheetExpanded() ) {
            collapseBottomSheet( false );
            return false;
        }

        if ( uiHidden ) {
            setUIVisibility( true );
            return false;
        }

        if ( insideMap ) {
            return true;
        }

        mActivity.setPanorama(new PLBlankPanorama());
        return super.onBackPressed();
    }

    /**
     * Reads the live panel state, unlike isMenuExpanded, which returns the flag the panel
     * callbacks keep.
     */
    public boolean isBottomSheetExpanded() {
        return mBottomLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    public boolean isMenuExpanded() {
        return menuExpanded;
    }

    public boolean isExpandedInsideMap() {
        return expandedInsideMap;
    }

    public void setExpandedInsideMap( boolean expandedInsideMap ) {
        this.expandedInsideMap = expandedInsideMap;
    }

    /**
     * Re-enables the layout that onPanelExpanded disabled, so the sheet can be dragged again. The
     * instant path skips the status bar and title changes, since onHiddenChanged runs initUI right
     * after it.
     */
    public void collapseBottomSheet( boolean instantly ) {
        mBottomLayout.setEnabled( true );

        if ( instantly ) {
            mBottomLayout.setPanelStateInstantly( SlidingUpPanelLayout.PanelState.COLLAPSED );
        } else {
            mBottomLayout.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );
            mActivity.animateStatusBarAlpha( true );
            mActivity.getSupportActionBar().setTitle( getTitle() );
        }
    }

    /**
     * On a forward show the sheet is reset to collapsed and the UI rebuilt, and the flag is
     * cleared so later shows only restore the title. Whenever a top fragment is shown or hidden,
     * the shared panorama view is attached again or blanked.
     */
    @Override
    public void onHiddenChanged( boolean hidden ) {
        super.onHiddenChanged( hidden );
        if (!hidden) {
            if ( isForwardShowTransaction ) {
                collapseBottomSheet( true );
                initUI();
                isForwardShowTransaction = false;
            } else if ( menuExpanded ) {
                setTitle( mPanelHeader.getText().toString() );
            }
            if (isTopFragment() && getPanoramaObject() != null) {
                attachPanoramaView( mContentView );
            }
        } else {
            if (isTopFragment()) {
                Log.d(TAG,"set blank panorama onHiddenChanged ViewFragment");
                mActivity.setPanorama(new PLBlankPanorama());
            }
        }
    }


    /**
     * Animates the header between two looks: isSliding targets a primary background with white
     * text, otherwise a white background with primary text. With toolbarTransform true only the
     * text colour animates and the background is left as it is.
     */
    public void animateBottomPanelColor(boolean isSliding, final boolean toolbarTransform) {
        int colorLayoutFrom;
        int colorLayoutTo;
        int colorTextFrom;
        int colorTextTo;

        // Text always starts from its current colour, so a transition cut short by a later call
        // continues from wherever the previous one stopped.
        colorTextFrom = mPanelHeader.getCurrentTextColor();
        if (isSliding) {
            colorLayoutTo = getResources().getColor(R.color.colorPrimary);
            colorTextTo = Color.WHITE;
            colorLayoutFrom = Color.WHITE;
        } else {
            colorLayoutFrom = getResources().getColor(R.color.colorPrimary);
            colorTextTo = getResources().getColor(R.color.colorPrimary);
            colorLayoutTo = Color.WHITE;
        }
        if (!toolbarTransform) {
            Drawable background = mPanelHeader.getBackground();
            // When the background is a plain colour its actual value is the start point,
            // overriding the default, so the background does not jump at the start.
            if (background instanceof ColorDrawable) {
                colorLayoutFrom = ((ColorDrawable) background).getColor();
            }
            ValueAnimator colorAnimationLayout = ValueAnimator.ofObject(new ArgbEvaluator(),
                    colorLayoutFrom, colorLayoutTo);
            colorAnimationLayout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mPanelHeader.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimationLayout.start();
        }

        ValueAnimator colorAnimationText = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorTextFrom, colorTextTo);
        colorAnimationText.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mPanelHeader.setTextColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimationText.start();

    }

    /**
     * Rebuilds the menu for the current menuExpanded value; it does nothing before
     * onCreateOptionsMenu has supplied a menu.
     */
    private void switchActionMenu() {
        if (mMenu != null) {
            mMenu.clear();
            inflateMenu();
        }
    }

    /**
     * Needs mMenu and mMenuInflater from onCreateOptionsMenu. Picks the detail or viewing menu
     * from menuExpanded, then sets the favorite icon from the stored favorites, or hides it for
     * logged-out users.
     */
    public void inflateMenu() {
        if (menuExpanded) {
            mMenuInflater.inflate(R.menu.menu_pano_details, mMenu);
        } else {
            mMenuInflater.inflate(R.menu.menu_pano_view, mMenu);
        }
        // Looked up and checked for null because the favorite action is handled only where the
        // inflated menu contains it.
        MenuItem favItem = mMenu.findItem(R.id.action_fav);
        if (favItem != null) {
            if (LoginUtils.isLoggedIn()) {
                initFavoriteIcon(AppPreferences.isFavorite(getPanoramaObject().panorama_id), favItem);
            } else {
                favItem.setVisible(false);
            }
        }
    }

    @Override public boolean onOptionsItemSelected( MenuItem item ) {
        switch (item.getItemId()) {
            // Opens the full comments screen; threadId may still be null if the thread request has
            // not succeeded.
            case R.id.action_comments: {
                Intent intent = new Intent(mActivity, CommentsActivity.class);
                intent.putExtra("handle", getPanoramaObject().handle);
                intent.putExtra("threadId", threadId);
                startActivity(intent);
                break;
            }

            case R.id.action_share:
                showShareDialog(getPanoramaObject(), getPreviewBitmap());
                break;

            case R.id.action_location:
                performGoToLocation();
                break;

            case R.id.action_fav:
                // The toggle reads AppPreferences, as inflateMenu does for the icon.
                favorite(!AppPreferences.isFavorite(getPanoramaObject().panorama_id), item);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Shows the share sheet as a child fragment so it belongs to this fragment's child fragment
     * manager, under a fixed tag.
     */
    private void showShareDialog(PanoramaObject panorama, Bitmap bitmap) {
        FragmentManager fm = getChildFragmentManager();
        Bundle args = new Bundle();
        args.putParcelable(ShareBottomSheet.PANORAMA_DATA, panorama);
        ShareBottomSheet shareBottomSheet = new ShareBottomSheet();
        shareBottomSheet.setArguments(args);
        shareBottomSheet.show(fm, SHARE_VIEW_BOTTOM_SHEET_TAG);
    }

    /**
     * Inside a map the parent map fragment is asked to go to this panorama after the expanded flag
     * is cleared; otherwise a new map fragment is shown and a MapGoToPanoramaEvent carrying this
     * panorama is posted as sticky.
     */
    private void performGoToLocation() {
        if ( insideMap ) {
            setExpandedInsideMap( false );
            ((PanoramaMapFragment) getParentFragment()).goToPanoramaFromChildPano();
        } else {
            PanoramaMapFragment mapFragment = new PanoramaMapFragment();
            mActivity.switchToFragment( mapFragment, null );
            App.getInstance().getEventBus().postSticky(new MapGoToPanoramaEvent(getPanoramaObject()));
        }
    }

    /**
     * Updates the icon first, before the request finishes; on success it stores the key, updates
     * the panorama object and posts a PanoramaChangedEvent, and on failure it sets the icon back
     * and shows a toast.
     */
    private void favorite(boolean add, final MenuItem item) {
        initFavoriteIcon(add, item);
        if (add) {
            App.getServiceAPI().favorite(getPanoramaObject().panorama_id, new Callback<FavoriteResponse>() {
                @Override
                public void success(FavoriteResponse favoriteResponse, Response response) {
                    if (isAdded()) {
                        AppPreferences.saveFavoriteKey(getPanoramaObject().panorama_id);
                        getPanoramaObject().isFavorite = true;
                        App.getInstance().getEventBus().post(new PanoramaChangedEvent(getPanoramaObject()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isAdded()) {
                        initFavoriteIcon(false, item);
                        Toast.makeText(mActivity, "Something gone wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            App.getServiceAPI().unfavorite(getPanoramaObject().panorama_id, new Callback<FavoriteResponse>() {
                @Override
                public void success(FavoriteResponse favoriteResponse, Response response) {
                    if (isAdded()) {
                        // After a successful unfavorite a snackbar offers undo, which simply
                        // favorites the panorama again through this same method.
                        Snackbar snackbar = Snackbar.with(mActivity).text(mActivity.getString(R.string.unfavorite_message))
                                                    .actionLabel(mActivity.getString(R.string.undo))
                                                    .actionListener(new ActionClickListener() {
                                                        @Override
                                                        public void onActionClicked(Snackbar snackbar) {
                                                            favorite(true, item);
                                                        }
                                                    });
                        SnackbarManager.show(snackbar, mActivity);
                        AppPreferences.removeFavoriteKey(getPanoramaObject().panorama_id);
                        getPanoramaObject().isFavorite = false;
                        App.getInstance().getEventBus().post(new PanoramaChangedEvent(getPanoramaObject()));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isAdded()) {
                        initFavoriteIcon(true, item);
                        Toast.makeText(mActivity, "Something gone wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Sets both icon and title so the action reflects the given state.
     */
    private void initFavoriteIcon(boolean isFavorite, MenuItem item){
        if (isFavorite) {
            item.setIcon(R.drawable.icon_favourite_active);
            item.setTitle(R.string.unfavorite);
        } else {
            item.setIcon(R.drawable.icon_favourite_inactive);
            item.setTitle(R.string.favorite);
        }
    }

    /**
     * Clears the options menu if one exists, for callers outside the fragment; it does nothing
     * before the menu has been created.
     */
    public void clearMenu() {
        if (mMenu != null) {
            mMenu.clear();
        }
    }

    public Constants.ToolbarType getToolbarType() {
        return Constants.ToolbarType.TRANSPARENT;
    }

    /**
     * Unparcels from the arguments on each call; callers such as the success callbacks in favorite
     * set fields like isFavorite on the object they receive.
     */
    public PanoramaObject getPanoramaObject() {
        return getArguments().getParcelable( PANORAMA_DATA );
    }

    public Bitmap getPreviewBitmap() {
        return getArguments().getParcelable( PREVIEW_BITMAP );
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * The tag combines the base tag with the panorama handle, plus the INSIDE_MAP key when nested,
     * so a map-nested copy and a top-level copy of one panorama get different tags; for handle
     * "abc" that appends "abcinsideMap" or "abc".
     */
    public String getFragmentTag( Context context ) {
        return insideMap ? super.getFragmentTag( context ) + getPanoramaObject().handle + INSIDE_MAP
                : super.getFragmentTag( context ) + getPanoramaObject().handle;
    }

    /**
     * Takes the activity's single panorama view, hides it behind the blurred preview while it
     * loads, routes its touches and moves it into this fragment's container.
     */
    public void attachPanoramaView( View view ) {
        mPanoView = mActivity.getPanoView();
        setPanoramaVisibility( false );

        // The blurred preview fills the gap until the panorama renders; without a bitmap the
        // placeholder keeps whatever image it had.
        if( getPreviewBitmap() != null ) {
            mPanoPlaceholder.setImageBitmap( Utils.fastblur( getPreviewBitmap(), 2 ) );
        }

        if (isActiveFragment() && getPanoramaObject() != null) {
            Log.d(TAG, "Load panorama from ViewFragment");
            mActivity.loadPanorama( getPanoramaObject() );
        }

        mPanoView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                // Taps go to the gesture detector first and reach the activity only when the
                // detector does not consume them.
                return mGestureDetector.onTouchEvent( event ) || mActivity.onTouchEvent( event );
            }
        } );

        // Android lets a view have only one parent, so the shared view is removed from its
        // previous container before being added here.
        if (mPanoView.getParent() != null) {
            ((ViewGroup) mPanoView.getParent()).removeView(mPanoView);
        }

        ViewGroup panoContainer = ButterKnife.findById( view, R.id.container_panorama_view );
        panoContainer.addView( mPanoView );
    }

    /**
     * uiHidden always mirrors the last call, which onSingleTapConfirmed and onBackPressed rely on.
     */
    private void setUIVisibility( boolean visible ) {
        // Showing collapses the sheet rather than expanding it, so a tap that brings back the UI
        // does not open the details.
        if ( visible ) {
            mBottomLayout.setPanelState( SlidingUpPanelLayout.PanelState.COLLAPSED );

        } else {
            mBottomLayout.setPanelState( SlidingUpPanelLayout.PanelState.HIDDEN );
        }
        mActivity.animateToolbar( visible );
        // Kept as the inverse of the argument so the next tap in onSingleTapConfirmed flips the UI
        // the other way.
        uiHidden = !visible;
    }

    /**
     * Crossfades between the placeholder and the panorama view. Hiding shows the placeholder at
     * 0.4 alpha with the panorama invisible at alpha 0; showing fades the placeholder out and the
     * panorama in.
     */
    public void setPanoramaVisibility( boolean visible ) {
        if( isAdded() ) {
            if ( visible ) {
                showProgress( false );

                mPanoPlaceholder.animate().alpha( 0 ).setListener( new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart( Animator animation ) {

                    }

                    @Override
                    public void onAnimationEnd( Animator animation ) {
                        // The placeholder leaves the layout only after its fade ends, so it stays
                        // visible for the full fade.
                        mPanoPlaceholder.setVisibility( View.GONE );
                    }

                    @Override
                    public void onAnimationCancel( Animator animation ) {

                    }

                    @Override
                    public void onAnimationRepeat( Animator animation ) {

                    }
                } );
                mPanoView.setVisibility( View.VISIBLE );
                mPanoView.animate().alpha( 1 );
            } else {
                mPanoPlaceholder.setVisibility( View.VISIBLE );
                mPanoPlaceholder.setAlpha( .4f );

                // Progress shows only for a top-level panorama or one expanded inside a map, so
                // small map previews stay free of a spinner.
                if ( !insideMap || expandedInsideMap ) {
                    showProgress( true );
                }

                mPanoView.setAlpha( 0 );
                mPanoView.setVisibility( View.INVISIBLE );
            }
        }
    }

    public void showProgress(boolean show) {
        if (show) {
            panoramaProgress.setVisibility( View.VISIBLE );
        } else {
            panoramaProgress.setVisibility( View.GONE );
        }
    }

    /**
     * Stores the bitmap in the arguments so later calls to getPreviewBitmap and attachPanoramaView
     * see it, and updates the placeholder at once only when the view is bound and the bitmap is
     * not null.
     */
    public void setPreviewImage( Bitmap bitmap ) {
        getArguments().putParcelable( PREVIEW_BITMAP, bitmap );
        if ( mPanoPlaceholder != null && bitmap != null ) {
            mPanoPlaceholder.setImageBitmap( Utils.fastblur( getPreviewBitmap(), 2 ) );
        }
    }

    /**
     * Active means this fragment is on top, or it is expanded inside a map fragment that is on
     * top; only an active fragment loads the panorama, sets titles and builds its menu.
     */
    private boolean isActiveFragment() {
        return isTopFragment() || (expandedInsideMap && ( (BaseFragment) getParentFragment() ).isTopFragment());
    }
}
