// Stand-in for the Google Maps API's CameraUpdate (Google Play services, which provides the maps,
// is a host program on the phone that cannot run here): a camera move to apply to a map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A move of the camera, made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this move from the current one (tilt and bearing are kept). */
    CameraPosition apply(CameraPosition current) {
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
