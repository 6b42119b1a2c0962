/*
 * Shows a CommentsFragment for one thread below a white-titled toolbar with an up button. The
 * author handle and thread id come from the "handle" and "threadId" intent extras. When status bar
 * transparency is on, initNavAB moves the toolbar down by the status bar height, and onCreate pads
 * the fragment container by that height plus the 56dp toolbar. Both convert dp to pixels with the
 * display density.
 */
package cz.alrenex.panorama360cities.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.activity.base.BaseFragmentActivity;
import cz.alrenex.panorama360cities.fragment.CommentsFragment;
import cz.alrenex.panorama360cities.utils.Utils;

public class CommentsActivity extends BaseFragmentActivity {

    @BindView(R.id.toolbar_main)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Binding must happen before mToolbar is used below, or it would still be null.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        mToolbar.setVisibility(View.VISIBLE);
        // setSupportActionBar has just run, so getSupportActionBar returns this toolbar's action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initNavAB();

        // For a 24dp status bar and density 2, the padding is (24 + 56) * 2 = 160 px.
        final float scale = getResources().getDisplayMetrics().density;
        FrameLayout containerInCommentsActivity = ButterKnife.findById(this, R.id.container_main);
        int marginTop = 0;
        // The toolbar sits below the status bar (initNavAB), so the content does too.
        if (Utils.isTransparencyEnabled()) {
            marginTop += Utils.getStatusBarHeightDp(this);
        }
        // Leave room for the 56dp toolbar
        containerInCommentsActivity.setPadding(0, (int) ((marginTop + 56) * scale), 0, 0);

        // Show the comments fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A missing threadId extra becomes 0, and a missing handle extra becomes null.
        CommentsFragment commentsFragment = CommentsFragment.newInstance(getIntent().getStringExtra("handle"), getIntent().getLongExtra("threadId", 0));
        // Runs on every onCreate, recreation included, replacing any fragment already in the
        // container.
        ft.replace(R.id.container_main, commentsFragment);
        ft.commit();
    }

    /**
     * The top margin here must match the status bar part of the padding in onCreate, or the
     * toolbar and the content would overlap or leave a gap.
     */
    private void initNavAB() {
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        final float scale = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams toolbarLayoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();

        int marginTop = 0;
        if (Utils.isTransparencyEnabled()) {
            marginTop += Utils.getStatusBarHeightDp(this);
        }
        toolbarLayoutParams.setMargins(0, (int) (marginTop * scale), 0, 0);
        mToolbar.setLayoutParams(toolbarLayoutParams);
    }
}
