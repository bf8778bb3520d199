/*
 * Form for publishing a new activity. onCreate fills the category spinner from the CacheFile
 * stored under "categories" and then restores any saved draft into the fields. Every onPause
 * writes a fresh draft while isBrouillon is true. A tap on the small map opens GoogleMapActivity,
 * and the LatLng it returns is drawn as a green marker. onClick checks the fields in a fixed order
 * and posts them, with the cached user's id, to process/AjouterActivite.php. An "ok" reply deletes
 * the draft and closes the screen with RESULT_OK; a failed request turns the button and draft
 * saving back on.
 */
package bf.innovteam.servicepourtous;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.innovteam.servicepourtous.adapters.CategorieSpinnerAdapter;
import bf.innovteam.servicepourtous.data.BrouillonActiviteSaved;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.CacheFile;
import bf.innovteam.servicepourtous.data.Categorie;
import bf.innovteam.servicepourtous.data.Constantes;
import bf.innovteam.servicepourtous.data.User;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form of a new activity. What is typed is kept as a draft (BrouillonActiviteSaved) until it is
 * sent.
 */
public class CreateNewServiceActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Request code for the location picker. onActivityResult does not compare it; it looks only at
     * the result code.
     */
    private static int LOCATION_ACTIVITE_REQUEST_CODE = 1000;
    private EditText editNomActivite,
            editContacts,
            editResume, editDescription, editInnovation, editMobileMoneyNum;
    private RadioGroup radioGroupDisponibilite;
    private GoogleMap googleMap;
    /**
     * Null until a position is restored from the draft or picked on the map; onClick refuses to
     * send while it is null.
     */
    private LatLng cordonneesActivite;
    private Spinner spinnerCategorie;
    /**
     * Never null once onCreate has run: it is an empty list when no category cache can be read.
     */
    private List<Categorie> categorieList;
    /**
     * Set by a spinner selection or by the draft; onClick refuses to send while it is null.
     */
    private Categorie categorieChoisi;
    /**
     * True until a send starts, and reset to true on a failed send. onPause saves a draft only
     * while it is true.
     */
    private boolean isBrouillon = true;

    //textView: Indique le nombre de caractères restants du résumé
    private TextView textRestant;
    private ButtonRectangle btnValider;
    private CheckBox checkAdultes, checkEnfants, checkJeunes;
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        aq = new AQuery(this);

        //Lecture de la liste des catégories à partir de fichier caché
        CacheFile cacheFile = (CacheFile) Cache.readData(this, "categories");
        // The cache is null when the file is missing or unreadable, and getCategories is null for
        // a CacheFile saved without categories; both cases fall through to the empty list.
        if (cacheFile != null) {
            categorieList = cacheFile.getCategories();
        }
        if (categorieList == null)
            categorieList = new ArrayList<Categorie>();

        spinnerCategorie = (Spinner) findViewById(R.id.spinnerCategorie);
        // The adapter holds this same list object, so the position given to onItemSelected indexes
        // the same entry in categorieList.
        spinnerCategorie.setAdapter(new CategorieSpinnerAdapter(this, categorieList));
        spinnerCategorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                categorieChoisi = categorieList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        editNomActivite = (EditText) findViewById(R.id.editNom);
        editContacts = (EditText) findViewById(R.id.EditContacts);
        editResume = (EditText) findViewById(R.id.editResume);
        textRestant = (TextView) findViewById(R.id.textRestant);
        textRestant.setTextColor(Color.BLUE);
        editDescription = (EditText) findViewById(R.id.editDescription);
        editInnovation = (EditText) findViewById(R.id.editInnovation);
        editMobileMoneyNum = (EditText) findViewById(R.id.editMobileMoneyNum);
        checkAdultes = (CheckBox) findViewById(R.id.checkAdultes);
        checkEnfants = (CheckBox) findViewById(R.id.checkEnfant);
        checkJeunes = (CheckBox) findViewById(R.id.checkJeunes);
        radioGroupDisponibilite = (RadioGroup) findViewById(R.id.groupChoiceDisponibilite);
        btnValider = (ButtonRectangle) findViewById(R.id.btnValider);
        btnValider.setOnClickListener(this);

        // Attached before readBrouillon, so the setText of a restored summary already updates the
        // remaining-characters counter.
        editResume.addTextChangedListener(new ModifierServiceActivity.CompteurResume(textRestant));

        // Runs last, because it writes into every view found above.
        readBrouillon();
    }

    //Remplissage des champs à partir du brouillon enregistré, s'il y en a un
    private void readBrouillon() {
        BrouillonActiviteSaved brouillon = (BrouillonActiviteSaved) Cache.readData(this,
                BrouillonActiviteSaved.BROUILLON_FILE_NAME);
        if (brouillon == null)
            return;
        editNomActivite.setText(brouillon.getNomActivite());
        editContacts.setText(brouillon.getContacts());
        editResume.setText(brouillon.getResume());
        editDescription.setText(brouillon.getDescription());
        editInnovation.setText(brouillon.getInnovation());
        editMobileMoneyNum.setText(brouillon.getMobileMoneyNum());
        checkAdultes.setChecked(brouillon.isCheckAdultes());
        checkEnfants.setChecked(brouillon.isCheckEnfants());
        checkJeunes.setChecked(brouillon.isCheckJeunes());
        // Uses the same codes as getDisponibilite. A draft saved with nothing checked holds 0,
        // which matches no case and leaves the group unchecked.
        switch (brouillon.getDisponibilite()) {
            case 1:
                radioGroupDisponibilite.check(R.id.radioBtn7j24);
                break;
            case 2:
                radioGroupDisponibilite.check(R.id.radioBtn24h24);
                break;
            case 3:
                radioGroupDisponibilite.check(R.id.radioBtnJouvrable);
                break;
        }
        categorieChoisi = brouillon.getCategorieChoisi();
        // The saved index is applied only if it still fits the current list. For example, index 4
        // with 3 cached categories is ignored and the spinner keeps its first row.
        if (brouillon.getCurIndex() < categorieList.size())
            spinnerCategorie.setSelection(brouillon.getCurIndex());
        // Only the pair (-1, -1) is read as "no position"; any other pair, even one with a single
        // -1, is restored.
        if (brouillon.getLatitude() != -1 || brouillon.getLongitude() != -1)
            cordonneesActivite = new LatLng(brouillon.getLatitude(), brouillon.getLongitude());
    }

    private void saveBrouillon() {
        // A new draft object is built on each call and overwrites the previous file whole.
        BrouillonActiviteSaved brouillon = new BrouillonActiviteSaved();
        brouillon.setNomActivite(editNomActivite.getText().toString());
        brouillon.setContacts(editContacts.getText().toString());
        brouillon.setResume(editResume.getText().toString());
        brouillon.setDescription(editDescription.getText().toString());
        brouillon.setInnovation(editInnovation.getText().toString());
        brouillon.setMobileMoneyNum(editMobileMoneyNum.getText().toString());
        brouillon.setCheckAdultes(checkAdultes.isChecked());
        brouillon.setCheckEnfants(checkEnfants.isChecked());
        brouillon.setCheckJeunes(checkJeunes.isChecked());
        // Default 0, unlike the 1 used when sending, so an unchecked group is saved as unchecked.
        brouillon.setDisponibilite(getDisponibilite(0));
        brouillon.setCategorieChoisi(categorieChoisi);
        // getSelectedItemPosition gives -1 when nothing is selected, for example with an empty
        // list, and that value is stored as 0. The size check in readBrouillon then skips it while
        // the list is still empty.
        brouillon.setCurIndex(Math.max(spinnerCategorie.getSelectedItemPosition(), 0));
        // Without a position, latitude and longitude keep whatever defaults the draft object has.
        if (cordonneesActivite != null) {
            brouillon.setLatitude(cordonneesActivite.latitude);
            brouillon.setLongitude(cordonneesActivite.longitude);
        }
        // Written to private storage, where readData looks for it.
        Cache.saveData(this, BrouillonActiviteSaved.BROUILLON_FILE_NAME, brouillon, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tant que rien n'est envoyé, quitter l'écran garde ce qui est saisi
        if (isBrouillon)
            saveBrouillon();
    }

    //Disponibilité cochée : 1 (7j/7 24h/24), 2 (24h/24), 3 (jours ouvrables), sinon parDefaut
    private int getDisponibilite(int parDefaut) {
        // getCheckedRadioButtonId is -1 when nothing is checked, which matches no case and falls
        // through to parDefaut.
        switch (radioGroupDisponibilite.getCheckedRadioButtonId()) {
            case R.id.radioBtn7j24:
                return 1;
            case R.id.radioBtn24h24:
                return 2;
            case R.id.radioBtnJouvrable:
                return 3;
        }
        return parDefaut;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result with code 1001 is taken as a picked position. It expects data whose
        // extras hold a LatLng under "CORDONNEES_ACTIVITE".
        if (resultCode == 1001) {
            cordonneesActivite = (LatLng) data.getExtras().get("CORDONNEES_ACTIVITE");
            placerMarqueur();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is looked up only while it is still null. If getMap returns null, the next
        // onResume tries again, and setUpMap runs once when a map is obtained.
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.localMap))
                    .getMap();
            if (googleMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        googleMap.setMyLocationEnabled(false);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //Démarrer l'activité de choix de localisation
                Intent mapIntent = new Intent(getApplicationContext(), GoogleMapActivity.class);
                // Passes the name typed so far to the picker.
                mapIntent.putExtra("NOM_ACTIVITE", editNomActivite.getText().toString());
                startActivityForResult(mapIntent, LOCATION_ACTIVITE_REQUEST_CODE);
            }
        });
        // A position restored by readBrouillon in onCreate, before the map existed, gets its
        // marker here.
        if (cordonneesActivite != null)
            placerMarqueur();
    }

    //Place le marqueur sur la position choisie
    private void placerMarqueur() {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(cordonneesActivite);
        markerOptions.title(editNomActivite.getText().toString());
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        // Clearing first keeps a single marker when the position is picked again.
        googleMap.clear();
        googleMap.addMarker(markerOptions);
        // Moves the camera to the point at zoom level 14.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cordonneesActivite, 14));
    }

    /**
     * The server receives the three public flags as 1 or 0.
     */
    private int boolToInt(boolean v) {
        return (v ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        final String nomActivite = editNomActivite.getText().toString(),
                contacts = editContacts.getText().toString(),
                resume = editResume.getText().toString(),
                description = editDescription.getText().toString(),
                innovation = editInnovation.getText().toString(),
                mobileMoneyNum = editMobileMoneyNum.getText().toString();

        // Fields are checked in this order and only the first failure is reported; text that is
        // empty or only spaces counts as missing. Innovation and mobile money number are optional.
        if (nomActivite.trim().isEmpty()) {
            editNomActivite.requestFocus();
            Toast.makeText(this, "Nom de l'activité non renseigné !", Toast.LENGTH_LONG).show();
        } else if (contacts.trim().isEmpty()) {
            editContacts.requestFocus();
            Toast.makeText(this, "Les contacts sont obligatoires !", Toast.LENGTH_LONG).show();
        } else if (resume.trim().isEmpty()) {
            editResume.requestFocus();
            Toast.makeText(this, "Champ resumé obligatoire  !", Toast.LENGTH_LONG).show();
        } else if (description.trim().isEmpty()) {
            editDescription.requestFocus();
            Toast.makeText(this, "Champ description obligatoire  !", Toast.LENGTH_LONG).show();
        } else if (cordonneesActivite == null) {
            Toast.makeText(this, "Selectionnez l'emplacement de votre activité SVP !", Toast.LENGTH_LONG).show();
        } else if (categorieChoisi == null) {
            Toast.makeText(this, "Selectionnez la catégorie dans laquelle se trouve votre activité SVP !", Toast.LENGTH_LONG).show();
        } else if (!checkEnfants.isChecked() && !checkJeunes.isChecked() && !checkAdultes.isChecked()) {
            Toast.makeText(this, "Cocher au moins un genre de personne que vous visez.", Toast.LENGTH_LONG).show();
        } else {
            // Disabled so a second tap cannot send the activity again while the request is
            // pending; the failure branches below enable it again.
            btnValider.setEnabled(false);
            // The id of the cached logged-in user is sent as idUser, so this assumes a user is
            // cached.
            User u = (User) Cache.readData(this, Constantes.SAVED_USER_DATA_CONNECTION);
            // Turned off before the request, so the onPause that comes with finish() cannot write
            // back a draft that the success branch has just deleted.
            isBrouillon = false;
            String url = getString(R.string.url_local_hotspot) + "process/AjouterActivite.php";

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("idUser", u.getIdUser());
            params.put("nomActivite", nomActivite);
            params.put("contacts", contacts);
            params.put("resume", resume);
            params.put("description", description);
            params.put("innovation", innovation);
            params.put("mobileMoneyNum", mobileMoneyNum);
            params.put("idCategorie", categorieChoisi.id);
            params.put("latitude", cordonneesActivite.latitude);
            params.put("longitude", cordonneesActivite.longitude);
            params.put("enfant", boolToInt(checkEnfants.isChecked()));
            params.put("jeune", boolToInt(checkJeunes.isChecked()));
            params.put("adulte", boolToInt(checkAdultes.isChecked()));
            // Service 7j/7 24h/24 quand rien n'est coché
            params.put("idDisponibilite", getDisponibilite(1));

            // fileCache(false) and expire(0) on the callback keep AQuery from using a stored reply
            // for this POST.
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        try {
                            // Only an "ok" status, in any letter case, counts as success: the
                            // draft file is deleted, then the screen closes with RESULT_OK.
                            if (json.getString("statut").equalsIgnoreCase("ok")) {
                                Toast.makeText(aq.getContext(), "Activité ajoutée avec succès !", Toast.LENGTH_LONG).show();
                                Cache.deleteData(CreateNewServiceActivity.this, BrouillonActiviteSaved.BROUILLON_FILE_NAME, false);
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(aq.getContext(), "Une erreur s'est produite !", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be read restores the button and draft saving, so
                            // the user can send again.
                            btnValider.setEnabled(true);
                            isBrouillon = true;
                            Toast.makeText(aq.getContext(), "Une erreur s'est produite !", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // No reply at all is handled like an unreadable one.
                        btnValider.setEnabled(true);
                        isBrouillon = true;
                        Toast.makeText(aq.getContext(), "Une erreur c'est produite pendant l'ajout de l'activité !", Toast.LENGTH_LONG).show();
                    }
                }
            }.expire(0).fileCache(false));
        }
    }
}
