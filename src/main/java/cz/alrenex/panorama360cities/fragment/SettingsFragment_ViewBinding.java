/*
 * Fills SettingsFragment's gyro switch field from a view the caller passes in, and clears it on
 * unbind. Only one unbind is allowed for each binding.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;

/**
 * Binds the gyro switch; the lookup throws if the id is missing or is not a SwitchCompat.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * Needs an explicit source view; no constructor finds the views by itself.
   */
  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.mSwitchGyro = Utils.findRequiredViewAsType(source, R.id.switch_gyro, "field 'mSwitchGyro'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwitchGyro = null;
  }
}
