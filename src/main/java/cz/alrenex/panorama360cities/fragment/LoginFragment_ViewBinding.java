/*
 * Connects LoginFragment's annotated fields to its layout views by resource id and clears them in
 * unbind, which throws IllegalStateException on a second call. content and progress are looked up
 * as plain View, while the others are checked against their widget types.
 */
package cz.alrenex.panorama360cities.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.alrenex.panorama360cities.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.editMail = Utils.findRequiredViewAsType(source, R.id.edittext_login_email, "field 'editMail'", EditText.class);
    target.editPass = Utils.findRequiredViewAsType(source, R.id.edittext_login_password, "field 'editPass'", EditText.class);
    target.btnSignin = Utils.findRequiredViewAsType(source, R.id.button_login_signin, "field 'btnSignin'", Button.class);
    target.btnSignup = Utils.findRequiredViewAsType(source, R.id.button_login_signup, "field 'btnSignup'", Button.class);
    // content and progress are declared as View, so for them only the presence of the id is
    // required, with no type check.
    target.content = Utils.findRequiredView(source, R.id.container_login_content, "field 'content'");
    target.progress = Utils.findRequiredView(source, R.id.progress_bar_login, "field 'progress'");
    target.forgotPasswordText = Utils.findRequiredViewAsType(source, R.id.text_forgot_password, "field 'forgotPasswordText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled, releasing the fragment's hold on its
    // views.
    target.editMail = null;
    target.editPass = null;
    target.btnSignin = null;
    target.btnSignup = null;
    target.content = null;
    target.progress = null;
    target.forgotPasswordText = null;
  }
}
