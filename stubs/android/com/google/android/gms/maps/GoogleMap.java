// Stand-in for the Google Maps Android API (Google Play services), for running the app here
// under Robolectric, because the real one needs Google Play services.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: its markers, camera and listeners. Taps come from the
 * fragment's view through tap().
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Markers in the order added, so the last one is drawn on top. */
    final List<Marker> markers = new ArrayList<Marker>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    /** The fragment's view while it exists, redrawn on every change. */
    View view;

    private final UiSettings uiSettings = new UiSettings();
    /** Shared by every map and never reset, so marker ids stay unique in the process: m0, m1, ... */
    private static int nextId;
    /** The marker whose info window is open: tapped last, and its listener returned false. */
    private Marker shown;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    /** There is no location here, and only one map type: both calls do nothing. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        markers.clear();
        shown = null;
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** A tap on the marker hit, or on the map at point when hit is null. */
    void tap(Marker hit, LatLng point) {
        if (hit == null) {
            shown = null;
            if (mapClickListener != null) {
                mapClickListener.onMapClick(point);
            }
        } else if (hit == shown) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(hit);
            }
        } else {
            boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(hit);
            shown = handled ? null : hit;
        }
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
