// Stand-in for the Google Maps Android API (Google Play services), for running the app here
// under Robolectric, because the real one needs Google Play services.
package com.google.android.gms.maps;

/** A camera move, made by CameraUpdateFactory and applied by GoogleMap.animateCamera. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
