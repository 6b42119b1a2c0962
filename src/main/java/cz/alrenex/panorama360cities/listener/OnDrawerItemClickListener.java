/*
 * One callback that receives the id of the clicked drawer view.
 */
package cz.alrenex.panorama360cities.listener;

public interface OnDrawerItemClickListener {
    public void onClick(int viewId);
}
