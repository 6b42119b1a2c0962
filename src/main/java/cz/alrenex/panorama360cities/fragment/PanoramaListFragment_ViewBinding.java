/*
 * Connects PanoramaListFragment to its inflated layout: the constructor looks up eight views by id
 * inside source and stores each in a field of the fragment, and unbind clears those same eight
 * fields before dropping its own reference to the fragment. The pair works once per binding
 * object, because a second unbind finds target already null and throws.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.view.EndlessListView;

public class PanoramaListFragment_ViewBinding implements Unbinder {
  private PanoramaListFragment target;

  @UiThread
  public PanoramaListFragment_ViewBinding(PanoramaListFragment target, View source) {
    this.target = target;

    // A typed lookup fails with an exception that names the quoted field when the id is absent
    // from source or the view is not of the requested class, so a layout change shows up at bind
    // time rather than later as a null field.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", EndlessListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.stub_listview, "field 'mEmptyView'", LinearLayout.class);
    target.mEmptyFavoriteListView = Utils.findRequiredViewAsType(source, R.id.stub_listview_favorite, "field 'mEmptyFavoriteListView'", LinearLayout.class);
    target.mNoConnectionView = Utils.findRequiredViewAsType(source, R.id.noconnection, "field 'mNoConnectionView'", LinearLayout.class);
    target.mNoLocationView = Utils.findRequiredViewAsType(source, R.id.noposition, "field 'mNoLocationView'", LinearLayout.class);
    target.mButtonTryAgainPosition = Utils.findRequiredViewAsType(source, R.id.button_try_again_position, "field 'mButtonTryAgainPosition'", Button.class);
    // content and progress are fetched untyped, so any View class is accepted under these two ids.
    target.content = Utils.findRequiredView(source, R.id.container_list_content, "field 'content'");
    target.progress = Utils.findRequiredView(source, R.id.progress_bar_list, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PanoramaListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mEmptyView = null;
    target.mEmptyFavoriteListView = null;
    target.mNoConnectionView = null;
    target.mNoLocationView = null;
    target.mButtonTryAgainPosition = null;
    target.content = null;
    target.progress = null;

    this.target = null;
  }
}
