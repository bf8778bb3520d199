/*
 * Shows one comment in a LinearLayout. Both constructors run init, which inflates the comment item
 * layout into this view and keeps its three text views, and bind later copies a Commentaire's
 * name, date and content into them.
 */
package bf.innovteam.servicepourtous.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bf.innovteam.servicepourtous.R;
import bf.innovteam.servicepourtous.json.Commentaire;

public class CommentaireView extends LinearLayout {


	private Commentaire commentaire;

	private TextView textTitre;
	private TextView textDate;
	private TextView textContenu;

	private View convertView;

	public CommentaireView(Context context) {
		super(context);
		init();
	}

	public CommentaireView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init()
	{
		convertView = inflate(getContext(), R.layout.view_item_commentaire, this);

		textTitre = (TextView) convertView.findViewById(R.id.commentTitre);
		textDate = (TextView) convertView.findViewById(R.id.commentDate);
		textContenu = (TextView) convertView.findViewById(R.id.commentText);
	}

	public void bind(Commentaire commentaire)
	{
		this.commentaire = commentaire;


		// Prefixing an empty string turns the value into text, so a null name or content shows as
		// the word null, while the date is passed unchanged.
		textTitre.setText(""+this.commentaire.getNomUser());
		textDate.setText(this.commentaire.getDateCommentaire());
		textContenu.setText(""+this.commentaire.getContenuComentaire());
	}
}
