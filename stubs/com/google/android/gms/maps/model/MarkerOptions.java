// Stand-in for the Google Maps API's MarkerOptions (Google Play services, which provides the
// maps, is a host program on the phone that cannot run here): what a new marker looks like.
package com.google.android.gms.maps.model;

/**
 * Position and icon of a marker to add with GoogleMap.addMarker.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The icon, or null for the map's default one. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
