package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;

/**
 * Binds and releases RegisterFragment's three input fields, the sign-up button, and the content
 * and progress views.
 */
public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  @UiThread
  public RegisterFragment_ViewBinding(RegisterFragment target, View source) {
    this.target = target;

    // Throws at bind time if an id is missing or its view has another class; the quoted text names
    // the field.
    target.editMail = Utils.findRequiredViewAsType(source, R.id.edittext_register_email, "field 'editMail'", EditText.class);
    target.editName = Utils.findRequiredViewAsType(source, R.id.edittext_register_username, "field 'editName'", EditText.class);
    target.editPass = Utils.findRequiredViewAsType(source, R.id.edittext_register_password, "field 'editPass'", EditText.class);
    target.btnSignup = Utils.findRequiredViewAsType(source, R.id.button_register_signup, "field 'btnSignup'", Button.class);
    target.content = Utils.findRequiredView(source, R.id.container_register_content, "field 'content'");
    target.progress = Utils.findRequiredView(source, R.id.progress_bar_register, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // unbind may run once; a repeat throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editMail = null;
    target.editName = null;
    target.editPass = null;
    target.btnSignup = null;
    target.content = null;
    target.progress = null;

    this.target = null;
  }
}
