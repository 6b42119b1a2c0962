package cz.alrenex.panorama360cities.fragment.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Does the action bar, dialog and progress work of one fragment. Everything goes through the
 * fragment's activity, so calls made while the fragment is detached do nothing.
 */
public class FragmentDelegate {
    protected static final String TAG = FragmentDelegate.class.getName();

    private static final String CONNECTION_ERROR_TITLE = "No connection";
    private static final String CONNECTION_ERROR_CONTENT = "Check your internet connection and try again.";
    private static final String CONNECTION_ERROR_REPEAT = "Try again";

    private final IBaseFragment fragment;

    private MaterialDialog connectionErrorDialog;
    private MaterialDialog progressDialog;

    public FragmentDelegate(IBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    /**
     * Sets the title.
     *
     * @param title title string resource
     */
    public void setTitle(int title) {
        if (fragment.getActivity() != null) {
            setTitle(fragment.getActivity().getString(title));
        }
    }

    /**
     * Sets the action bar title. A null title means the fragment has none of its own, so the one
     * shown stays (child fragments resume after their parent and would clear its title).
     *
     * @param title title text
     */
    public void setTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null && title != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Sets the subtitle underneath the title; null removes it.
     *
     * @param subTitle subtitle text
     */
    public void setSubtitle(String subTitle) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    /**
     * Shows the dialog fragment on the activity's fragment manager under the tag. Nothing happens
     * while a dialog with the same tag is shown.
     *
     * @param dialog dialog to show
     * @param tag    tag of the dialog
     */
    public void showDialog(DialogFragment dialog, String tag) {
        FragmentManager fm = getActivityFragmentManager();
        if (fm != null && fm.findFragmentByTag(tag) == null) {
            dialog.show(fm, tag);
        }
    }

    /**
     * Dismisses the dialog fragment shown under the tag, if there is one.
     *
     * @param tag tag of the dialog
     */
    public void dismissDialog(String tag) {
        FragmentManager fm = getActivityFragmentManager();
        if (fm != null) {
            Fragment dialog = fm.findFragmentByTag(tag);
            if (dialog instanceof DialogFragment) {
                ((DialogFragment) dialog).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Shows or hides a progress dialog that blocks the screen.
     *
     * @param progressShown whether the progress is shown
     */
    public void setProgressShown(boolean progressShown) {
        if (progressShown) {
            FragmentActivity activity = fragment.getActivity();
            if (progressDialog == null && activity != null && !activity.isFinishing()) {
                progressDialog = new MaterialDialog.Builder(activity)
                        .progress(true, 0)
                        .cancelable(false)
                        .show();
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Whether the fragment's pull-to-refresh is refreshing, by the user's pull or by
     * showRefresh(true).
     */
    public boolean isRefreshRequested() {
        SwipeRefreshLayout refreshLayout = findRefreshLayout(getView());
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    /**
     * Shows or hides the refresh indicator of the fragment's pull-to-refresh, if it has one.
     */
    public void showRefresh(boolean show) {
        SwipeRefreshLayout refreshLayout = findRefreshLayout(getView());
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(show);
        }
    }

    /**
     * Leaves the fragment the way the back key does.
     */
    public void finish() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * The common action bar look: the title shown, no subtitle, the home button as up.
     */
    public void baseSettingsAB() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setSubtitle(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the connection error dialog once. Its buttons close it and call
     * IBaseFragment.onConnectionRepeat or onConnectionDialogCancel; it cannot be cancelled
     * otherwise.
     */
    public void showConnectionErrorDialog() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()
                || (connectionErrorDialog != null && connectionErrorDialog.isShowing())) {
            return;
        }

        connectionErrorDialog = new MaterialDialog.Builder(activity)
                .title(CONNECTION_ERROR_TITLE)
                .content(CONNECTION_ERROR_CONTENT)
                .positiveText(CONNECTION_ERROR_REPEAT)
                .negativeText(android.R.string.cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        fragment.onConnectionRepeat();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        fragment.onConnectionDialogCancel();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        connectionErrorDialog = null;
                    }
                })
                .show();
    }

    public void hideConnectionErrorDialog() {
        if (connectionErrorDialog != null) {
            connectionErrorDialog.dismiss();
            connectionErrorDialog = null;
        }
    }

    private ActionBar getActionBar() {
        if (fragment.getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
        }
        return null;
    }

    private FragmentManager getActivityFragmentManager() {
        FragmentActivity activity = fragment.getActivity();
        return activity != null ? activity.getSupportFragmentManager() : null;
    }

    private View getView() {
        return fragment instanceof Fragment ? ((Fragment) fragment).getView() : null;
    }

    /**
     * The first SwipeRefreshLayout in the view tree, depth first, or null.
     */
    private static SwipeRefreshLayout findRefreshLayout(View view) {
        if (view instanceof SwipeRefreshLayout) {
            return (SwipeRefreshLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeRefreshLayout found = findRefreshLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
