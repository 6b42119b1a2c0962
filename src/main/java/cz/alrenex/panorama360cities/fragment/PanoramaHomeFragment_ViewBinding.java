/*
 * Copies the two required views from the fragment's inflated layout into mLayoutContent and
 * mProgressbar at construction, failing if either is missing or has the wrong type. unbind nulls
 * both fields and may be called only once.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;

public class PanoramaHomeFragment_ViewBinding implements Unbinder {
  private PanoramaHomeFragment target;

  @UiThread
  public PanoramaHomeFragment_ViewBinding(PanoramaHomeFragment target, View source) {
    this.target = target;

    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.layoutContent, "field 'mLayoutContent'", LinearLayout.class);
    target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressbar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PanoramaHomeFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContent = null;
    target.mProgressbar = null;
  }
}
