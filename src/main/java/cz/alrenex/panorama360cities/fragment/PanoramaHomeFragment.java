/*
 * Shows a tabbed pager of panorama lists with a search box in the toolbar. onViewCreated binds the
 * views and styles the toolbar when this fragment is on top, then initUI attaches a
 * FragmentAdapter; each page it builds is a nested PanoramaListFragment whose subtype comes from
 * its position. The page count depends on login state, and notifyHomeAdapter makes the pager and
 * tab strip count again. The search view's focus listener keeps searchExpanded and the drawer
 * toggle in step, and onBackPressed reads that flag to close the search before anything else. When
 * this fragment is shown again, every page already created gets updateDataOnShow, so loads it
 * deferred can run.
 */
package cz.alrenex.panorama360cities.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.utils.LoginUtils;
import cz.alrenex.panorama360cities.utils.Utils;

public class PanoramaHomeFragment extends BaseFragment {

    protected static final String TAG = PanoramaHomeFragment.class.getName();

    private static final String SEARCH_EXPANDED = "searchExpanded";
    /**
     * Null until initUI runs, which is why notifyHomeAdapter checks it.
     */
    private FragmentAdapter mAdapter;
    private SearchView mSearchView;
    /**
     * True while the search field has focus and false once it loses it; onBackPressed uses it to
     * decide whether back only closes the search.
     */
    private boolean searchExpanded;

    @BindView(R.id.layoutContent)
    LinearLayout mLayoutContent;

