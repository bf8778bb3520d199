/*
 * Checks the e-mail and password typed on the screen, then sends both to the server's
 * process/Connexion.php through AQuery. An "ok" status in the JSON reply becomes a User built from
 * the reply's "data" object, which is saved through Cache before the screen closes. A refused
 * login or an empty reply opens a dialog and leaves the form open for another try. Account
 * creation runs in InscriptionActivity, started for a result, and onActivityResult closes this
 * screen the same way a login does.
 */
package bf.innovteam.servicepourtous;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.Constantes;
import bf.innovteam.servicepourtous.data.User;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.gc.materialdesign.views.ButtonFlat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in and caches it; returns 5000 once a user is cached, here or by InscriptionActivity.
 */
public class ConnexionActivity extends ActionBarActivity {

	/**
	 * Lets onActivityResult tell the account creation screen's answer apart from any other result.
	 */
	private static final int INSCRIPTION_REQUEST_CODE = 2000;
	private EditText email, password;
	private ButtonFlat btnConnexion, btnCreerCompte;
	/**
	 * Shared by both failure dialogs; each use sets the title, button and message again, so no
	 * text carries over from the previous dialog.
	 */
	private AlertDialog.Builder builder;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connexion);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		aq = new AQuery(this);
		email = (EditText) findViewById(R.id.editEmail);
		password = (EditText) findViewById(R.id.editPass);
		btnConnexion = (ButtonFlat) findViewById(R.id.btnValiderConnexion);
		btnCreerCompte = (ButtonFlat) findViewById(R.id.btnCreerCompte);
		builder = new AlertDialog.Builder(this);

		btnCreerCompte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ConnexionActivity.this, InscriptionActivity.class),
						INSCRIPTION_REQUEST_CODE);
			}
		});

		btnConnexion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String myEmail = email.getText().toString();
				// The e-mail is checked before the password is read, so "awa@" stops with the
				// address toast even when the password is also empty.
				if (!Constantes.isValidEmail(myEmail)) {
					Toast.makeText(getApplicationContext(), "Adresse mail invalide !", Toast.LENGTH_LONG).show();
					return;
				}
				String myPassword = password.getText().toString();
				// Only an empty password is refused here; any non-empty text, spaces included,
				// goes to the server.
				if (myPassword.length() <= 0) {
					Toast.makeText(getApplicationContext(), "Mot de passe non renseigné !", Toast.LENGTH_LONG).show();
					return;
				}
				String url = getString(R.string.url_local_hotspot) + "process/Connexion.php";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("email", myEmail);
				params.put("password", myPassword);
				aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// A null reply means nothing parseable came back, as when the server is
						// stopped, and this gives the connection dialog rather than the
						// wrong-credentials one.
						if (json != null) {
							try {
								if (json.getString(Constantes.CONNECTION_STATUT).equalsIgnoreCase("ok")) {
									JSONObject userJson = json.getJSONObject("data");
									// All five "data" fields must be present; if one is missing, a
									// JSONException is printed, nothing is cached and the screen
									// stays open with no message.
									User userData = new User(userJson.getInt("idUser"),
											userJson.getString("nomUser"), userJson.getString("emailUser"),
											userJson.getString("passwordUser"), userJson.getString("dateInsUser"));
									// Saved with external false because Cache.readData only reads
									// from the private files directory, so other screens can find
									// the user there.
									Cache.saveData(getApplicationContext(),
											Constantes.SAVED_USER_DATA_CONNECTION, userData, false);
									setResult(5000);
									finish();
								} else {
									builder.setTitle("Easy Services").setNegativeButton("OK", null)
											.setMessage("Adresse mail ou mot de passe incorrect !").create().show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							builder.setTitle("Connection echouée").setNegativeButton("OK", null)
									.setMessage("Impossible de joindre le serveur distant. Verifiez que vous êtes connecté à internet puis réessayer.")
									.create().show();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// InscriptionActivity returns 1001 once it has cached the new user.
		if (requestCode == INSCRIPTION_REQUEST_CODE && resultCode == 1001) {
			// Any other result from account creation, such as a cancel, leaves the login form
			// open.
			setResult(5000);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen without setting a result, so the caller gets the default
		// cancelled code.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
