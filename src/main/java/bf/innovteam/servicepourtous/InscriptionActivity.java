/*
 * Registers a new account from the form and logs the user in. The click handler checks, in order,
 * a non-blank name, an email accepted by Constantes.isValidEmail, a password of at least four
 * characters and a matching confirmation, and stops with a toast at the first failure. Valid input
 * is posted to Register.php. An "ok" reply's data object becomes a User, saved in Cache under the
 * key DetailsActivity reads, and the activity finishes with result code 1001. Other replies show a
 * dialog.
 */
package bf.innovteam.servicepourtous;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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

public class InscriptionActivity extends ActionBarActivity {

	private EditText nomComplet, email, password, passwordBis;
	private ButtonFlat btnValiderInsc;
	private ProgressDialog dialog;
	private AlertDialog.Builder builder;
	/**
	 * Bound to this activity and used for the registration request.
	 */
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inscription);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		aq = new AQuery(this);
		nomComplet = (EditText) findViewById(R.id.editNomComplet);
		email = (EditText) findViewById(R.id.editEmail);
		password = (EditText) findViewById(R.id.editPass);
		passwordBis = (EditText) findViewById(R.id.editPassConfirm);
		btnValiderInsc = (ButtonFlat) findViewById(R.id.btnValiderInscription);
		// The progress dialog can be dismissed with Back but not by touching outside it.
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("Inscription");
		dialog.setMessage("Enregistrement des informations...");
		// One builder is shared by the error dialogs, and each use sets its title, button and
		// message again.
		builder = new AlertDialog.Builder(this);
		btnValiderInsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String myNomComplet = nomComplet.getText().toString().trim();

				// The name is trimmed first, so a name of only spaces is rejected.
				if (myNomComplet.length() <= 0) {
					Toast.makeText(getApplicationContext(),
							"Nom complet invalide", Toast.LENGTH_LONG).show();
					return;
				}
				// Unlike the name, the email is checked and sent exactly as typed, without
				// trimming.
				String myEmail = email.getText().toString();
				if (Constantes.isValidEmail(myEmail)) {
					String myPassword = password.getText().toString();
					String myPasswordBis = passwordBis.getText().toString();

					// The length includes spaces, so "ab  " passes the four-character minimum.
					if (myPassword.length() < 4) {
						Toast.makeText(
								getApplicationContext(),
								"Mot de passe trop court ! 4 caractères minimum.",
								Toast.LENGTH_LONG).show();
						return;
					}

					// The comparison is exact and case-sensitive.
					if (!myPassword.equals(myPasswordBis)) {
						Toast.makeText(getApplicationContext(),
								"Les mots de passe saisis ne sont pas identiques !",
								Toast.LENGTH_LONG).show();
					} else {
						String url = getString(R.string.url_local_hotspot)
								+ "process/Register.php";
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("nomComplet", myNomComplet);
						params.put("email", myEmail);
						params.put("password", myPassword);
						// AQuery posts the three form fields, and the callback runs on the UI
						// thread.
						aq.ajax(url, params, JSONObject.class,
								new AjaxCallback<JSONObject>() {
									@Override
									public void callback(String url,
											JSONObject json, AjaxStatus status) {
										if (json != null) {
											try {

												// Case is ignored, so "OK" is also accepted.
												if (json.getString("statut")
														.equalsIgnoreCase("ok")) {

													// All five fields must be present, otherwise
													// getJSONObject or a getter throws, and the user
													// sees no message.
													JSONObject userJson = json
															.getJSONObject("data");
													int idUser = userJson
															.getInt("idUser");
													String nomUser = userJson
															.getString("nomUser");
													String emailUser = userJson
															.getString("emailUser");
													String passwordUser = userJson
															.getString("passwordUser");
													String dateInsUser = userJson
															.getString("dateInsUser");
													User userData = new User(
															idUser,
															nomUser,
															emailUser,
															passwordUser,
															dateInsUser);
													// The same key that DetailsActivity reads, so this
													// user counts as logged in there from now on.
													Cache.saveData(
															InscriptionActivity.this
																	.getApplicationContext(),
															Constantes.SAVED_USER_DATA_CONNECTION,
															userData, false);
													// Signals a successful registration to the caller
													// through code 1001.
													setResult(1001);
													finish();
												} else {
													// Any status other than "ok" is reported as an
													// existing account.
													builder.setTitle(
															"Easy Services")
															.setNegativeButton(
																	"OK", null)
															.setMessage(
																	"Ce compte existe déjà !")
															.create().show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											// A null json means the request failed or the reply
											// was not JSON.
											builder.setTitle(
													"Connection echouée")
													.setNegativeButton("OK",
															null)
													.setMessage(
															"Impossible de joindre le serveur distant. Verifiez que vous êtes connecté à internet puis réessayer.")
													.create().show();
										}
									}
								});
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Adresse mail invalide !", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}
}
