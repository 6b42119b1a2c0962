// Stand-in for the Google Maps API's OnMapReadyCallback (Google Play services, which provides the
// maps, is a host program on the phone that cannot run here).
package com.google.android.gms.maps;

/**
 * Hears when a SupportMapFragment's map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
