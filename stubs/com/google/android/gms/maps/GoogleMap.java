// Stand-in for the Google Maps API's GoogleMap (Google Play services, which provides the maps, is
// a host program on the phone that cannot run here): a plain view keeps the camera and markers.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of a {@link SupportMapFragment}. Camera changes are reported on the main looper after
 * each move, after the first layout and after a drag; "map loaded" is reported once the view has
 * been laid out. Markers are image views on the map view; a tap on one is a marker click.
 */
public final class GoogleMap {

    /** Hears where the camera is after it moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Hears when the map has been drawn. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Hears taps on markers; returning false lets the map centre on the marker. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Receives a picture of the map. */
    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private MapSurface surface;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private boolean loaded;
    private boolean cameraChangePending;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Positions of the current camera in the map view as it is now. */
    public Projection getProjection() {
        if (surface == null) {
            return new Projection(camera, 0, 0, 1f);
        }
        return new Projection(camera, surface.getWidth(), surface.getHeight(), surface.getDensity());
    }

    /** Moves the camera (at once; the listener hears it from the main looper). */
    public void animateCamera(CameraUpdate update) {
        setCamera(update.apply(camera));
        notifyCameraChange();
    }

    /** Adds a marker shown with its icon (a small dot when it has none). */
    public Marker addMarker(MarkerOptions options) {
        if (surface == null) {
            throw new IllegalStateException("the map has no view");
        }
        ImageView view = new ImageView(surface.getContext());
        view.setImageBitmap(options.getIcon() != null ? options.getIcon().getBitmap() : defaultIcon());
        final Marker marker = new Marker(view, options.getPosition());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClicked(marker);
            }
        });
        surface.addView(view);
        return marker;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Sets the callback; when the map is already loaded it hears that from the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            postMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Draws the map view into a bitmap and hands it over from the main looper. */
    public void snapshot(final SnapshotReadyCallback callback) {
        int width = surface != null ? Math.max(1, surface.getWidth()) : 1;
        int height = surface != null ? Math.max(1, surface.getHeight()) : 1;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (surface != null) {
            surface.draw(new Canvas(bitmap));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Shows the map in a (new) view; markers of an earlier view move over to it. */
    void attach(MapSurface newSurface) {
        if (surface != null && surface != newSurface) {
            while (surface.getChildCount() > 0) {
                View child = surface.getChildAt(0);
                surface.removeViewAt(0);
                newSurface.addView(child);
            }
        }
        surface = newSurface;
    }

    /** Sets the camera, keeping the zoom and latitude inside what the map can show. */
    void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        double lat = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, position.target.latitude));
        camera = new CameraPosition(new LatLng(lat, position.target.longitude), zoom, position.tilt, position.bearing);
        if (surface != null) {
            surface.requestLayout();
            surface.invalidate();
        }
    }

    /** Moves the camera by a drag of (dx, dy) pixels. */
    void panBy(float dx, float dy) {
        double world = Projection.worldSize(camera.zoom, surface.getDensity());
        double x = Projection.worldX(camera.target.longitude, world) + dx;
        double y = Projection.worldY(camera.target.latitude, world) + dy;
        setCamera(new CameraPosition(Projection.fromWorld(x, y, world), camera.zoom, camera.tilt, camera.bearing));
    }

    /** The view got a new size: the visible region changed, and the first one means loaded. */
    void onSizeChanged() {
        notifyCameraChange();
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                postMapLoaded();
            }
        }
    }

    /** Reports the camera to the listener from the main looper, once per burst of moves. */
    void notifyCameraChange() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                cameraChangePending = false;
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    private void postMapLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedCallback != null) {
                    mapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    private void onMarkerClicked(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
        }
    }

    private Bitmap defaultIcon() {
        int size = Math.round(16 * surface.getDensity());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }
}
