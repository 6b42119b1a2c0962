/*
 * Shows search results for the query stored in the fragment's arguments as three swipeable tabs,
 * for tags, authors and places. initUI attaches a pager adapter built on the child fragment
 * manager and hooks the tab strip to it. Each tab is a PanoramaListFragment that receives the
 * query, the SEARCH subtype and the matching search criterion through its arguments. The title and
 * the fragment tag both include the query, so results for different queries get distinct tags.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;

public class SearchResultsFragment extends BaseFragment {

	protected final static String TAG = SearchResultsFragment.class.getName();
	public static final String SEARCH_QUERY = "searchQuery";

    @BindView(R.id.layoutContent) LinearLayout mLayoutContent;
    @BindView(R.id.progress) ProgressBar mProgressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_panorama_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ButterKnife.bind(this, view);

		if (isTopFragment()) {
			getMainActivity().setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(), isPreviousStatusBarTransparent());
		}
		initUI();
	}

	private void initUI() {
		ViewPager vp = ButterKnife.findById(getView(), R.id.viewPager);
		PagerSlidingTabStrip tabs = ButterKnife.findById(getView(), R.id.indicator);

		// Clears any adapter left on the pager before a new one is attached.
		vp.setAdapter(null);
		FragmentAdapter fAdapter = new FragmentAdapter(getChildFragmentManager());
		vp.setAdapter(fAdapter);
		// The tab strip takes its page titles from the pager's adapter, so the adapter has to be
		// attached before this call.
		tabs.setViewPager(vp);

        mLayoutContent.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.GONE);
	}

	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only for a position whose fragment is not already held
		 * by the child manager. The position order must match getPageTitle: 0 tags, 1 authors, 2
		 * places.
		 */
		@Override
		public Fragment getItem(int position) {

			Constants.SearchBy searchBy = null;
			switch (position) {
				case 0:
					searchBy = Constants.SearchBy.TAGS;
					break;

				case 1:
					searchBy = Constants.SearchBy.AUTHOR;
					break;

				case 2:
					searchBy = Constants.SearchBy.PLACES;
					break;
			}

			Fragment f = new PanoramaListFragment();
			Bundle args = new Bundle();
			// INSIDE_FRAGMENT tells the list it is nested in this pager; the criterion is passed
			// in its string form next to the query.
			args.putBoolean(PanoramaListFragment.INSIDE_FRAGMENT, true);
			args.putSerializable(PanoramaListFragment.LIST_FRAGMENT_SUBTYPE, Constants.ListFragmentSubtype.SEARCH);
			args.putString(PanoramaListFragment.SEARCH_BY, searchBy.toString());
			args.putString(PanoramaListFragment.SEARCH_QUERY, getSearchQuery());
			f.setArguments(args);

			return f;
		}

		// 3 tabs: search by tags, authors and places
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = null;

			switch (position) {
				case 0:
					title = getString(R.string.tags);
					break;

				case 1:
					title = getString(R.string.authors);
					break;

				case 2:
					title = getString(R.string.places);
					break;

				default:
					title = super.getPageTitle(position);
			}

			return title;
		}
	}

	@Override
	protected String getTitle() {
		// Builds the search_results string, a space, and the query in double quotes; for a query
		// of Prague the title ends with "Prague" in quotes.
		return getResources().getString(R.string.search_results) + " \"" + getSearchQuery() + "\"";
	}

	@Override
	protected void initAB() {

	}

	private String getSearchQuery() {
		// Reads the query from the arguments under SEARCH_QUERY, so the caller must supply
		// arguments containing that key.
		return getArguments().getString(SEARCH_QUERY);
	}

	@Override
	public Constants.DrawerAccessLevel getDrawerAccessLevel() {
		return Constants.DrawerAccessLevel.ENABLED_SWIPE;
	}

	@Override
	public String getGAName() {
		return null;
	}

	@Override
	public String getFragmentTag(final Context context) {
		// Appending the query to the base tag lets searches for different queries sit side by side
		// without sharing a tag.
		return super.getFragmentTag(context) + getSearchQuery();
	}
}
