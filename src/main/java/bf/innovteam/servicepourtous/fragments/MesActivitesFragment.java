/*
 * Shows the connected user's list of activities and lets them log in, log out, add an activity,
 * view or edit one, and pick a profile picture. onCreateView only binds the views.
 * onActivityCreated wires the listeners and the options dialog, and calls userConnectViewHide if a
 * user is already in Cache. userConnectViewHide switches the visible layouts, attaches the
 * animated adapter and starts getUserActivites. getUserActivites posts the user id through AQuery;
 * a reply whose "statut" is "ok" replaces activiteItems, refreshes the adapter and is saved as a
 * CacheFile. onActivityResult routes returns from the launched screens back into these methods, or
 * stores a picked image path under the "profil" preference.
 */
package bf.innovteam.servicepourtous.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bf.innovteam.servicepourtous.ConnexionActivity;
import bf.innovteam.servicepourtous.CreateNewServiceActivity;
import bf.innovteam.servicepourtous.DetailsActivity;
import bf.innovteam.servicepourtous.ModifierServiceActivity;
import bf.innovteam.servicepourtous.R;
import bf.innovteam.servicepourtous.adapters.ActiviteAdapter;
import bf.innovteam.servicepourtous.data.ActiviteItem;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.CacheFile;
import bf.innovteam.servicepourtous.data.Constantes;
import bf.innovteam.servicepourtous.data.User;
import bf.innovteam.servicepourtous.json.JsonParser;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baoyz.widget.PullRefreshLayout;
import com.gc.materialdesign.views.ButtonFloat;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MesActivitesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MesActivitesFragment extends Fragment {

    /**
     * These buttons are toggled together with unconnectLayout and userLayout: the login button is
     * visible only while nobody is connected, and the add button only after userConnectViewHide
     * has run.
     */
    private ButtonFloat btnConnexion, btnAddActivite;
    private TextView userNameTextView, btnSeDeconnecterTextView;
    private CircularImageView profilImage;
    private LinearLayout unconnectLayout, userLayout;
    /**
     * Read from Cache in onActivityCreated and again in userConnectViewHide, and set to null on
     * logout; getUserActivites does nothing but stop the refresh indicator while it is null.
     */
    private User user;
    /**
     * Request codes matched in onActivityResult: an add counts only with Activity.RESULT_OK, an
     * edit only with result code 1002, and both then refetch the list.
     */
    public static final int ADDACTIVITE_REQUEST_CODE = 3000;
    public static final int MODIFICATION_ACTIVITE_REQUEST_CODE = 4000;
    /**
     * Starts empty in onActivityCreated and is replaced by the parsed list on each successful
     * fetch, so itemSelected always indexes the most recently loaded list.
     */
    ArrayList<ActiviteItem> activiteItems;
    PullRefreshLayout layout;
    ListView listView;
    ActiviteAdapter activiteAdapter;
    SharedPreferences sharedPreferences;
    AlertDialog.Builder optionsDialog;
    AQuery aQuery;
    public static int RESULT_LOAD_IMAGE = 1;
    /**
     * Loaded from the "profil" preference in userConnectViewHide, and overwritten after a gallery
     * pick, which also writes the new path back to that preference.
     */
    String picturePath = null;
    /**
     * Stays -1 until a row is clicked; the row listener stores the position before showing
     * optionsDialog, and both dialog options read activiteItems at this index.
     */
    int itemSelected = -1;


    /**
     * Factory method to create a new instance of this fragment
     *
     * @return A Fragment.
     */
    public static MesActivitesFragment newInstance() {
        // No arguments bundle is set, because all state is built in onActivityCreated from Cache
        // and SharedPreferences.
        MesActivitesFragment fragment = new MesActivitesFragment();

        return fragment;
    }

    /**
     * Constructeur vide
     */
    public MesActivitesFragment() {
        // Required empty public constructor
    }

    /**
     * On charge le layout associé au fragment
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_mes_activites, container, false);
        // Only looks up views here; listeners and data are attached in onActivityCreated, where
        // getActivity() is available for intents, dialogs and the cache.
        unconnectLayout = (LinearLayout) convertView.findViewById(R.id.unconnectLayout);
        userLayout = (LinearLayout) convertView.findViewById(R.id.userLayout);
        btnConnexion = (ButtonFloat) convertView.findViewById(R.id.btnConnexion);
        btnAddActivite = (ButtonFloat) convertView.findViewById(R.id.btnAddActivite);
        btnSeDeconnecterTextView = (TextView) convertView.findViewById(R.id.btnSeDeconnecterTextView);
        userNameTextView = (TextView) convertView.findViewById(R.id.userNameTextView);
        profilImage = (CircularImageView) convertView.findViewById(R.id.profilImage);
        layout = (PullRefreshLayout) convertView.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) convertView.findViewById(R.id.listView);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // AQuery bound to the activity runs the HTTP request in getUserActivites and supplies the
        // context for its toasts.
        aQuery = new AQuery(getActivity());
        activiteItems = new ArrayList<>();
        // The private "pref" file holds, in this class, only the profile image path under the key
        // "profil".
        sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);


        //Initialisation de la boite de dialogue pour le choix à l'utilisateur
        final String[] options = {"Afficher", "Modifier"};
        // The builder is kept as a field, and each row click calls show() on it, which builds and
        // displays a fresh dialog from the same items and listener.
        optionsDialog = new AlertDialog.Builder(getActivity());

        optionsDialog.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                    // Both options pass the selected item's getData() under the "DETAILS_DATA"
                    // extra; only editing is started for a result, so that a successful edit can
                    // trigger a refetch.
                    case 0:
                        Intent detailIntent = new Intent(getActivity(), DetailsActivity.class);
                        detailIntent.putExtra("DETAILS_DATA", activiteItems.get(itemSelected).getData());
                        startActivity(detailIntent);
                        break;
                    case 1:
                        Intent modifierIntent = new Intent(getActivity(), ModifierServiceActivity.class);
                        modifierIntent.putExtra("DETAILS_DATA", activiteItems.get(itemSelected).getData());
                        startActivityForResult(modifierIntent, MODIFICATION_ACTIVITE_REQUEST_CODE);
                        break;
                }

            }

        });
        optionsDialog.setTitle("Options");
        optionsDialog.create();


        //On recupère les infos du user s'il en et recharger ses données
        user = (User) Cache.readData(getActivity(), Constantes.SAVED_USER_DATA_CONNECTION);
        // A user saved by an earlier login restores the connected view directly, without going
        // through the login screen.
        if (user != null) {
            userConnectViewHide();
        }

        //On écoute sur le boutton connexion pour se connecter
        btnConnexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent connexionIntent = new Intent(getActivity(), ConnexionActivity.class);
                // Request code 1000 is matched in onActivityResult together with result code 5000
                // to switch to the connected view.
                startActivityForResult(connexionIntent, 1000);
            }
        });

        //On écoute sur le boutton "Add" et on lance l'interface de création d'activité
        btnAddActivite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addActiviteIntent = new Intent(getActivity(), CreateNewServiceActivity.class);
                startActivityForResult(addActiviteIntent, ADDACTIVITE_REQUEST_CODE);
            }
        });

        //On écoute l'action lors du click sur l'imageProfil
        profilImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery picker on external images; the returned content Uri is turned
                // into a file path in onActivityResult.
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        // Pull-to-refresh reruns the fetch. getUserActivites clears the indicator itself, either
        // at once when no user is connected or at the end of its callback.
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserActivites();
            }
        });

    }

    /**
     * Permet de cacher le layout de connexion de l'utilisateur et de reengager ses données
     */
    private void userConnectViewHide() {
        // Reads the cache again so that, after a login result, user holds the account that was
        // just saved rather than the null read earlier in onActivityCreated.
        user = (User) Cache.readData(getActivity(), Constantes.SAVED_USER_DATA_CONNECTION);
        unconnectLayout.setVisibility(View.GONE);
        btnConnexion.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);
        btnAddActivite.setVisibility(View.VISIBLE);
        userNameTextView.setText(user.getNomUser());

        picturePath = sharedPreferences.getString("profil", null);

        //Lors du click sur le boutton btnSeDeconnecterTextView
        btnSeDeconnecterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Se déconnecter...")
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The layouts switch back to the login state only when the cache
                                // deletion reports success; otherwise a toast is shown and the
                                // user stays connected.
                                boolean result = Cache.deleteData(getActivity(), Constantes.SAVED_USER_DATA_CONNECTION, false);
                                if (result) {
                                    user = null;
                                    unconnectLayout.setVisibility(View.VISIBLE);
                                    btnConnexion.setVisibility(View.VISIBLE);
                                    userLayout.setVisibility(View.GONE);
                                    btnAddActivite.setVisibility(View.GONE);
                                } else {
                                    Toast.makeText(getActivity(), "Erreur pendant la deconnection. Veillez réessayer !", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("Non", null).setCancelable(true)
                        .setMessage("Voulez-vous vous déconnecter ?").create();
                dialog.show();
            }
        });

        //On initialise l'adapter avec les differentes activités du user. D'abord on apporte l'effet d'animation puis on attache la liste
        activiteAdapter = new ActiviteAdapter(getActivity(), activiteItems);
        // The ActiviteAdapter is wrapped first in the alpha animation and then in the swing-bottom
        // animation; the outer adapter is given the ListView before it is set on it.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(activiteAdapter);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(animationAdapter);
        swingBottomInAnimationAdapter.setAbsListView(listView);
        listView.setAdapter(swingBottomInAnimationAdapter);

        //Lors d'un clicking sur un des items de la ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before the dialog is shown, because the dialog's click
                // handler has no other way to know which row was chosen.
                itemSelected = position;
                optionsDialog.show();
            }
        });

        //On récupère l'image profile du user
        if (picturePath != null) {
            // Decodes the stored file at full size into the circular image view.
            Bitmap bmpProfil = BitmapFactory.decodeFile(picturePath);
            profilImage.setImageBitmap(bmpProfil);
        }

        // Loads the list each time the connected view is set up, both at startup and after a
        // login.
        getUserActivites();
    }

    /**
     * Cette méthode permet de charger les activités du user depuis le serveur, de les afficher
     * et de les mettre en cache
     */
    private void getUserActivites() {
        //Aucun utilisateur connecté : rien à charger
        if (user == null) {
            layout.setRefreshing(false);
            return;
        }
        // The endpoint is the url_local_hotspot string resource followed by the script path.
        String url = getString(R.string.url_local_hotspot) + "process/UserActivites.php";

        //Parametres
        Map<String, Object> params = new HashMap<String, Object>();
        // The only request parameter is the user's id, which is also logged.
        params.put("idUser", user.getIdUser());
        Log.i(MesActivitesFragment.class.getSimpleName(), user.getIdUser() + "");
        //Requete
        aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A null json means the request failed or the reply could not be read as JSON, so
                // the toast asks the user to check their connection.
                if (json != null) {
                    try {
                        // The status is compared ignoring case, so "OK" and "ok" both count. A
                        // missing "statut" key throws JSONException and leads to the parse-error
                        // toast.
                        if (json.getString("statut").equalsIgnoreCase("ok")) {
                            // The field and the adapter are given the same new list, so later row
                            // clicks index exactly what is displayed.
                            activiteItems = JsonParser.parse(json);
                            activiteAdapter.setActivites(activiteItems);
                            //On met en cache la liste des activités
                            CacheFile file = new CacheFile();
                            file.setItems(activiteItems);
                            // The key joins the user name, "_" and the current Date.toString(), so
                            // each successful fetch is saved under its own new entry.
                            Cache.saveData(getActivity(), user.getNomUser()
                                    + "_" + new Date().toString(), file, false);

                        } else {
                            Toast.makeText(aQuery.getContext(), "Impossible de charger les données ! Veuillez recommencer plus tard.", Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(aQuery.getContext(), "Impossible de parser les données reçues", Toast.LENGTH_LONG)
                                .show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(aQuery.getContext(), "Impossible de charger les données ! Verifiez que vous êtes bien connecté à internet puis réessayer.",
                            Toast.LENGTH_LONG).show();
                }
                //On cache le layout de chargement
                layout.setRefreshing(false);
            }
        });
    }

    /**
     * Cette méthode est appelée lors du retour des interfaces lancées depuis ce fragment
     * (connexion, modification d'activité, choix de l'image de profil)
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 5000 from the login request switches to the connected view; any other
        // result leaves the login layout in place.
        if (requestCode == 1000 && resultCode == 5000) {
            userConnectViewHide();
        } else if (requestCode == MODIFICATION_ACTIVITE_REQUEST_CODE
                && resultCode == 1002) {
            // After an edit returns 1002, the whole list is fetched again rather than patching the
            // single item.
            getUserActivites();
        } else if (requestCode == ADDACTIVITE_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            getUserActivites();
        }

        // This check is separate from the chain above. It relies on RESULT_LOAD_IMAGE (1)
        // differing from 1000, 3000 and 4000, so at most one branch matches.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
                && null != data) {
            // The content Uri is resolved to a file path through the MediaStore DATA column,
            // taking the first row of the query.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();


            // The image is shown at once and the path is saved, so userConnectViewHide can reload
            // the same picture on the next start.
            Bitmap bmpProfil = BitmapFactory.decodeFile(picturePath);
            profilImage.setImageBitmap(bmpProfil);
            sharedPreferences.edit().putString("profil", picturePath).apply();
        }
        // The superclass call runs after all handling, whichever request code arrived.
        super.onActivityResult(requestCode, resultCode, data);
    }



}
