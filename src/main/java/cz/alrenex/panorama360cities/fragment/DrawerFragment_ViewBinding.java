/*
 * Connects DrawerFragment's annotated fields to the views of its inflated layout, and disconnects
 * them again; ButterKnife.bind in DrawerFragment.onViewCreated creates this object. The
 * constructor looks up each view in source by resource id, checks its type and assigns it straight
 * into the fragment's fields, which therefore can't be private. unbind nulls the same fields and
 * clears target, so it can run only once; a second call throws IllegalStateException.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.view.DrawerMenuItem;

public class DrawerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is set to null by unbind, and that null is what marks the
   * bindings as cleared.
   */
  private DrawerFragment target;

  @UiThread
  public DrawerFragment_ViewBinding(DrawerFragment target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another type fails here with a message
    // naming the field, so layout mismatches show up at bind time.
    target.itemPanorama = Utils.findRequiredViewAsType(source, R.id.item_panorama, "field 'itemPanorama'", DrawerMenuItem.class);
    target.itemMap = Utils.findRequiredViewAsType(source, R.id.item_map, "field 'itemMap'", DrawerMenuItem.class);
    target.itemSettings = Utils.findRequiredViewAsType(source, R.id.item_settings, "field 'itemSettings'", DrawerMenuItem.class);
    target.itemLogin = Utils.findRequiredViewAsType(source, R.id.item_login, "field 'itemLogin'", DrawerMenuItem.class);
    target.itemRemoveAds = Utils.findRequiredViewAsType(source, R.id.item_removeads, "field 'itemRemoveAds'", DrawerMenuItem.class);
    target.itemTermsOfService = Utils.findRequiredViewAsType(source, R.id.item_terms_of_service, "field 'itemTermsOfService'", DrawerMenuItem.class);
    target.itemAbout360Cities = Utils.findRequiredViewAsType(source, R.id.item_about_360cities, "field 'itemAbout360Cities'", DrawerMenuItem.class);
    target.itemPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.item_privacy_policy, "field 'itemPrivacyPolicy'", DrawerMenuItem.class);
    target.imageProfileBackground = Utils.findRequiredViewAsType(source, R.id.image_profile_background, "field 'imageProfileBackground'", ImageView.class);
    target.profileContainer = Utils.findRequiredViewAsType(source, R.id.container_profile_drawer, "field 'profileContainer'", LinearLayout.class);
    target.logoDrawer = Utils.findRequiredViewAsType(source, R.id.image_logo_drawer_not_logged_in, "field 'logoDrawer'", ImageView.class);
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile_drawer, "field 'imageProfile'", ImageView.class);
    target.nameProfile = Utils.findRequiredViewAsType(source, R.id.name_profile_drawer, "field 'nameProfile'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is reset here, dropping the fragment's references to
    // the old view tree.
    target.itemPanorama = null;
    target.itemMap = null;
    target.itemSettings = null;
    target.itemLogin = null;
    target.itemRemoveAds = null;
    target.itemTermsOfService = null;
    target.itemAbout360Cities = null;
    target.itemPrivacyPolicy = null;
    target.imageProfileBackground = null;
    target.profileContainer = null;
    target.logoDrawer = null;
    target.imageProfile = null;
    target.nameProfile = null;
  }
}
