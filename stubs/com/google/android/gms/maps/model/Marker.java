// Stand-in for the Google Maps API's Marker (Google Play services, which provides the maps, is a
// host program on the phone that cannot run here): a marker shown as an ImageView on the map.
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A point on the map drawn with its icon; the map places its view by projection and turns taps
 * on it into marker clicks. Made by GoogleMap.addMarker.
 */
public final class Marker {
    private final ImageView view;
    private final LatLng position;

    /** Wraps the view that shows the marker; used by GoogleMap.addMarker. */
    public Marker(ImageView view, LatLng position) {
        this.view = view;
        this.position = position;
        view.setTag(this);
    }

    public LatLng getPosition() {
        return position;
    }

    /** Shows the marker with another icon. */
    public void setIcon(BitmapDescriptor icon) {
        view.setImageBitmap(icon.getBitmap());
    }

    /** Takes the marker off the map. */
    public void remove() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The view that shows this marker on the map. */
    public ImageView getView() {
        return view;
    }
}
