/*
 * Shows on a Google map only the cached activities of the category received in the extras under
 * "categorie", each as a yellow marker with a tap-to-open info panel. Items come from the shared
 * cache entry "data". While markers are added, only items whose category id equals the current one
 * are kept, and they are collected into activiteItemsSelect in marker order. Every click handler
 * then indexes this filtered list, never activiteItems. As on the all-activities map, the map is
 * set up once on the first successful fetch in onResume, and map type and camera survive
 * recreation.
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
import bf.innovteam.servicepourtous.data.Categorie;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class CategoriesActivteGoogleMapActivity extends ActionBarActivity {

    /**
     * Read from the extras: its libelle is the title and its id the filter applied in loadMarkers.
     */
    private Categorie curCategorie;
    // indice du marker cliqué
    private int curIndex;
    // ids des markers de cette carte, dans l'ordre de activiteItemsSelect
    private ArrayList<String> markerIds = new ArrayList<String>();
    private LatLng cameraLatLng;
    /**
     * activiteItems is the whole cached list; activiteItemsSelect is the kept subset, built in
     * loadMarkers and parallel to markerIds.
     */
    private ArrayList<ActiviteItem> activiteItems, activiteItemsSelect;

    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private float cameraZoom = 7f;

    private CacheFile file;
    private ButtonRectangle btnAfficher;
    private LinearLayout layoutInfos;
    private TextView textInfos, textTitle;

    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = this.getIntent().getExtras();
        if(b == null)
        {
            // Without extras there is no category to filter on, so the screen closes and neither
            // views nor cache are read.
            finish();
        }
        else
        {
            // Callers must put a Categorie under "categorie", as the list screen's map button
            // does.
            curCategorie = (Categorie)b.getSerializable("categorie");

            setTitle(curCategorie.libelle);

            textInfos = (TextView) findViewById(R.id.textInfos);
            textTitle = (TextView) findViewById(R.id.textTitle);
            btnAfficher = (ButtonRectangle) findViewById(R.id.btnAfficher);
            layoutInfos = (LinearLayout) findViewById(R.id.layoutinfos);

            // Map type and camera are restored after recreation, when a map was there to save
            // them. The zoom falls back to 12 if absent.
            if (savedInstanceState != null && savedInstanceState.containsKey("lat")) {
                mapType = savedInstanceState.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
                double curLat = savedInstanceState.getDouble("lat");
                double curLng = savedInstanceState.getDouble("lng");
                cameraLatLng = new LatLng(curLat, curLng);
                cameraZoom = savedInstanceState.getFloat("zoom", 12);
            }

            // Reads the shared "data" entry, not the per-category entry the list screen writes
            // under the libelle.
            file = (CacheFile) Cache.readData(this, "data");
            if(file == null)
            {
                activiteItems = new ArrayList<ActiviteItem>();
            }
        }
    }

    /**
     * Saves the live camera position, once onResume has obtained the map.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the map exists nothing is written, so a recreated screen starts from the
        // defaults.
        if (googleMap == null) {
            return;
        }

        // The live camera is saved, so user panning and zoom survive recreation.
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
        // The null check inside makes setup, and so marker creation, happen once per instance.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        if (googleMap == null) {
            // getMap can return null while the map is not ready; setup is then retried at the next
            // onResume.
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
        if (file != null) {
            // With a cache file its items replace the field here; without one the empty list from
            // onCreate gives zero markers.
            activiteItems = file.getItems();
        }

        int total = activiteItems.size();
        MarkerOptions m;
        ActiviteData data;

        // Created here rather than in onCreate; since setUpMap runs once per map, it stays in step
        // with markerIds.
        activiteItemsSelect = new ArrayList<ActiviteItem>();

        for (int i = 0; i < total; i++) {
            data = activiteItems.get(i).getData();

            // Items of other categories get no marker and stay out of the selection. For example,
            // category ids 3, 5, 3 with current id 3 give two markers, for items 0 and 2, stored
            // at indexes 0 and 1.
            if(data.getCategorie().id != curCategorie.id)
            {
                continue;
            }

            m = new MarkerOptions();
            m
                    .position(new LatLng(data.getLocalisation().getLatitude(), data.getLocalisation().getLongitude()))
                    .snippet(data.getCategorie().libelle)
                    .title(data.getActivite().getLibelleActivite());
            m.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
            markerIds.add(googleMap.addMarker(m).getId());

            // Added right after its marker id, so an index in markerIds is the same index in
            // activiteItemsSelect.
            activiteItemsSelect.add(activiteItems.get(i));
        }

        // The camera moves to the restored point, or to this fixed one at first, at cameraZoom.
        if (cameraLatLng == null) {
            // The camera still moves to this point when no item matched the category.
            cameraLatLng = new LatLng(12.365322, -1.527527);
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, cameraZoom));

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent it = new Intent(getApplicationContext(), DetailsActivity.class);
                // Uses the filtered list, since curIndex counts only this category's markers.
                it.putExtra("DETAILS_DATA", activiteItemsSelect.get(curIndex).getData());
                startActivity(it);
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only kept items get markers, so the third marker of this map is the third kept
                // item, index 2 in activiteItemsSelect, whatever its position in activiteItems.
                curIndex = markerIds.indexOf(marker.getId());
                textInfos.setText(activiteItemsSelect.get(curIndex).getData().getActivite().getResumeActivite());
                textTitle.setText(activiteItemsSelect.get(curIndex).getData().getActivite().getLibelleActivite());
                layoutInfos.setVisibility(View.VISIBLE);
                // Returning false keeps the default handling, centring on the marker and opening
                // its info window.
                return false;
            }
        });

        btnAfficher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), DetailsActivity.class);
                // curIndex starts at 0, but this button's panel only becomes visible after a
                // marker click sets it.
                it.putExtra("DETAILS_DATA", activiteItemsSelect.get(curIndex).getData());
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
