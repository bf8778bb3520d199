/*
 * Lets the user tap a point on a map, shows that point's geocoded address, and hands the point
 * back to the caller. onResume obtains the map once and registers this activity as its click
 * listener. Each tap records the LatLng, replaces the single marker and updates the address text.
 * The OK button returns the last tapped LatLng under "CORDONNEES_ACTIVITE" with result code 1001,
 * which DetailsActivity reads; without a tap it only shows a toast.
 */
package bf.innovteam.servicepourtous;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class GoogleMapActivity extends ActionBarActivity implements
		GoogleMap.OnMapClickListener, View.OnClickListener {

	private GoogleMap googleMap;
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private TextView infosView;
	/**
	 * One options object is reused for every tap, and its position is overwritten each time.
	 */
	private MarkerOptions markerOptions;
	/**
	 * Null until the first tap; while it is null, the OK button refuses to return.
	 */
	private LatLng latLngSelectionne;
	/**
	 * Read from the "NOM_ACTIVITE" extra and used as the title of every marker.
	 */
	private String nomActivite;
	private ButtonFlat btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map);
		infosView = (TextView) findViewById(R.id.textLieu);
		btnOk = (ButtonFlat) findViewById(R.id.btnOk);
		nomActivite = getIntent().getExtras().getString("NOM_ACTIVITE");
		markerOptions = new MarkerOptions();
		btnOk.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Reads the live map, so there is nothing to save until onResume has obtained it.
		if (googleMap == null) {
			return;
		}
		LatLng cameraLatLng = googleMap.getCameraPosition().target;
		float cameraZoom = googleMap.getCameraPosition().zoom;

		// Saves the map type and the camera centre and zoom under these keys.
		outState.putInt("map_type", mapType);
		outState.putDouble("lat", cameraLatLng.latitude);
		outState.putDouble("lng", cameraLatLng.longitude);
		outState.putFloat("zoom", cameraZoom);
	};

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		// Vérifie qu'on ne l'a pas déjà fait
		if (googleMap == null) {
			// On récupère la carte via son identifiant
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// On vérifie que ça a marché
			if (googleMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// Turning on the location layer requires location permission at runtime.
		googleMap.setMyLocationEnabled(true);
		googleMap.setOnMapClickListener(this);
		googleMap.setMapType(mapType);
		googleMap.getUiSettings().setAllGesturesEnabled(true);
	}

	private CharSequence addressToText(Address address) {
		StringBuilder addressText = new StringBuilder();
		// getMaxAddressLineIndex() renvoie le dernier indice, pas le nombre de lignes
		int max = address.getMaxAddressLineIndex();
		// With a last index of 1, the loop gives "L0, L1" and the country follows, as "L0, L1,
		// Country". With no lines, the index is -1 and only ", Country" remains.
		for (int i = 0; i <= max; i++) {
			addressText.append(address.getAddressLine(i));
			if (i + 1 <= max)
				addressText.append(", ");
		}
		addressText.append(", ");
		addressText.append(address.getCountryName());

		return addressText;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		Geocoder geocoder = new Geocoder(this);

		try {
			// Stored before geocoding, so a point whose lookup fails can still be returned.
			latLngSelectionne = latLng;
			// At most one result is requested; an empty list makes get(0) throw, which the catch
			// handles. Without a backend the answer is null, taken as an empty list.
			List<Address> result = geocoder.getFromLocation(latLng.latitude,
					latLng.longitude, 1);
			if (result == null) {
				result = Collections.emptyList();
			}
			String adress = addressToText(result.get(0)) + "";

			infosView.setText(adress);

			// A marker tinted with hue 210 that carries the address as its snippet.
			markerOptions.position(latLng).title(nomActivite).snippet(adress)
					.icon(BitmapDescriptorFactory.defaultMarker(210.0F));
			// Clearing first keeps only one marker, for the latest tap.
			googleMap.clear();
			googleMap.addMarker(markerOptions);

		} catch (IOException | IndexOutOfBoundsException e) {
			// Shown when the lookup fails or finds nothing; the marker is still placed, without a
			// new snippet.
			infosView.setText("Informations du lieu non disponible");
			markerOptions.position(latLng).title(nomActivite)
					.icon(BitmapDescriptorFactory.defaultMarker(210.0F));
			googleMap.clear();
			googleMap.addMarker(markerOptions);
		}

	}

	@Override
	public void onClick(View v) {
		if (latLngSelectionne != null) {
			Intent dataRetournee = new Intent();
			dataRetournee.putExtra("CORDONNEES_ACTIVITE", latLngSelectionne);
			// 1001 is the code that DetailsActivity checks before it reads the extra.
			setResult(1001, dataRetournee);
			finish();
		} else {
			Toast.makeText(
					this,
					"Veuillez selectionner la position de votre activité en cliquant sur la carte !",
					Toast.LENGTH_LONG).show();
		}
	}
}
