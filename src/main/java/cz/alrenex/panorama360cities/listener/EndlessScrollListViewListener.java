/*
 * One no-argument callback, loadNewData, for implementers to load more data.
 */
package cz.alrenex.panorama360cities.listener;

public interface EndlessScrollListViewListener {
    public void loadNewData();
}
