/*
 * Presents a sign-up form with email, username and password fields and sends it to the
 * registration service. A click first validates that no field is empty, then swaps the form for a
 * progress view and calls the service asynchronously. On success it shows a confirmation and
 * leaves the screen through the activity's back handling. On failure it restores the form and
 * shows the server's error message if the response carried one. Both callbacks first check
 * isAdded, so a reply that arrives after the fragment was removed changes nothing.
 */
package cz.alrenex.panorama360cities.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.alrenex.panorama360cities.App;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;
import cz.alrenex.panorama360cities.model.api.ErrorResponse;
import cz.alrenex.panorama360cities.model.api.RegisterResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterFragment extends BaseFragment {

	public static String TAG = RegisterFragment.class.getName();

	@BindView(R.id.edittext_register_email) EditText editMail;
	@BindView(R.id.edittext_register_username) EditText editName;
	@BindView(R.id.edittext_register_password) EditText editPass;
	@BindView(R.id.button_register_signup) Button btnSignup;

	@BindView(R.id.container_register_content) View content;
	@BindView(R.id.progress_bar_register) View progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

		if (isTopFragment()) {
			getMainActivity().setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(), isPreviousStatusBarTransparent());
		}

		// Each time the view is created the form starts visible and the progress hidden, because
		// the click handler hides the form while a request runs.
		progress.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);

		btnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					progress.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
					getMainActivity().setSupportProgressBarIndeterminateVisibility(true);

					// Text is sent exactly as typed, with no trimming, so leading or trailing
					// spaces reach the service.
					App.getServiceAPI().register(editMail.getText().toString(), editName.getText().toString(), editPass.getText().toString(), new Callback<RegisterResponse>() {
						@Override
						public void success(RegisterResponse registerResponse, Response response) {
							// The screen may have been left while the request ran.
							if (!isAdded()) {
								return;
							}
							Toast.makeText(getActivity(), "Registered successfully", Toast.LENGTH_SHORT).show();
							getMainActivity().setSupportProgressBarIndeterminateVisibility(false);
							// The progress and content views are not swapped back here because the
							// screen is being left.
							getMainActivity().onBackPressed();
						}

						@Override
						public void failure(RetrofitError error) {
							// Same guard as in success: a reply after the fragment is gone must
							// not touch its views or activity.
							if (!isAdded()) {
								return;
							}
							progress.setVisibility(View.GONE);
							content.setVisibility(View.VISIBLE);
							getMainActivity().setSupportProgressBarIndeterminateVisibility(false);
							// The error body is parsed into ErrorResponse, and a toast appears
							// only when both it and its error part are present; otherwise the
							// restored form is the only sign of failure.
							ErrorResponse errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
							// no body when the request never reached the server
							if (errorResponse != null && errorResponse.error != null) {
								Toast.makeText(getActivity(), errorResponse.error.message, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Checks all three fields instead of stopping at the first, so every empty field gets its own
	 * error mark. Example: with email and password left empty, both show errors and false is
	 * returned. TextUtils.isEmpty treats a string of spaces as non-empty, so such input passes.
	 */
	private boolean checkInput() {
		boolean valid = true;
		if (TextUtils.isEmpty(editMail.getText().toString())) {
			editMail.setError(getString(R.string.empty_email));
			valid = false;
		}
		if (TextUtils.isEmpty(editName.getText().toString())) {
			editName.setError(getString(R.string.empty_username));
			valid = false;
		}
		if (TextUtils.isEmpty(editPass.getText().toString())) {
			editPass.setError(getString(R.string.empty_password));
			valid = false;
		}
		return valid;
	}

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	public Constants.ToolbarType getToolbarType() {
		// NO_TOOLBAR is what onViewCreated passes to setToolbarAppearance when this fragment is on
		// top.
		return Constants.ToolbarType.NO_TOOLBAR;
	}

	@Override
	protected void initAB() {
	}

	@Override
	public String getGAName() {
		return null;
	}
}
