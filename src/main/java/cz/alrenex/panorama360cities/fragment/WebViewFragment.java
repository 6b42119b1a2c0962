/*
 * Shows one of three fixed web pages (terms of service, about, privacy policy), chosen by an enum
 * subtype stored in the fragment arguments; the same subtype also picks the title and the fragment
 * tag. onViewCreated binds the views, restyles the toolbar when this is the top fragment,
 * configures the WebView and calls loadDataWithConnectionCheck. That call either shows the
 * no-connection view or loads the page, and the WebViewClient then reveals the WebView and hides
 * the progress bar. Between onResume and onPause the fragment is on the app event bus, so a
 * ConnectivityChangeEvent repeats the check and reloads the page.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.event.ConnectivityChangeEvent;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.utils.Utils;

public class WebViewFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the subtype and from which getSubtype reads it
     * back.
     */
    public static final String WEB_VIEW_FRAGMENT_SUBTYPE = "webViewFragmentSubtype";

    @BindView(R.id.webview) WebView mWebView;
    @BindView(R.id.progress_bar_web) ProgressBar progress;
    @BindView(R.id.noconnection) LinearLayout mNoConnectionView;

    /**
     * The subtype should not be null, because loadData, getTitle and getFragmentTag all switch on
     * it and a switch on a null enum throws NullPointerException.
     */
    public static WebViewFragment newInstance(
            Constants.WebViewFragmentSubtype subtype) {
        WebViewFragment f = new WebViewFragment();

        Bundle args = new Bundle();
        args.putSerializable(WEB_VIEW_FRAGMENT_SUBTYPE, subtype);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // Only the top fragment restyles the toolbar here; a hidden fragment gets restyled in
        // BaseFragment.onHiddenChanged when it is shown.
        if (isTopFragment())
            getMainActivity()
                    .setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(), isPreviousStatusBarTransparent());

        // Overview mode together with a wide viewport scales the page to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Every finished page load makes the WebView visible and hides the progress bar.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                mWebView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        });

        loadDataWithConnectionCheck();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed means onEvent fires only when the fragment is in the
        // foreground.
        App.getInstance().getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().getEventBus().unregister(this);
    }

    /**
     * On success the no-connection view is hidden before loading; otherwise the URL is not loaded
     * at all.
     */
    private void loadDataWithConnectionCheck() {
        if (Utils.isNetworkAvailable(getMainActivity())) {
            setNoConnection(false);
            loadData();
        } else {
            setNoConnection(true);
        }
    }

    /**
     * True hides the web view and the progress bar and shows only the message; false only hides
     * the message and leaves the other two as they are until a page finishes.
     */
    private void setNoConnection(boolean isVisible) {
        if (isVisible) {
            mWebView.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            mNoConnectionView.setVisibility(View.VISIBLE);
        } else {
            mNoConnectionView.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // A subtype with no case here loads nothing.
        switch (getSubtype()) {
            case TERMS_OF_SERVICE:
                mWebView.loadUrl(getString(R.string.terms_of_service_url));
                break;
            case ABOUT_360CITIES:
                mWebView.loadUrl(getString(R.string.about_360cities_url));
                break;
            case PRIVACY_POLICY:
                mWebView.loadUrl(getString(R.string.privacy_policy_url));
                break;
        }
    }

    @Override
    protected void initAB() {

    }

    @Override
    protected String getTitle() {
        // Subtypes with no case fall back to an empty title.
        switch (getSubtype()) {
            case TERMS_OF_SERVICE:
                return getString(R.string.terms_of_service);
            case ABOUT_360CITIES:
                return getString(R.string.about_360cities);
            case PRIVACY_POLICY:
                return getString(R.string.privacy_policy);
        }
        return "";
    }

    @Override
    public String getFragmentTag(Context context) {
        // Appends the localized page title to the class-name tag, so each subtype gets a distinct
        // tag, e.g. the class name followed by the terms of service title, and findFragmentByTag
        // can tell them apart.
        switch (getSubtype()) {
            case TERMS_OF_SERVICE:
                return super.getFragmentTag(context) + context.getString(R.string.terms_of_service);
            case ABOUT_360CITIES:
                return super.getFragmentTag(context) + context.getString(R.string.about_360cities);
            case PRIVACY_POLICY:
                return super.getFragmentTag(context) + context.getString(R.string.privacy_policy);
        }
        return super.getFragmentTag(context);
    }

    /**
     * Returns null if newInstance was not used, since the constructor only puts an empty Bundle in
     * place.
     */
    private Constants.WebViewFragmentSubtype getSubtype() {
        return (Constants.WebViewFragmentSubtype) getArguments()
                .getSerializable(WEB_VIEW_FRAGMENT_SUBTYPE);
    }

    @Override
    public String getGAName() {
        return null;
    }

    /**
     * Invoked by the event bus on a connectivity change; it reloads the current subtype's page or
     * shows the no-connection view.
     */
    public void onEvent(ConnectivityChangeEvent event) {
        loadDataWithConnectionCheck();
    }
}
