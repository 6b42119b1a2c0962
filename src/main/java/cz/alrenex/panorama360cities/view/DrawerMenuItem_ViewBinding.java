/*
 * Finds the drawer row's icon and text views by id and assigns them to the DrawerMenuItem's
 * fields, then sets those fields back to null on unbind.
 */
package cz.alrenex.panorama360cities.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;

public class DrawerMenuItem_ViewBinding implements Unbinder {
  private DrawerMenuItem target;

  @UiThread
  public DrawerMenuItem_ViewBinding(DrawerMenuItem target) {
    // The target itself is the view that gets searched, because the row inflates its layout into
    // itself.
    this(target, target);
  }

  @UiThread
  public DrawerMenuItem_ViewBinding(DrawerMenuItem target, View source) {
    this.target = target;

    target.mItemIcon = Utils.findRequiredViewAsType(source, R.id.item_drawer_icon, "field 'mItemIcon'", ImageView.class);
    target.mItemText = Utils.findRequiredViewAsType(source, R.id.item_drawer_text, "field 'mItemText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerMenuItem target = this.target;
    // The first unbind sets target to null, so any later unbind throws; the bindings can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemIcon = null;
    target.mItemText = null;
  }
}
