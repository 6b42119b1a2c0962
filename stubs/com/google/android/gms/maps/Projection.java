// Stand-in for the Google Maps API's Projection (Google Play services, which provides the maps,
// is a host program on the phone that cannot run here): Web Mercator between the earth and the
// map view's pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen positions of a camera and view size at one moment. The world is 256 dp × 2^zoom wide
 * (Web Mercator tiles); the camera target is the centre of the view; tilt and bearing are not
 * drawn.
 */
public final class Projection {
    static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = worldSize(camera.zoom, density);
    }

    /** Width of the whole world in pixels at the zoom level. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** World x (0 at 180° W) of a longitude. */
    static double worldX(double lng, double worldSize) {
        return (lng + 180.0) / 360.0 * worldSize;
    }

    /** World y (0 at the top) of a latitude. */
    static double worldY(double lat, double worldSize) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
    }

    /** The point at world pixel (x, y); x wraps around the world, y is clamped to it. */
    static LatLng fromWorld(double x, double y, double worldSize) {
        double lng = x / worldSize * 360.0 - 180.0;
        double t = Math.max(0.0, Math.min(worldSize, y)) / worldSize;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * t))));
        return new LatLng(lat, lng);
    }

    /** The view pixel of a point; the nearest copy of the wrapped world is used. */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude, worldSize) - worldX(camera.target.longitude, worldSize);
        dx = dx - worldSize * Math.floor(dx / worldSize + 0.5);
        double dy = worldY(location.latitude, worldSize) - worldY(camera.target.latitude, worldSize);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    /** The point shown at a view pixel. */
    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude, worldSize) + point.x - width / 2.0;
        double y = worldY(camera.target.latitude, worldSize) + point.y - height / 2.0;
        return fromWorld(x, y, worldSize);
    }

    /**
     * The corners of the view. When the view is wider than the world, the left edge is 180° W
     * and the right edge just short of 180° E.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        if (width >= worldSize) {
            double east = 180.0 - 1e-9;
            farLeft = new LatLng(farLeft.latitude, -180.0);
            nearLeft = new LatLng(nearLeft.latitude, -180.0);
            farRight = new LatLng(farRight.latitude, east);
            nearRight = new LatLng(nearRight.latitude, east);
        }
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(nearLeft.latitude, farLeft.longitude),
                new LatLng(farLeft.latitude, farRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
