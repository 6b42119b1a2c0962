// Stand-in for the Google Maps API's SupportMapFragment (Google Play services, which provides the
// maps, is a host program on the phone that cannot run here): a support-library fragment whose
// view is a plain map view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing a {@link GoogleMap}. The starting camera comes from the options, and the
 * camera is kept across a recreation of the fragment.
 */
public class SupportMapFragment extends Fragment {
    private static final String KEY_CAMERA = "com.google.android.gms.maps.camera";

    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean hasView;

    /** A map with the default camera. */
    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** A map starting with the options' camera. */
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        if (options != null && options.getCamera() != null) {
            Bundle args = new Bundle();
            args.putDoubleArray(KEY_CAMERA, pack(options.getCamera()));
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Hands the map to the callback from the main looper once the fragment's view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (hasView) {
            post(callback);
        } else {
            pending.add(callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        if (source != null && source.getDoubleArray(KEY_CAMERA) != null) {
            map.setCamera(unpack(source.getDoubleArray(KEY_CAMERA)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext(), map);
        map.attach(surface);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasView = true;
        for (OnMapReadyCallback callback : pending) {
            post(callback);
        }
        pending.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasView = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDoubleArray(KEY_CAMERA, pack(map.getCameraPosition()));
    }

    private void post(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private static double[] pack(CameraPosition camera) {
        return new double[] {camera.target.latitude, camera.target.longitude, camera.zoom, camera.tilt, camera.bearing};
    }

    private static CameraPosition unpack(double[] values) {
        return new CameraPosition(new LatLng(values[0], values[1]), (float) values[2], (float) values[3], (float) values[4]);
    }
}
