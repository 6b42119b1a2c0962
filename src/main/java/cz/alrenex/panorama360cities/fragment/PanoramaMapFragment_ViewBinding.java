/*
 * Wires PanoramaMapFragment to its layout by assigning eight view fields, among them the sliding
 * bottom layout, the floating button, the panorama container and the no-connection views, from
 * lookups inside source. unbind reverses this by nulling the same fields and then its own target.
 * A binding may be unbound only once, and the constructor must run on the UI thread after the
 * layout holding these ids has been inflated.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.view.SlidingUpPanelLayout;

public class PanoramaMapFragment_ViewBinding implements Unbinder {
  private PanoramaMapFragment target;

  @UiThread
  public PanoramaMapFragment_ViewBinding(PanoramaMapFragment target, View source) {
    this.target = target;

    // Most ids here carry a _map suffix; a lookup throws when the id is missing from source or the
    // view has another class, naming the quoted field.
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.sliding_bottom_layout_map, "field 'mBottomLayout'", SlidingUpPanelLayout.class);
    target.mBottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_map_view, "field 'mBottomPanel'", LinearLayout.class);
    target.mFab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", ImageButton.class);
    target.mPanoContainer = Utils.findRequiredViewAsType(source, R.id.pano_container_map, "field 'mPanoContainer'", FrameLayout.class);
    target.mPanoramaName = Utils.findRequiredViewAsType(source, R.id.text_panorama_name_map, "field 'mPanoramaName'", TextView.class);
    target.mAuthorName = Utils.findRequiredViewAsType(source, R.id.text_author_name_map, "field 'mAuthorName'", TextView.class);
    target.mNoConnectionView = Utils.findRequiredViewAsType(source, R.id.noconnection_map, "field 'mNoConnectionView'", LinearLayout.class);
    target.mButtonTryAgainConnection = Utils.findRequiredViewAsType(source, R.id.button_try_again_connection_map, "field 'mButtonTryAgainConnection'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PanoramaMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared in the same order they were bound. Dropping target afterwards means the
    // binding no longer references the fragment, and the null check above makes a repeated unbind
    // fail loudly instead of silently doing nothing.
    target.mBottomLayout = null;
    target.mBottomPanel = null;
    target.mFab = null;
    target.mPanoContainer = null;
    target.mPanoramaName = null;
    target.mAuthorName = null;
    target.mNoConnectionView = null;
    target.mButtonTryAgainConnection = null;

    this.target = null;
  }
}
