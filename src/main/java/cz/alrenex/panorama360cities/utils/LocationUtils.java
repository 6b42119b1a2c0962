/*
 * Wraps Google Play services location calls. It reads the fused provider's last fix, measures
 * whole metres from that fix to a given point, and tests whether a LocationObject lies inside a
 * LatLngBounds area.
 */
package cz.alrenex.panorama360cities.utils;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import cz.alrenex.panorama360cities.model.LocationObject;

public class LocationUtils {

    /**
     * The fused provider returns null when it has no cached fix yet, so callers must check the
     * result.
     */
    public static Location getLastKnownGps(GoogleApiClient googleApiClient) {
        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    /**
     * Metres from the last known location, or -1 while none is known yet.
     */
    public static int computeDistanceToLocation(GoogleApiClient googleApiClient, float lat, float lng) {
        Location myLocation = getLastKnownGps(googleApiClient);
        if (myLocation == null) {
            return -1;
        }

        // The provider string only labels this Location; distanceTo uses just its latitude and
        // longitude.
        Location toLocation = new Location("Panorama Location");
        toLocation.setLatitude(lat);
        toLocation.setLongitude(lng);

        // distanceTo returns metres as a float, and the cast truncates it, so 1234.9 becomes 1234.
        return (int) myLocation.distanceTo(toLocation);
    }

    public static boolean isPointInsideArea(LocationObject point, LatLngBounds area) {
        return area.contains(new LatLng(point.lat, point.lng));
    }
}
