/*
 * Shows one activity, passed to this screen as a serializable ActiviteData under "DETAILS_DATA":
 * its texts, audience sections, category image, comments and a map marker. onCreate binds the
 * views, sets up the comment dialog, and reads the logged-in User from Cache. The first onResume
 * in which the map fragment yields a GoogleMap then fills everything through setUpMap. A posted
 * comment comes back through the CommentaireDialogFragment success callback, which redraws the
 * list. A logged-in user can also pick a point in GoogleMapActivity, and the returned LatLng is
 * posted to Notifier.php on the server.
 */
package bf.innovteam.servicepourtous;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bf.innovteam.servicepourtous.Views.CommentaireView;
import bf.innovteam.servicepourtous.data.ActiviteData;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.Constantes;
import bf.innovteam.servicepourtous.data.User;
import bf.innovteam.servicepourtous.fragments.CommentaireDialogFragment;
import bf.innovteam.servicepourtous.json.Commentaire;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends ActionBarActivity {

	private TextView textResume, textDisponibilite, textAuteur, textDescription,
			textNbreComment, textTitre;
	private ImageView btnCall, btnMobileMoney;
	private LinearLayout layoutEnfant, layoutJeune, layoutAdulte,
			layoutComments;
	private ButtonFlat btnCommenter;
	/**
	 * Set once in onCreate from the Intent extras. setUpMap and every listener read it, so it must
	 * be set before any of them runs.
	 */
	private ActiviteData data;
	/**
	 * Stays null until the map fragment returns a map. Once it is non-null, setUpMapIfNeeded skips
	 * setUpMap, so the views and the comment list are filled only once.
	 */
	private GoogleMap googleMap;
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	/**
	 * Zoom level used when the camera is animated onto the activity's marker.
	 */
	private float cameraZoom = 15.0F;
	private AlertDialog.Builder builder;
	/**
	 * Null when no one is logged in. It decides the author line, the comment button's behaviour
	 * and whether the menu item exists.
	 */
	private User user;
	/**
	 * A single instance is reused for every comment, and its arguments are replaced before each
	 * show.
	 */
	private CommentaireDialogFragment commentaireDialog;
	private boolean isMy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
		// activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_details_activites);
		textResume = (TextView) findViewById(R.id.textResume);
		textTitre = (TextView) findViewById(R.id.textTitre);
		textDisponibilite = (TextView) findViewById(R.id.textDisponibilite);
		textNbreComment = (TextView) findViewById(R.id.TextComment);
		textDescription = (TextView) findViewById(R.id.textDescription);
		textAuteur = (TextView) findViewById(R.id.TextAuteur);
		btnCall = (ImageView) findViewById(R.id.btnCall);
		btnMobileMoney = (ImageView) findViewById(R.id.btnMobileMoney);
		layoutEnfant = (LinearLayout) findViewById(R.id.layoutEnfant);
		layoutJeune = (LinearLayout) findViewById(R.id.layoutJeune);
		layoutAdulte = (LinearLayout) findViewById(R.id.layoutAdulte);
		btnCommenter = (ButtonFlat) findViewById(R.id.btnCommenter);
		layoutComments = (LinearLayout) findViewById(R.id.linearComments);
		builder = new AlertDialog.Builder(this);
		commentaireDialog = new CommentaireDialogFragment();
		// Registered before the dialog can be shown, so every successful post reaches this
		// callback.
		commentaireDialog
				.setOnCommentaireDialogListener(new CommentaireDialogFragment.OnCommentaireDialogListener() {

					@Override
					public void commentaireSucces(String message, String date) {
						// Rebuilds the whole list: the new comment goes on top, followed by the
						// earlier ones, which it then joins for the next rebuild.
						layoutComments.removeAllViews();
						Commentaire commentaire = new Commentaire();
						commentaire.setContenuComentaire(message);
						// user is non-null here, because btnCommenter shows the dialog only when
						// someone is logged in.
						commentaire.setNomUser(user.getNomUser());
						commentaire.setDateCommentaire(date);
						CommentaireView commentaireView = new CommentaireView(
								DetailsActivity.this);
						commentaireView.bind(commentaire);
						layoutComments.addView(commentaireView);
						// The old comments are drawn before the new one is inserted at index 0, so
						// it is not drawn twice. For example, with c1 and c2 stored, the list
						// shows new, c1, c2, and data then holds three comments.
						for (int i = 0; i < data.getCommentaires().size(); i++) {
							CommentaireView ancienCommentaireView = new CommentaireView(
									DetailsActivity.this);
							ancienCommentaireView.bind(data.getCommentaires().get(i));
							layoutComments.addView(ancienCommentaireView);
						}
						data.getCommentaires().add(0, commentaire);
					}
				});
		// Reads the User that InscriptionActivity saves under the same key; null means no one is
		// logged in.
		user = (User) Cache.readData(this, Constantes.SAVED_USER_DATA_CONNECTION);
		// The launching Intent must carry extras with this key, otherwise getExtras or data is
		// null and the next line throws.
		data = (ActiviteData) getIntent().getExtras().getSerializable(
				"DETAILS_DATA");
		setTitle(data.getActivite().getLibelleActivite());
		// The ids are ints, so == compares their values.
		isMy = (user != null && user.getIdUser() == data.getUser().getIdUser());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but setUpMapIfNeeded does real work only until a map has been
		// obtained.
		if (data != null) {
			setUpMapIfNeeded();
		}
	}

	private void setUpMapIfNeeded() {
		// Vérifie qu'on ne l'a pas déjà fait
		if (googleMap == null) {
			// On récupère la carte via son identifiant
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapDetail)).getMap();
			// On vérifie que ça a marché
			if (googleMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// The map only displays the activity's location, so the location layer and its controls
		// are turned off.
		googleMap.setMyLocationEnabled(false);
		googleMap.setMapType(mapType);
		googleMap.getUiSettings().setCompassEnabled(false);
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		textResume.setText(data.getActivite().getResumeActivite());
		textTitre.setText(data.getActivite().getLibelleActivite());
		textDescription.setText(data.getActivite().getDescriptionActivite());
		textDisponibilite.setText(Constantes.getDisponibilite(data.getActivite()
				.getIdDisponibilite()));
		// The author line shows "Vous même" instead of the author's name when the viewer wrote the
		// activity.
		if (isMy) {
			textAuteur.setText("Vous même\n" + data.getUser().getEmailUser());
		} else {
			textAuteur.setText(data.getUser().getNomUser() + "\n"
					+ data.getUser().getEmailUser());
		}

		String commentaire = "commentaire";
		// The noun is plural only above one: 0 gives "0 commentaire", 1 gives "1 commentaire", 2
		// gives "2 commentaires".
		if (data.getInfos().getNbreCommentaire() > 1) {
			commentaire += "s";
		}
		textNbreComment.setText(data.getInfos().getNbreCommentaire() + " "
				+ commentaire);
		// Each audience section stays visible only when its flag on the genre is set.
		if (!data.getGenre().isAdulte()) {
			layoutAdulte.setVisibility(View.GONE);
		}
		if (!data.getGenre().isEnfant()) {
			layoutEnfant.setVisibility(View.GONE);
		}
		if (!data.getGenre().isJeune()) {
			layoutJeune.setVisibility(View.GONE);
		}
		AQuery aQuery = new AQuery(this);
		// The cached no_categorie_image bitmap is used as the preset that AQuery shows while it
		// fetches the category image, caching it in memory and on file.
		Bitmap preset = aQuery
				.getCachedImage(R.drawable.no_categorie_image);
		aQuery.id(R.id.imgCategorie).image(data.getCategorie().pathImage, true,
				true, 0, 0, preset, 0, 1.0F);
		// Draws the comments in their stored order; the comment callback later redraws this same
		// layout.
		int nbreCount = data.getCommentaires().size();
		for (int i = 0; i < nbreCount; i++) {
			CommentaireView commentaireView = new CommentaireView(this);
			commentaireView.bind(data.getCommentaires().get(i));
			layoutComments.addView(commentaireView);
		}

		btnMobileMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A raw "#" in a tel: URI would be read as a fragment, so it is percent-encoded
				// first.
				String encodedHash = Uri.encode("#");
				// The stored number is only tested for being non-blank once spaces are removed, so
				// "   " counts as missing. The code that is dialled does not depend on it.
				if (data.getActivite().getNumMobileMoney().trim()
						.replaceAll(" ", "").length() > 0) {
					String ussd = "*400" + encodedHash;
					// ACTION_CALL dials at once, without the dialer confirmation screen.
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + ussd));
					startActivity(callIntent);
				} else {
					Toast.makeText(getApplicationContext(),
							"Airtel Money non disponible", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Contacts are stored as one string separated by "/", so "A / B" offers two items,
				// "A " and " B".
				final String[] nums = data.getActivite().getContacts().split("/");
				// The shared builder gets its items replaced on each click, so the list always
				// reflects the current contacts.
				builder.setTitle("Numero").setItems(nums,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String n = nums[which].trim();
								// Blank segments, such as the middle one in "A//B", are listed but
								// dial nothing.
								if (n.length() > 0) {
									Intent callIntent = new Intent(
											Intent.ACTION_CALL, Uri.parse("tel:"
													+ n));
									startActivity(callIntent);
								}
							}
						});
				builder.create().show();
			}
		});

		btnCommenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					new AlertDialog.Builder(DetailsActivity.this)
							.setTitle("Message")
							.setMessage("Connectez-vous pour commenter")
							.setNeutralButton("OK", null).create().show();
				} else {
					// The dialog receives the ids it needs to post the comment for this user and
					// this activity.
					Bundle bundle = new Bundle();
					bundle.putInt("idUser", user.getIdUser());
					bundle.putInt("idActivite", data.getActivite()
							.getIdActivite());
					commentaireDialog.setArguments(bundle);
					commentaireDialog.show(getSupportFragmentManager(),
							"CommentaireDialogFragment");
				}
			}
		});
		// The marker is placed at the activity's stored coordinates, titled with its name and with
		// the category label as its snippet.
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions
				.position(
						new LatLng(data.getLocalisation().getLatitude(), data
								.getLocalisation().getLongitude()))
				.title(data.getActivite().getLibelleActivite())
				.snippet(data.getCategorie().libelle)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
		Marker marker = googleMap.addMarker(markerOptions);
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				marker.getPosition(), cameraZoom));
	}

	/**
	 * Filled from the LatLng that GoogleMapActivity returns, then sent to the server.
	 */
	private LatLng cordonneesSelect;
	/**
	 * Used both as the menu item id and as the request code for GoogleMapActivity.
	 */
	private static final int ENVOYER_POSITION = 1;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The position is sent with the logged-in user's id, so only a user gets the item.
		if (user != null) {
			menu.add(Menu.NONE, ENVOYER_POSITION, Menu.NONE, "Envoyer ma position");
		}
		return super.onCreateOptionsMenu(menu);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		case ENVOYER_POSITION:
			Intent mapIntent = new Intent(this, GoogleMapActivity.class);
			mapIntent.putExtra("NOM_ACTIVITE", data.getActivite().getLibelleActivite());
			startActivityForResult(mapIntent, ENVOYER_POSITION);
			break;

		default:
			break;
		}
		// Both handled cases still fall through to the superclass and return its result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only result code 1001 carries a position. Leaving the map without confirming returns the
		// default code, which is ignored here.
		if (resultCode == 1001) {
			cordonneesSelect = (LatLng) intent.getExtras().get(
					"CORDONNEES_ACTIVITE");
			final AQuery query = new AQuery(this);
			String url = getString(R.string.url_local_hotspot)
					+ "process/Notifier.php";
			Map<String, Object> params = new HashMap<String, Object>();
			// user is non-null here, because the menu item that starts this flow exists only for a
			// logged-in user.
			params.put("idUserNotif", user.getIdUser());
			params.put("idActiviteNotif", data.getActivite().getIdActivite());
			params.put("latitudeUserNotif", cordonneesSelect.latitude);
			params.put("longitudeUserNotif", cordonneesSelect.longitude);
			// AQuery posts the params map, and the callback runs on the UI thread, so it can show
			// toasts directly.
			query.ajax(url, params, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						public void callback(String url, JSONObject json,
								AjaxStatus status) {
							// A null json covers both a failed request and a reply that is not
							// JSON.
							if (json != null) {
								try {
									// The status must equal "ok" exactly, and any other value is
									// reported as a connection problem.
									if (json.getString("statut").equals("ok")) {
										Toast.makeText(query.getContext(),
												"Position envoyée !",
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(
												query.getContext(),
												"Impossible d'effectuer cette opération. Verifier votre connexion internet.",
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									Toast.makeText(query.getContext(),
											"Une erreur inattendue c'est produite !",
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							} else {
								Toast.makeText(
										query.getContext(),
										"Impossible d'effectuer cette opération. Verifier votre connexion internet.",
										Toast.LENGTH_LONG).show();
							}
						}
					});
		}
		super.onActivityResult(requestCode, resultCode, intent);
	};
}
