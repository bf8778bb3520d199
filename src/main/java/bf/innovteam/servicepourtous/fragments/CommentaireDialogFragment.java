/*
 * Asks for a comment in an alert dialog and posts it for one user and activity. onCreate inflates
 * the input layout and reads idUser and idActivite from the arguments. onCreateDialog wraps that
 * view in a dialog whose positive button calls onClick, which sends non-empty trimmed text through
 * save. When the server answers with any JSON object, the listener receives the text and the local
 * time of the answer.
 */
package bf.innovteam.servicepourtous.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bf.innovteam.servicepourtous.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentaireDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private EditText comment;
	private int idUser;
	private int idActivite;

	private View convertView;
	private OnCommentaireDialogListener onCommentaireDialogListener;

	/**
	 * Receives the trimmed text and a local yyyy-MM-dd HH:mm:ss timestamp after a post returns
	 * JSON.
	 */
	public interface OnCommentaireDialogListener{
		public void commentaireSucces(String contenu, String dateCommentaire);
	}

	public void setOnCommentaireDialogListener(OnCommentaireDialogListener listener){
		this.onCommentaireDialogListener = listener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		convertView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_comment, null);
		comment = (EditText) convertView.findViewById(R.id.editCommentaire);
		
		// getArguments must be non-null here, and getInt gives 0 for a missing key.
		idUser = getArguments().getInt("idUser");
		idActivite = getArguments().getInt("idActivite");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Commentaire");
		builder.setView(convertView);
		builder.setPositiveButton("Commenter", this);
		// A null listener makes the negative button simply close the dialog without reaching
		// onClick.
		builder.setNegativeButton("Annuler", null);
		Dialog dialog = builder.create();

		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String contenu = comment.getText().toString().trim();
		// Whitespace-only input trims to length 0 and only shows the error toast.
		if (contenu.length()>0) {
			save(contenu);
		}
		else{
			Toast.makeText(getActivity(), "Erreur : commentaire vide !", Toast.LENGTH_LONG).show();
		}

	}

	private void save(final String contenu) {

		String myUrl = getString(R.string.url_local_hotspot)+"process/Commenter.php";
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("idUser", idUser);
		param.put("idActivite", idActivite);
		param.put("contenu", contenu);

		final AQuery q = new AQuery(getActivity());

		q.ajax(myUrl, param, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url,
					JSONObject json, AjaxStatus status) {
				// Any non-null JSON counts as success; its content, including any statut field, is
				// not checked.
				if (json != null) {
					Toast.makeText(q.getContext(), "Commentaire ajouté !", Toast.LENGTH_LONG).show();

					Date actuelle = new Date();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = dateFormat.format(actuelle);

					// The listener must be set before this point, because it is called without a
					// null check.
					onCommentaireDialogListener.commentaireSucces(contenu, date);
				} else {
					Toast.makeText(q.getContext(), "Impossible d'ajouter le commentaire ! Verifiez votre connection internet.", Toast.LENGTH_LONG).show();
				}

			}
		}.expire(0));

	}

}
