/*
 * Looks up the ten child views of a panorama list row by id and stores each in the matching field
 * of a PanoramaListAdapter.ViewHolder, then clears those fields again on unbind.
 * Utils.findRequiredViewAsType fails with an exception whose message names the field when a view
 * is missing or has the wrong type, so the row layout must contain every id used here. The binding
 * holds its target until unbind, and unbind may run only once.
 */
package cz.alrenex.panorama360cities.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;

public class PanoramaListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the holder's fields; set to null by unbind, which marks the bindings
   * as already cleared.
   */
  private PanoramaListAdapter.ViewHolder target;

  @UiThread
  public PanoramaListAdapter$ViewHolder_ViewBinding(PanoramaListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imagePanorama = Utils.findRequiredViewAsType(source, R.id.image_panorama, "field 'imagePanorama'", ImageView.class);
    target.touchFeedback = Utils.findRequiredViewAsType(source, R.id.touch_feedback_layout, "field 'touchFeedback'", FrameLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.text_panorama_name, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.text_author_name, "field 'author'", TextView.class);
    target.textAdditional = Utils.findRequiredViewAsType(source, R.id.text_additional, "field 'textAdditional'", TextView.class);
    target.imageAdditional = Utils.findRequiredViewAsType(source, R.id.icon_additional, "field 'imageAdditional'", ImageView.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.container_panorama_image, "field 'imageContainer'", FrameLayout.class);
    target.imageAuthor = Utils.findRequiredViewAsType(source, R.id.image_author, "field 'imageAuthor'", ImageView.class);
    target.iconFavorite = Utils.findRequiredViewAsType(source, R.id.icon_favorite, "field 'iconFavorite'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress_bar_image, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PanoramaListAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are nulled, so any later unbind call hits the check above.
    this.target = null;

    target.imagePanorama = null;
    target.touchFeedback = null;
    target.title = null;
    target.author = null;
    target.textAdditional = null;
    target.imageAdditional = null;
    target.imageContainer = null;
    target.imageAuthor = null;
    target.iconFavorite = null;
    target.progress = null;
  }
}
