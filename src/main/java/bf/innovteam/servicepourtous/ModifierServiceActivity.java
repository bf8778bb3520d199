/*
 * An Android screen for editing an existing activity record. The record arrives in the launching
 * intent under "DETAILS_DATA" and is copied into the form, the category spinner and the map.
 * Categories come from the cached "categories" file. Tapping the map opens a location picker, and
 * its result (code 1001) replaces the coordinates and the marker. onClick validates the fields in
 * a fixed order and posts one update with AQuery. When the server answers with a status of "ok",
 * the screen returns result 1002 and closes.
 */
package bf.innovteam.servicepourtous;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import bf.innovteam.servicepourtous.data.ActiviteData;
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

public class ModifierServiceActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Request code passed to the location picker; onActivityResult does not check it and tests
     * only the result code.
     */
    private static int LOCATION_ACTIVITE_REQUEST_CODE = 1000;
    public static String CURRENT_CATEGORIE_INDEX = "CURRENT_CATEGORIE_INDEX";
    private EditText editNomActivite,
            editContacts,
            editResume, editDescription, editInnovation, editMobileMoneyNum;
    private RadioGroup radioGroupDisponibilite;
    private GoogleMap googleMap;
    /**
     * Coordinates that onClick sends. setUpMap sets them from the record and the picker's result
     * replaces them; while they are still null, onClick refuses to submit.
     */
    private LatLng cordonneesActivite;
    private Spinner spinnerCategorie;
    private CategorieSpinnerAdapter categorieSpinnerAdapter;
    /**
     * After onCreate this list is never null, though it may be empty. Spinner positions index
     * straight into it because the adapter is built on the same list.
     */
    private List<Categorie> categorieList;
    /**
     * Category whose id is sent as idCategorie. readCacheFileData first sets it from the record,
     * and each spinner selection then overwrites it.
     */
    private Categorie categorieChoisi;
    private boolean isBrouillon = true;

    //textView: Indique le nombre de caractères restants du résumé
    private TextView textRestant;
    private ButtonRectangle btnValider;
    private CheckBox checkAdultes, checkEnfants, checkJeunes;
    /**
     * Record being edited. Its activity, localisation and genre ids are sent back unchanged with
     * the update.
     */
    private ActiviteData data;
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Queued on the main thread so map setup runs after the current callback. onResume calls
        // setUpMapIfNeeded too, and its null check means the map is configured only once it has
        // been obtained.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setUpMapIfNeeded();
            }
        });

        aq = new AQuery(this);

        //Lecture de la liste des catégories à partir de fichier caché
        CacheFile cacheFile = (CacheFile) Cache.readData(this, "categories");
        // readData returns null when nothing is cached. The list then stays null and is replaced
        // by an empty one just below, so the spinner and the id search still work.
        if (cacheFile != null) {
            categorieList = cacheFile.getCategories();
        }

        //Si la liste n'existe pas, je la recrée
        if (categorieList == null)
            categorieList = new ArrayList<Categorie>();

        //Récupération des données de l'activité passées par l'intent
        data = (ActiviteData) getIntent().getExtras().getSerializable("DETAILS_DATA");


        //Mettre le nom de l'activité comme titre
        setTitle("Modifier - "+data.getActivite().getLibelleActivite());

        spinnerCategorie = (Spinner) findViewById(R.id.spinnerCategorie);

        // The adapter and categorieChoisi's lookup share categorieList, which keeps spinner
        // positions and list indexes aligned.
        categorieSpinnerAdapter = new CategorieSpinnerAdapter(this, categorieList);
        spinnerCategorie.setAdapter(categorieSpinnerAdapter);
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
        // The layout is activity_create_new_service, so the button label is changed here for
        // updating.
        btnValider.setText("Mise à jour");
        btnValider.setOnClickListener(this);

        //Action enclenché lors de la saisi du résumé
        editResume.addTextChangedListener(new CompteurResume(textRestant));

        // Must run after every view is found and the counter is attached, so setting the résumé
        // text fires the counter and shows the remaining count at once.
        readCacheFileData();

    }

    /**
     * Compteur des caractères restants du résumé, que le formulaire de création utilise aussi.
     */
    static class CompteurResume implements TextWatcher {
        private final TextView textRestant;

        CompteurResume(TextView textRestant) {
            this.textRestant = textRestant;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputed from the whole text on each change, so pasting or deleting blocks is
            // counted correctly.
            int nbChar = s.toString().length();
            // The résumé limit is 100 characters, and leftChar goes negative past it. Example: 93
            // characters gives 7 left (orange), 100 gives 0 (still orange, "0 caractère(s)
            // restant"), and 105 gives -5, shown in red as "5 caractère(s) en trop".
            int leftChar = 100 - nbChar;
            textRestant.setText(Integer.toString(leftChar) + " caractère(s) restant");
            // Reset to blue on every change so an orange or red colour from an earlier length does
            // not stay after text is deleted.
            textRestant.setTextColor(Color.BLUE);

            if (leftChar < 10 && leftChar >= 0)
                textRestant.setTextColor(Color.argb(255, 255, 126, 0));
            else {
                if (leftChar <= 0) {
                    textRestant.setTextColor(Color.RED);
                    textRestant.setText(Integer.toString(Math.abs(leftChar)) + " caractère(s) en trop");
                }
            }
        }
    }

    //Remplissage des différents champs à partir des données récupérées de l'activité à modifier
    private void readCacheFileData() {
        // Fills the form from the intent's record, not from a cache file. The three audience check
        // boxes mirror the record's genre flags.
        editNomActivite.setText(data.getActivite().getLibelleActivite());
        editContacts.setText(data.getActivite().getContacts());
        editResume.setText(data.getActivite().getResumeActivite());
        editDescription.setText(data.getActivite().getDescriptionActivite());
        editInnovation.setText(data.getActivite().getInnovationActivite());
        editMobileMoneyNum.setText(data.getActivite().getNumMobileMoney());
        checkAdultes.setChecked(data.getGenre().isAdulte());
        checkEnfants.setChecked(data.getGenre().isEnfant());
        checkJeunes.setChecked(data.getGenre().isJeune());

        // Inverse of onClick's mapping: 1 is 7j/24, 2 is 24h24 and 3 is working days. Any other id
        // leaves the working-days button checked.
        int checkId = R.id.radioBtnJouvrable;
        switch (data.getActivite().getIdDisponibilite()) {
            case 1:
                checkId = R.id.radioBtn7j24;
                break;
            case 2:
                checkId = R.id.radioBtn24h24;
                break;
            case 3:
                checkId = R.id.radioBtnJouvrable;
                break;
        }
        radioGroupDisponibilite.check(checkId);

        categorieChoisi = data.getCategorie();

        //Recherche dans la liste de categorie, celle associée à l'activité
        int index = 0;
        for (int i = 0; i < categorieList.size(); i++) {
            // Categories are matched by id. When no id matches, index stays 0 and the spinner
            // shows the first category.
            if (categorieChoisi.id == categorieList.get(i).id) {
                index = i;
                break;
            }
        }
        spinnerCategorie.setSelection(index);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1001) {
            // The picker returns its LatLng under "CORDONNEES_ACTIVITE". It replaces the record's
            // coordinates, so it is what onClick sends.
            cordonneesActivite = (LatLng) data.getExtras().get("CORDONNEES_ACTIVITE");

            MarkerOptions markerOptions = new MarkerOptions();

            // Setting the position for the marker
            markerOptions.position(cordonneesActivite);

            // Setting the title for the marker.
            // This will be displayed on taping the marker
            markerOptions.title(editNomActivite.getText().toString());

            //Définir l'icone du marqueur
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

            // Clears the previously touched position
            googleMap.clear();

            // Placing a marker on the touched position
            googleMap.addMarker(markerOptions);
            // Zoom 14, the same as in setUpMap, so a picked location is framed like the stored
            // one.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    cordonneesActivite, 14));
        }
        // Passed on to the superclass for every result code, including 1001.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button finishes directly, without the double-press confirmation that
            // onBackPressed asks for.
            case android.R.id.home:
                //Si le bouton de retour est activé...
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }


    /**
     * getMap can return null while the fragment's map is not ready. googleMap then stays null and
     * the next onResume tries again; setUpMap runs only once a map is obtained.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (googleMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.localMap))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (googleMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        googleMap.setMyLocationEnabled(false);
        // A tap anywhere opens the picker instead of placing a marker here. The current name is
        // passed as "NOM_ACTIVITE" for the picker to show.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //Démarrer l'activité de choix de localisation
                Intent mapIntent = new Intent(getApplicationContext(), GoogleMapActivity.class);
                mapIntent.putExtra("NOM_ACTIVITE", editNomActivite.getText().toString());
                startActivityForResult(mapIntent, LOCATION_ACTIVITE_REQUEST_CODE);

            }
        });
        if (data != null) {
            // Coordinates are taken from the record even when they are zero. Only the marker below
            // depends on the zero test, so onClick's null check still passes.
            cordonneesActivite = new LatLng(data.getLocalisation().getLatitude(),
                    data.getLocalisation().getLongitude());

            // The marker is drawn only when both latitude and longitude are non-zero; otherwise
            // the map stays empty until the user picks a location.
            if (data.getLocalisation().getLatitude() != 0 && data.getLocalisation().getLongitude() != 0) {
                MarkerOptions markerOptions = new MarkerOptions();

                // Setting the position for the marker
                markerOptions.position(cordonneesActivite);

                // Setting the title for the marker.
                // This will be displayed on taping the marker
                markerOptions.title(editNomActivite.getText().toString());

                //Définir l'icone du marqueur
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                // Clears the previously touched position
                googleMap.clear();

                // Placing a marker on the touched position
                googleMap.addMarker(markerOptions);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        cordonneesActivite, 14));
            }
        }
    }

    /**
     * Sends the enfant, jeune and adulte flags as 1 or 0 rather than true or false.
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

        // Checks stop at the first failure and focus that field. Trimming makes text of only
        // spaces count as empty, while innovation and the mobile money number may stay blank.
        if (isEmpty(nomActivite, true)) {
            editNomActivite.requestFocus();
            Toast.makeText(this, "Nom de l'activité non renseigné !", Toast.LENGTH_LONG).show();
        } else if (isEmpty(contacts, true)) {
            editContacts.requestFocus();
            Toast.makeText(this, "Les contacts sont obligatoires !", Toast.LENGTH_LONG).show();
        } else if (isEmpty(resume, true)) {
            editResume.requestFocus();
            Toast.makeText(this, "Champ resumé obligatoire  !", Toast.LENGTH_LONG).show();
        } else if (isEmpty(description, true)) {
            editDescription.requestFocus();
            Toast.makeText(this, "Champ description obligatoire  !", Toast.LENGTH_LONG).show();
        } else if (cordonneesActivite == null) {
            // No field gets focus here, since the location is chosen through the map picker.
            Toast.makeText(this, "Selectionnez l'emplacement de votre activité SVP !", Toast.LENGTH_LONG).show();
        } else if (categorieChoisi == null) {
            Toast.makeText(this, "Selectionnez la catégorie dans laquelle se trouve votre activité SVP !", Toast.LENGTH_LONG).show();
        } else {
            final boolean enfant = checkEnfants.isChecked(), jeune = checkJeunes.isChecked(), adulte = checkAdultes.isChecked();
            // At least one audience box must be checked. Example: all three unchecked shows this
            // message and sends nothing.
            if (!enfant && !jeune && !adulte)
                Toast.makeText(this, "Cocher au moins un genre de personne que vous visez.", Toast.LENGTH_LONG).show();
            else {

                //Disponibilité de l'activité
                int idDisponibilite = 1;//Service 7j/7 24h24
                // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no
                // case and keeps the default of 1.
                switch (radioGroupDisponibilite.getCheckedRadioButtonId()) {
                    case R.id.radioBtn7j24:
                        idDisponibilite = 1;
                        break;
                    case R.id.radioBtn24h24:
                        idDisponibilite = 2;
                        break;
                    case R.id.radioBtnJouvrable:
                        idDisponibilite = 3;
                        break;
                }
                // Disabled so a second tap cannot send a second update while the request is
                // pending. It is re-enabled only when the response is null or unreadable.
                btnValider.setEnabled(false);
                // Current user read from the cache under SAVED_USER_DATA_CONNECTION; only its id
                // is sent, as idUser.
                User u = (User) Cache.readData(this, Constantes.SAVED_USER_DATA_CONNECTION);
                isBrouillon = false;
                // Endpoint built from the url_local_hotspot string resource followed by the update
                // script's path.
                final String url = getString(R.string.url_local_hotspot) + "process/ModifierActivite.php";

                Map<String, Object> params = new HashMap<String, Object>();
                // Ids of the activity, localisation and genre come from the original record, not
                // from the form, so the request targets the existing entries.
                params.put("idActivite", data.getActivite().getIdActivite());
                params.put("idUser", u.getIdUser());
                params.put("nomActivite", nomActivite);
                params.put("contacts", contacts);
                params.put("resume", resume);
                params.put("description", description);
                params.put("innovation", innovation);
                params.put("mobileMoneyNum", mobileMoneyNum);
                params.put("idCategorie", categorieChoisi.id);
                params.put("idLocalisation", data.getLocalisation().getIdLocalisation());
                params.put("latitude", cordonneesActivite.latitude);
                params.put("longitude", cordonneesActivite.longitude);
                params.put("idGenre", data.getGenre().getIdGenre());
                params.put("enfant", boolToInt(enfant));
                params.put("jeune", boolToInt(jeune));
                params.put("adulte", boolToInt(adulte));
                params.put("idDisponibilite", idDisponibilite);

                // Posts params and parses the reply as a JSONObject. expire(0) and
                // fileCache(false) switch off AQuery's cache lookup, so each tap reaches the
                // server.
                aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        if (json != null) {
                            try {
                                //Si la mise à jour de l'activité s'est déroulée sans souci...
                                if (json.getString("statut").equalsIgnoreCase("ok")) {
                                    Toast.makeText(aq.getContext(), "Activité mise à jour avec succès !", Toast.LENGTH_LONG).show();
                                    // Result code 1002 tells the calling screen that the update
                                    // succeeded before this screen closes.
                                    setResult(1002);
                                    finish();
                                } else {
                                    Toast.makeText(aq.getContext(), "Une erreur s'est produite !", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                btnValider.setEnabled(true);
                                Toast.makeText(aq.getContext(), "Une erreur s'est produite !", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            btnValider.setEnabled(true);
                            Toast.makeText(aq.getContext(), "Une erreur c'est produite pendant la modification de l'activité !", Toast.LENGTH_LONG).show();
                        }
                    }
                }.expire(0).fileCache(false));
            }
        }
    }

    //Vérifie si la chaine de caractère a 0 de longueur
    private boolean isEmpty(String s, boolean trimmed) {
        // All callers pass true, so fields containing only spaces count as empty.
        if (trimmed)
            s = s.trim();
        return s.length() <= 0;
    }

    /**
     * Set by the first back press and cleared by a delayed runnable 4000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s only warns, and a second press before 4 s closes the screen. A
        // press after the flag has been cleared warns again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Appuyez une seconde fois pour annuler les modifications !", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 4000);
        }

    }
}
