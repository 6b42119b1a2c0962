// Stand-in for Google Play services' LocationServices (Play services is a host program on the
// phone that cannot run here): the fused location API answers from the device's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the location API.
 */
public final class LocationServices {
    /** The token to add to a GoogleApiClient. */
    public static final Api API = new Api("LocationServices.API");

    /** Last location and location updates. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
