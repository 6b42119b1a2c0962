/*
 * Connects MainActivity's view fields to the views under a source view, then clears them again.
 * The constructor fills every field by id, cast to the field's type, and keeps the activity as
 * target. A later unbind nulls those same fields, and it may run only once for each binding.
 */
package cz.alrenex.panorama360cities.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.view.CustomAutoCompleteTextView;

/**
 * Binds the drawer, toolbar and map search views of activity_main; each lookup is required, so a
 * missing id or wrong view type throws during binding.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; that is how a second unbind is detected.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // An activity's views are looked up from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The quoted field name goes into the exception message when this lookup fails.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawer'", LinearLayout.class);
    target.mToolbarContainer = Utils.findRequiredViewAsType(source, R.id.container_toolbar, "field 'mToolbarContainer'", FrameLayout.class);
    target.mAutocompleteSearchView = Utils.findRequiredViewAsType(source, R.id.autocomplete_search_map, "field 'mAutocompleteSearchView'", CustomAutoCompleteTextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mToolbar'", Toolbar.class);
    target.mButtonSpeech = Utils.findRequiredViewAsType(source, R.id.action_speech, "field 'mButtonSpeech'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taking a local copy and clearing the field before the views makes any repeated call throw
    // instead.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is cleared here, so the activity keeps no view after
    // unbind.
    target.mDrawerLayout = null;
    target.mDrawer = null;
    target.mToolbarContainer = null;
    target.mAutocompleteSearchView = null;
    target.mToolbar = null;
    target.mButtonSpeech = null;
  }
}
