// Stand-in for the Google Maps API's GoogleMapOptions (Google Play services, which provides the
// maps, is a host program on the phone that cannot run here): the map's starting camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Options of a new map; only the starting camera is used.
 */
public final class GoogleMapOptions {
    private CameraPosition camera;

    /** The camera the map starts with. */
    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    /** The starting camera, or null for the default one. */
    public CameraPosition getCamera() {
        return camera;
    }
}
