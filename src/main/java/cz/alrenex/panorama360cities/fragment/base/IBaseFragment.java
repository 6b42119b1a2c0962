/*
 * Callbacks for the connection-error dialog, up and back navigation and a name getter, plus
 * accessors that Fragment already supplies, so BaseFragment satisfies those by inheritance.
 */
package cz.alrenex.panorama360cities.fragment.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public interface IBaseFragment {
    void onConnectionRepeat();

    void onUpButtonClicked();

    void onConnectionDialogCancel();

    FragmentActivity getActivity();

    Bundle getArguments();

    FragmentManager getFragmentManager();

    boolean onBackPressed();

    String getGAName();

}
