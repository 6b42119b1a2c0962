/*
 * Shows the sign-in form and runs sign-in against the service API. Tapping sign-in first checks
 * that both fields are non-empty, then swaps the form for a progress view, stores the typed
 * credentials through LoginUtils and calls the login endpoint. Success stores the returned handle
 * and name, marks the user logged in, posts LoggedInEvent and goes back; failure clears the stored
 * credentials and restores the form. The sign-up button opens RegisterFragment, and the
 * forgot-password text opens a URL from resources with an ACTION_VIEW intent.
 */
package cz.alrenex.panorama360cities.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.event.LoggedInEvent;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.model.api.ErrorResponse;
import cz.alrenex.panorama360cities.model.api.LoginResponse;
import cz.alrenex.panorama360cities.utils.LoginUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends BaseFragment {
    public static String TAG = LoginFragment.class.getName();

    @BindView(R.id.edittext_login_email)
    EditText editMail;

    @BindView(R.id.edittext_login_password)
    EditText editPass;

    @BindView(R.id.button_login_signin)
    Button btnSignin;

    @BindView(R.id.button_login_signup)
    Button btnSignup;

    @BindView(R.id.container_login_content)
    View content;

    @BindView(R.id.progress_bar_login)
    View progress;

    @BindView(R.id.text_forgot_password)
    TextView forgotPasswordText;


    @Override
    protected void initAB() {
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * No toolbar is shown for this screen; onViewCreated passes this to the activity only when the
     * fragment is on top.
     */
    @Override
    public Constants.ToolbarType getToolbarType() {
        return Constants.ToolbarType.NO_TOOLBAR;
    }

    @Override
    public String getGAName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View mainView, Bundle savedInstanceState) {
        super.onViewCreated(mainView, savedInstanceState);
        ButterKnife.bind(this, mainView);
        // Toolbar, drawer access and status bar settings go to the activity only if this is the
        // top fragment.
        if (isTopFragment()) {
            getMainActivity().setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(),
                    isPreviousStatusBarTransparent());
        }
        // The form starts visible; the form and the progress view swap places only while a request
        // runs.
        progress.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With invalid input nothing else happens: checkInput has already set the field
                // errors.
                if (checkInput()) {
                    progress.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                    getMainActivity().setSupportProgressBarIndeterminateVisibility(true);
                    // login() takes only the callback; the credentials stored here are cleared
                    // again if the request fails.
                    LoginUtils.storeCredentials(editMail.getText().toString(), editPass.getText().toString());
                    App.getServiceAPI().login(new Callback<LoginResponse>() {
                        @Override
                        public void success(LoginResponse loginResponse, Response response) {
                            // Login state and LoggedInEvent are recorded before the isAdded check,
                            // so they take effect even after the screen is gone; only the UI
                            // updates are skipped then.
                            LoginUtils.storeHandle(loginResponse.handle);
                            LoginUtils.storeName(loginResponse.username);
                            LoginUtils.setLoggedIn(true);
                            App.getInstance().getEventBus().post(new LoggedInEvent());
                            // The screen may have been left while the request ran.
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getActivity(), "Logged in successfully", Toast.LENGTH_SHORT).show();
                            progress.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            getMainActivity().setSupportProgressBarIndeterminateVisibility(false);
                            // After a successful login the screen is left through the activity's
                            // back handling.
                            getMainActivity().onBackPressed();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Stored credentials are cleared before the isAdded check, so a failed
                            // attempt never leaves them behind, even after the screen is gone.
                            LoginUtils.clearCredentials();
                            if (!isAdded()) {
                                return;
                            }
                            progress.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            getMainActivity().setSupportProgressBarIndeterminateVisibility(false);
                            // The toast shows the message parsed from the error body as an
                            // ErrorResponse; there is none when the request never reached the
                            // server.
                            ErrorResponse errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
                            if (errorResponse != null && errorResponse.error != null) {
                                Toast.makeText(getActivity(), errorResponse.error.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterFragment registerFragment = new RegisterFragment();
                getMainActivity().switchToFragment(registerFragment, null);
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forgot_password_ref))));
            }
        });
    }

    /**
     * Checks both fields rather than stopping at the first, so an empty email and an empty
     * password each get their own error. It returns true only when both are non-empty; a value of
     * only spaces counts as non-empty.
     */
    private boolean checkInput() {
        boolean valid = true;
        if (TextUtils.isEmpty(editMail.getText().toString())) {
            editMail.setError(getString(R.string.empty_email));
            valid = false;
        }
        if (TextUtils.isEmpty(editPass.getText().toString())) {
            editPass.setError(getString(R.string.empty_password));
            valid = false;
        }
        return valid;
    }
}
