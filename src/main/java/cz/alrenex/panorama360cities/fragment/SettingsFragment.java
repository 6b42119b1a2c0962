/*
 * Offers a single switch that turns gyroscope control on or off, backed by AppPreferences. The
 * switch state is read from the stored preference when the view is created, and every later toggle
 * is written back at once. The fragment also sets its toolbar through the activity when it is on
 * top, titles itself with the settings string and allows full drawer access.
 */
package cz.alrenex.panorama360cities.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.alrenex.panorama360cities.AppPreferences;
import cz.alrenex.panorama360cities.Constants;
import cz.alrenex.panorama360cities.R;
import cz.alrenex.panorama360cities.fragment.base.BaseFragment;

public class SettingsFragment extends BaseFragment {

	protected final static String TAG = SettingsFragment.class.getName();

	@BindView(R.id.switch_gyro)SwitchCompat mSwitchGyro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ButterKnife.bind(this, view);

		if(isTopFragment()){
			getMainActivity().setToolbarAppearance(getToolbarType(), getDrawerAccessLevel(), isStatusBarTransparent(), isPreviousStatusBarTransparent());
		}

		// The stored state is applied before the listener is attached, so showing the saved value
		// does not write it back again.
		mSwitchGyro.setChecked(AppPreferences.isGyroOn());

		mSwitchGyro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved immediately; the screen has no separate save step.
				AppPreferences.saveGyroOn(isChecked);
			}
		});

	}

	@Override
	protected String getTitle() {
		return getString(R.string.settings);
	}

	@Override
	public String getGAName() {
		return null;
	}

	@Override
	protected void initAB() {

	}

	@Override
	public Constants.DrawerAccessLevel getDrawerAccessLevel() {
		return Constants.DrawerAccessLevel.ENABLED_ALL;
	}
}
