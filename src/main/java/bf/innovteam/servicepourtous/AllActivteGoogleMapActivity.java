/*
 * Shows every cached activity as a yellow marker on a Google map. Tapping a marker fills a panel
 * with its title and summary, plus a button to its details. The list comes from the cache entry
 * "data", read in onCreate. The map is fetched in onResume, and only the first successful fetch
 * runs setUpMap, which applies the map type, adds the markers and attaches the listeners. Map
 * type, camera target and zoom survive recreation through onSaveInstanceState and the restore
 * check in onCreate. curIndex, set by a marker click, is then read by both the info-window
 * listener and the panel button.
 */
package bf.innovteam.servicepourtous;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bf.innovteam.servicepourtous.data.ActiviteData;
import bf.innovteam.servicepourtous.data.ActiviteItem;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.CacheFile;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class AllActivteGoogleMapActivity extends ActionBarActivity {

    // indice du marker cliqué
    private int curIndex;
    // ids des markers de cette carte, dans l'ordre de la liste
    private ArrayList<String> markerIds = new ArrayList<String>();
    /**
     * Null until restored from saved state or set to the fallback point in loadMarkers; saving
     * reads the live camera instead.
     */
    private  LatLng cameraLatLng;

    /**
     * Applied in setUpMap; only replaced by a restored value, since nothing here changes it at run
     * time.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private float cameraZoom = 7f;
    private ArrayList<ActiviteItem> activiteItems;
    /**
     * Cache entry read once in onCreate; when null, activiteItems starts empty and no markers are
     * added.
     */
    private CacheFile file;
    private ButtonRectangle btnAfficher;
    private LinearLayout layoutInfos;
    private TextView textInfos, textTitle;

    /**
     * Null until the map fragment yields a map; both setUpMapIfNeeded and onSaveInstanceState test
     * it.
     */
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);
        setTitle("Multi Services - Map");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textInfos = (TextView) findViewById(R.id.textInfos);
        textTitle = (TextView) findViewById(R.id.textTitle);
        btnAfficher = (ButtonRectangle) findViewById(R.id.btnAfficher);
        layoutInfos = (LinearLayout) findViewById(R.id.layoutinfos);

        // Map type and camera are restored after recreation, when a map was there to save them.
        // The zoom falls back to 12 if absent, not the initial 7.
        if (savedInstanceState != null && savedInstanceState.containsKey("lat")) {
            mapType = savedInstanceState.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
            double curLat = savedInstanceState.getDouble("lat");
            double curLng = savedInstanceState.getDouble("lng");
            cameraLatLng = new LatLng(curLat, curLng);
            cameraZoom = savedInstanceState.getFloat("zoom", 12);
        }

        // Markers come only from this cached entry; this screen makes no network request.
        file = (CacheFile) Cache.readData(this, "data");
        if(file == null)
        {
            activiteItems = new ArrayList<ActiviteItem>();
        }
    }

    /**
     * Saves the live camera position for recreation, once onResume has obtained the map.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the map exists nothing is written, so onCreate's containsKey("lat") check fails
        // and the initial defaults stay.
        if (googleMap == null) {
            return;
        }

        // The live camera is saved, so a user zoom of 14.5 comes back as 14.5 rather than the
        // fallback 12.
        LatLng curLatlng = googleMap.getCameraPosition().target;
        float curZoom = googleMap.getCameraPosition().zoom;

        outState.putInt("map_type", mapType);
        outState.putDouble("lat", curLatlng.latitude);
        outState.putDouble("lng", curLatlng.longitude);
        outState.putFloat("zoom", curZoom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but the null check inside means markers and listeners are set up
        // once per instance, not again after returning from DetailsActivity.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        if (googleMap == null) {
            // getMap can return null while the map is not ready; setup is then skipped and retried
            // at the next onResume.
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
            if (googleMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        googleMap.setMyLocationEnabled(true);
        googleMap.setMapType(mapType);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        loadMarkers();
    }

    private void loadMarkers()
    {
        // With a cache file its items replace the field here; without one the empty list from
        // onCreate gives zero markers.
        if (file != null) {
            activiteItems = file.getItems();
        }

        int total = activiteItems.size();
        MarkerOptions m;
        ActiviteData data;
        for (int i = 0; i < total; i++) {
            m = new MarkerOptions();
            data = activiteItems.get(i).getData();
            m
                    .position(new LatLng(data.getLocalisation().getLatitude(), data.getLocalisation().getLongitude()))
                    .snippet(data.getCategorie().libelle)
                    .title(data.getActivite().getLibelleActivite());
            // The snippet is the category label and the title the activity label, both shown in
            // the marker's info window.
            m.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
            // Each item gets one marker, and the returned marker id is stored at the item's index.
            markerIds.add(googleMap.addMarker(m).getId());
        }
        // The camera moves to the restored point, or to this fixed one at first, at cameraZoom.
        if (cameraLatLng == null) {
            cameraLatLng = new LatLng(12.365322, -1.527527);
        }
        // Animated rather than jumped; runs even when the list is empty.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, cameraZoom));

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent it = new Intent(getApplicationContext(), DetailsActivity.class);
                // curIndex is the item of the last tapped marker; an info window only opens after
                // such a tap.
                it.putExtra("DETAILS_DATA", activiteItems.get(curIndex).getData());
                startActivity(it);
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // One marker is added per item, in list order, so the marker's place among this
                // map's ids is the item's index, whatever ids earlier maps used.
                curIndex = markerIds.indexOf(marker.getId());
                textInfos.setText(activiteItems.get(curIndex).getData().getActivite().getResumeActivite());
                textTitle.setText(activiteItems.get(curIndex).getData().getActivite().getLibelleActivite());
                layoutInfos.setVisibility(View.VISIBLE);
                // Returning false keeps the map's default handling, which centres on the marker
                // and opens its info window after the panel is filled.
                return false;
            }
        });

        btnAfficher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), DetailsActivity.class);
                // curIndex starts at 0, but the panel holding this button is made visible only in
                // onMarkerClick, after curIndex is set.
                it.putExtra("DETAILS_DATA", activiteItems.get(curIndex).getData());
                startActivity(it);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes the map; the item is still passed to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
