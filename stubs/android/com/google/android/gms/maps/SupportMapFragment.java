// Stand-in for the Google Maps Android API (Google Play services), for running the app here
// under Robolectric, because the real one needs Google Play services.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A fragment showing a GoogleMap as a plain view: a light background with a dot per marker.
 * Taps become marker or map clicks.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    /** The map, made with the fragment, so never null. */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        map.view = new MapView(inflater.getContext(), map);
        return map.view;
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }

    /**
     * Draws the map through one linear projection around the camera target:
     * x = width / 2 + (lng - target lng) * ppd, y = height / 2 - (lat - target lat) * ppd,
     * with ppd (pixels per degree) = 256 * 2^zoom / 360.
     */
    private static final class MapView extends View {
        private static final int BACKGROUND = 0xFFEDE9E0;
        private static final int OUTLINE = 0xFF333333;

        private final GoogleMap map;
        private final float density;
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            density = context.getResources().getDisplayMetrics().density;
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(2 * density);
            outline.setColor(OUTLINE);
        }

        private double pixelsPerDegree() {
            return 256 * Math.pow(2, map.camera.zoom) / 360;
        }

        private float x(LatLng p) {
            return (float) (getWidth() / 2.0
                    + (p.longitude - map.camera.target.longitude) * pixelsPerDegree());
        }

        private float y(LatLng p) {
            return (float) (getHeight() / 2.0
                    - (p.latitude - map.camera.target.latitude) * pixelsPerDegree());
        }

        private LatLng toLatLng(float x, float y) {
            double ppd = pixelsPerDegree();
            return new LatLng(map.camera.target.latitude - (y - getHeight() / 2.0) / ppd,
                    map.camera.target.longitude + (x - getWidth() / 2.0) / ppd);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(BACKGROUND);
            float radius = 8 * density;
            for (Marker marker : map.markers) {
                float x = x(marker.getPosition());
                float y = y(marker.getPosition());
                fill.setColor(Color.HSVToColor(new float[] {marker.getHue(), 1f, 0.9f}));
                canvas.drawCircle(x, y, radius, fill);
                canvas.drawCircle(x, y, radius, outline);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                tap(event.getX(), event.getY());
                return true;
            }
            return super.onTouchEvent(event);
        }

        /** Hits the topmost (last added) marker within 16dp, else the map at that point. */
        private void tap(float x, float y) {
            float reach = 16 * density;
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                float dx = x(marker.getPosition()) - x;
                float dy = y(marker.getPosition()) - y;
                if (dx * dx + dy * dy <= reach * reach) {
                    map.tap(marker, null);
                    return;
                }
            }
            map.tap(null, toLatLng(x, y));
        }
    }
}
