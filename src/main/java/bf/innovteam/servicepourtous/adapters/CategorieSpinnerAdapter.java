/*
 * Keeps CategorieAdapter's list but draws each row as the platform's simple_spinner_dropdown_item
 * showing only the category's libelle, with no image.
 */
package bf.innovteam.servicepourtous.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bf.innovteam.servicepourtous.data.Categorie;

import java.util.List;

/**
 * Lignes du spinner de choix de categorie : le libelle de chacune
 */
public class CategorieSpinnerAdapter extends CategorieAdapter
{
	public CategorieSpinnerAdapter(Context context, List<Categorie> categories)
	{
		super(context, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// The cast below holds because this platform layout's root view is itself a text view.
			convertView = View.inflate(context, android.R.layout.simple_spinner_dropdown_item, null);
		}
		((TextView) convertView).setText(categories.get(position).libelle);
		return convertView;
	}
}
