package cz.alrenex.panorama360cities.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.activity.MainActivity;
import cz.alrenex.panorama360cities.utils.Utils;

/**
 * Common base for the app's fragments. Title, dialog, progress and action bar work is forwarded to
 * a FragmentDelegate. Hidden state and status bar transparency are kept across recreation.
 */
public abstract class BaseFragment extends Fragment implements IBaseFragment {
    public static String TAG = BaseFragment.class.getName();
    public static String STATE_IS_HIDDEN = "isHidden";
    public static String PREVIOUS_FRAGMENT_STATUSBAR_TRANSPARENT = "previousFragmentStatusbarTansparent";
    public static String STATUS_BAR_TRANSPARENT = "statusBarTransparent";

    private FragmentDelegate delegate = new FragmentDelegate(this);

    protected boolean isForwardShowTransaction;
    protected boolean statusBarTransparent;

    /**
     * Subclasses and isPreviousStatusBarTransparent rely on getArguments never being null. A later
     * setArguments replaces this empty bundle.
     */
    public BaseFragment() {
        // fragment always contains arguments
        if (getArguments() == null)
            setArguments(new Bundle());

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.onCreate(savedInstanceState);

        // A fragment that was hidden when its state was saved is hidden again after recreation,
        // through a new transaction on the activity's fragment manager.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(STATE_IS_HIDDEN))
                getMainActivity().getSupportFragmentManager().beginTransaction().hide(this)
                        .commit();
            // A missing value reads as opaque.
            statusBarTransparent = savedInstanceState.getBoolean(STATUS_BAR_TRANSPARENT, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only true is written, and on restore a missing key reads as false.
        if (isHidden())
            outState.putBoolean(STATE_IS_HIDDEN, true);

        outState.putBoolean(STATUS_BAR_TRANSPARENT, statusBarTransparent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden fragments skip this so a fragment underneath does not overwrite the visible
        // fragment's title.
        if (getActivity() != null && !isHidden()) {
            setTitle(getTitle());
        }
    }

    /**
     * Sets the title.
     *
     * @param title title string resource
     */
    protected void setTitle(int title) {
        delegate.setTitle(title);
    }

    /**
     * Sets the title.
     *
     * @param title title text
     */
    protected void setTitle(String title) {
        delegate.setTitle(title);
    }

    /**
     * Sets the subtitle underneath the title.
     *
     * @param subTitle subtitle text
     */
    protected void setSubtitle(String subTitle) {
        delegate.setSubtitle(subTitle);
    }

    /**
     * Shows the dialog fragment.
     *
     * @param dialog dialog to show
     * @param tag    tag of the dialog
     */
    protected void showDialog(DialogFragment dialog, String tag) {
        delegate.showDialog(dialog, tag);
    }

    /**
     * Returns reference to the main activity.
     *
     * @return the main activity
     */
    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Dismisses the dialog fragment.
     *
     * @param tag tag of the dialog
     */
    protected void dismissDialog(String tag) {
        delegate.dismissDialog(tag);
    }

    /**
     * Sets the progress to show within a fragment.
     *
     * @param progressShown whether the progress is shown
     */
    protected void setProgressShown(boolean progressShown) {
        delegate.setProgressShown(progressShown);
    }

    protected boolean isRefreshRequested() {
        return delegate.isRefreshRequested();
    }

    protected void finish() {
        delegate.finish();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        delegate.onPrepareOptionsMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    protected void showRefresh(boolean show) {
        delegate.showRefresh(show);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        delegate.onActivityCreated(savedInstanceState);
        // initAB runs after the delegate has handled activity creation, so subclasses configure
        // the action bar on top of the delegate's setup.
        initAB();
    }

    protected abstract void initAB();

    protected void baseSettingsAB() {
        delegate.baseSettingsAB();
    }

    /**
     * Sets error to an editField and returns the view which should request
     * focus: viewToGetFocus if given, otherwise the editField.
     *
     * @param editField       field to set the error on
     * @param errorResourceId error message string resource
     * @param viewToGetFocus  view to focus, may be null
     * @return view which requests focus.
     */
    protected View setError(EditText editField, int errorResourceId,
            View viewToGetFocus) {
        editField.setError(getString(errorResourceId));

        return (viewToGetFocus == null ? editField : viewToGetFocus);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the soft keyboard if a view inside this fragment holds focus.
        hideIme();
    }

    protected void hideIme() {
        if (getView() != null) {
            View focusedView = getView().findFocus();
            if (focusedView != null) {
                Utils.hideIme(focusedView);
            }
        }
    }

    @Override
    public void onConnectionRepeat() {

    }

    @Override
    public void onConnectionDialogCancel() {

    }

    public void hideConnectionErrorDialog() {
        delegate.hideConnectionErrorDialog();
    }

    public void showConnectionErrorDialog() {
        delegate.showConnectionErrorDialog();
    }

    /**
     * Expects at least one back stack entry whose name is the tag of a BaseFragment. The toolbar
     * is restyled for that fragment, with this fragment's transparency passed as the previous
     * state. Always returns true, so the activity goes back too.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager.BackStackEntry backEntry = getMainActivity().getSupportFragmentManager().getBackStackEntryAt(getMainActivity().getSupportFragmentManager().getBackStackEntryCount() - 1);
        String tag = backEntry.getName();
        BaseFragment previousFragment = (BaseFragment) getMainActivity().getSupportFragmentManager().findFragmentByTag(tag);
        getMainActivity().setToolbarAppearance(previousFragment.getToolbarType(), previousFragment.getDrawerAccessLevel(), previousFragment.isStatusBarTransparent(), isStatusBarTransparent());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onUpButtonClicked();
                break;
        }

        // The home item triggers onUpButtonClicked and is still passed on. The result comes from
        // super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpButtonClicked() {
        // override in your special fragments
    }

    @Override
    public void onStart() {
        super.onStart();

        delegate.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the toolbar and title are reapplied and this fragment
        // registers itself as the activity's top fragment.
        if (!hidden) {
            getMainActivity().setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(), isPreviousStatusBarTransparent());
            getMainActivity().setTitle(getTitle());
            setTop();
        }
    }

    protected abstract String getTitle();

    public Constants.ToolbarType getToolbarType() {
        return Constants.ToolbarType.COMMON;
    }

    public boolean isStatusBarTransparent() {
        return statusBarTransparent;
    }

    /**
     * Stored in the arguments rather than instance state, so it can be set by whoever shows the
     * fragment and is restored along with the arguments.
     */
    public boolean isPreviousStatusBarTransparent() {
        return getArguments().getBoolean(PREVIOUS_FRAGMENT_STATUSBAR_TRANSPARENT, false);
    }

    public void setPreviousStatusBarTransparent(boolean isTransparent) {
        getArguments().putBoolean(PREVIOUS_FRAGMENT_STATUSBAR_TRANSPARENT, isTransparent);
    }

    public void setTop() {
        getMainActivity().setTopFragment(this);
        setTitle(getTitle());
    }

    public boolean isTopFragment() {
        // false while the fragment is not attached to the activity.
        return getMainActivity() != null && getMainActivity().getTopFragment() == this;
    }

    /**
     * Returns tag for displaying fragment
     *
     * @return tag for displaying fragment
     */
    public String getFragmentTag(Context context) {
        // The class name is the default tag. Subclasses that show several variants append to it to
        // keep their tags apart.
        return getClass().getName();
    }

    public Constants.DrawerAccessLevel getDrawerAccessLevel() {
        return Constants.DrawerAccessLevel.DISABLED;
    }

    public void setForwardShowTransaction(boolean forwardShowTransaction) {
        isForwardShowTransaction = forwardShowTransaction;
    }
}
