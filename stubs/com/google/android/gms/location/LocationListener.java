// Stand-in for Google Play services' fused-location listener (Play services is a host program
// on the phone that cannot run here).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Hears new locations requested through {@link FusedLocationProviderApi}.
 */
public interface LocationListener {
    /** A new location arrived from one of the device's providers. */
    void onLocationChanged(Location location);
}
