/*
 * Extends ListView so that it asks for more rows when the user scrolls to the end of the list. The
 * view registers itself as its own scroll listener. When the last visible position reaches the
 * item count, it shows the loading footer, sets isLoading and calls loadNewData on the
 * EndlessScrollListViewListener. The caller then passes the results to addNewData, which appends
 * them to the ArrayAdapter, removes the footer and clears isLoading, so the next scroll to the end
 * can start another load.
 */
package cz.alrenex.panorama360cities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.alrenex.panorama360cities.listener.EndlessScrollListViewListener;
import cz.alrenex.panorama360cities.model.PanoramaObject;
import cz.alrenex.panorama360cities.model.disqus.DisqusListPostsResponse;

import java.util.ArrayList;
import java.util.List;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

    private EndlessScrollListViewListener mListener;
    private ArrayAdapter mAdapter;
    private View mFooter;

    private boolean isLoading;


    public EndlessListView(Context context) {
        super(context);
        this.setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No load is requested while the adapter is missing or empty. Example: with the first
        // visible position at 10, 5 items visible and 15 in total, lastInScreen is 15, which
        // reaches the total and starts a load if none is running.
        if (this.getPanoAdapter() != null && this.getPanoAdapter().getCount() != 0) {
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if (lastInScreen >= totalItemCount && !isLoading) {
                addFooterView(mFooter);
                isLoading = true;
                mListener.loadNewData();
            }
        }
    }

    /**
     * This must be called before scrolling starts a load, because onScroll re-adds mFooter; the
     * footer is inflated without a parent.
     */
    public void setLoadingView(int resId) {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooter = inflater.inflate(resId, null);
        addFooterView(mFooter);
    }

    public void addNewData(ArrayList<PanoramaObject> panoramas) {
        removeFooterView();
        mAdapter.addAll(panoramas);
        mAdapter.notifyDataSetChanged();
        isLoading = false;
    }

    public void addNewData(List<DisqusListPostsResponse.Comment> comments, boolean b) {
        removeFooterView();
        mAdapter.addAll(comments);
        mAdapter.notifyDataSetChanged();
        isLoading = false;
    }

    public void setListener(EndlessScrollListViewListener listener) {
        this.mListener = listener;
    }

    public EndlessScrollListViewListener getListener() {
        return this.mListener;
    }

    public void setAdapter(ArrayAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
        // Removing the footer right after setting the adapter keeps it hidden until onScroll
        // starts a load.
        removeFooterView();
    }

    public ArrayAdapter getPanoAdapter() {
        return this.mAdapter;
    }

    public void removeFooterView() {
        this.removeFooterView(mFooter);
    }
}
