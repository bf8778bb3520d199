// Stand-in for the Google Maps Android API (Google Play services), for running the app here
// under Robolectric, because the real one needs Google Play services.
package com.google.android.gms.maps.model;

/** A marker on a map, copied from its MarkerOptions when added. */
public final class Marker {
    private final String id;
    private final LatLng position;
    private final float hue;

    /** Used by GoogleMap.addMarker; the hue is that of the icon, red when there is none. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.hue = options.icon == null ? 0f : options.icon.hue;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Hue of the dot drawn for this marker; used by SupportMapFragment. */
    public float getHue() {
        return hue;
    }
}