    @BindView(R.id.progress)
    ProgressBar mProgressbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panorama_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come before initUI, which shows mLayoutContent and hides mProgressbar.
        ButterKnife.bind(this, view);
        // Only the top fragment styles the toolbar, so a fragment created behind another one does
        // not override the visible toolbar.
        if (isTopFragment()) {
            getMainActivity().setToolbarAppearance(getToolbarType(),
                    getDrawerAccessLevel(), isStatusBarTransparent(), isPreviousStatusBarTransparent());
        }
        initUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is built when the fragment is attached or on top; otherwise the menu passed in
        // is left untouched.
        if(isAdded() || isTopFragment()) {
            Log.d(TAG, "OnCreateOptionsMenu Home fragment");
            inflater.inflate(R.menu.menu_home, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // The search view is the action view of the action_search item, kept in mSearchView
            // for the focus listener, onBackPressed and getSearchView.
            mSearchView = (SearchView) searchItem.getActionView();
            ((ImageView) mSearchView.findViewById(R.id.search_button)).setImageResource(R.drawable.icon_search);
            ((TextView) mSearchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);
            ImageView magIcon = (ImageView) mSearchView.findViewById(R.id.search_mag_icon);
            // Zero-size layout params together with GONE make the magnifier icon inside the
            // expanded field take no space.
            magIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            magIcon.setVisibility(View.GONE);
            mSearchView.setQueryHint(getString(R.string.search_hint));
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // An empty submit returns false and leaves the SearchView to its default
                    // handling. A non-empty query opens SearchResultsFragment with the query under
                    // SearchResultsFragment.SEARCH_QUERY.
                    boolean handled = false;
                    if (!query.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString(SearchResultsFragment.SEARCH_QUERY, query);
                        SearchResultsFragment fragment = new SearchResultsFragment();
                        fragment.setArguments(bundle);
                        getMainActivity().switchToFragment(fragment, null);
                        handled = true;
                    }
                    return handled;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing triggers nothing; a search starts only on submit.
                    return false;
                }
            });

            mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus collapses the field, clears the text without submitting it and
                    // turns the drawer toggle back on; gaining focus turns the drawer off while
                    // the user types.
                    if (!hasFocus) {
                        mSearchView.onActionViewCollapsed();
                        mSearchView.setQuery("", false);
                        getMainActivity().setToggleAppearance(Constants.DrawerAccessLevel.ENABLED_ALL);
                        searchExpanded = false;
                    } else {
                        getMainActivity().setToggleAppearance(Constants.DrawerAccessLevel.DISABLED);
                        searchExpanded = true;
                    }
                }
            });
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.panoramas);
    }

    @Override
    protected void initAB() {
    }

    private void initUI() {
        // Both views are looked up through getView, so initUI works only after onCreateView has
        // returned a view.
        final ViewPager vp = ButterKnife.findById(getView(), R.id.viewPager);
        final PagerSlidingTabStrip tabs = ButterKnife.findById(getView(), R.id.indicator);
        // Any previous adapter is detached from the pager before the new one is attached.
        vp.setAdapter(null);
        // The child fragment manager owns the page fragments, so updateDataOnShow can find them
        // there by tag.
        mAdapter = new FragmentAdapter(getChildFragmentManager());
        vp.setAdapter(mAdapter);
        tabs.setViewPager(vp);
        // The content replaces the progress bar as soon as the pager has an adapter, before any
        // page has loaded data.
        mLayoutContent.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.GONE);
    }

    /**
     * Null-safe because it may run before initUI. Notifying makes the pager and the tab strip call
     * getCount again, so the Favorites tab appears or disappears after a login change.
     */
    public void notifyHomeAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            ((PagerSlidingTabStrip) ButterKnife.findById(getView(), R.id.indicator)).notifyDataSetChanged();
        }
    }

    @Override
    public String getGAName() {
        return null;
    }

    @Override
    public Constants.DrawerAccessLevel getDrawerAccessLevel() {
        return Constants.DrawerAccessLevel.ENABLED_ALL;
    }

    /**
     * With search expanded, clearing focus collapses it through the focus listener, and the
     * activity does nothing more. With an empty back stack the activity's default back runs.
     */
    @Override
    public boolean onBackPressed() {
        boolean defaultBack = false;
        if (searchExpanded) {
            mSearchView.clearFocus();
        } else if (getMainActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            defaultBack = true;
        } else {
            // With entries on the back stack, the base class handling decides the result.
            defaultBack = super.onBackPressed();
        }
        return defaultBack;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only showing matters; hiding needs no work.
            updateDataOnShow();
        }
    }

    private void updateDataOnShow() {
        // Pages are found by a tag built from the pager id and the position; a page the adapter
        // has not created yet gives null and is skipped.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            PanoramaListFragment fragment = (PanoramaListFragment) getChildFragmentManager().findFragmentByTag(Utils.makeFragmentName(R.id.viewPager, i));
            if (fragment != null) {
                fragment.updateDataOnShow();
            }
        }
    }

    /**
     * Null until onCreateOptionsMenu has run.
     */
    public SearchView getSearchView() {
        return mSearchView;
    }

    /**
     * Each page is a new PanoramaListFragment with INSIDE_FRAGMENT set and a subtype from its
     * position: 0 featured, 1 popular, 2 recent, 3 nearby, 4 favorites.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Constants.ListFragmentSubtype listFragmentSubtype = null;

            // Any other position leaves the subtype null.
            switch (position) {
                case 0:
                    listFragmentSubtype = Constants.ListFragmentSubtype.FEATURED;
                    break;
                case 1:
                    listFragmentSubtype = Constants.ListFragmentSubtype.POPULAR;
                    break;
                case 2:
                    listFragmentSubtype = Constants.ListFragmentSubtype.RECENT;
                    break;
                case 3:
                    listFragmentSubtype = Constants.ListFragmentSubtype.NEARBY;
                    break;
                case 4:
                    listFragmentSubtype = Constants.ListFragmentSubtype.FAVORITES;
                    break;
            }
            Fragment fragment = new PanoramaListFragment();
            Bundle bundle = new Bundle();
            // INSIDE_FRAGMENT makes the page leave the toolbar to this fragment, ignore back
            // presses, and defer loading based on whether this fragment is on top.
            bundle.putBoolean(PanoramaListFragment.INSIDE_FRAGMENT, true);
            bundle.putSerializable(PanoramaListFragment.LIST_FRAGMENT_SUBTYPE, listFragmentSubtype);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The Favorites page at position 4 exists only while logged in; logged out, positions
            // run 0 to 3.
            if (LoginUtils.isLoggedIn()) {
                return 5;
            } else {
                return 4;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.featured);
                case 1:
                    return getString(R.string.popular);
                case 2:
                    return getString(R.string.recent);
                case 3:
                    return getString(R.string.nearby);
                case 4:
                    return getString(R.string.favorite);
                default:
                    // Positions outside 0 to 4 get the base adapter's title.
                    return super.getPageTitle(position);
            }
        }
    }
}
