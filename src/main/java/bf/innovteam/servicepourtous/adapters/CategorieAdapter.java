/*
 * Grid adapter over a list of Categorie. Each cell is inflated from view_categorie_item, shows the
 * category's libelle and loads the image at pathImage through AQuery, with a local placeholder
 * shown meanwhile. setCategories swaps in a new list and tells the grid to redraw.
 * CategorieSpinnerAdapter reuses the context and list fields below.
 */
package bf.innovteam.servicepourtous.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bf.innovteam.servicepourtous.R;
import bf.innovteam.servicepourtous.data.Categorie;

import com.androidquery.AQuery;

import java.util.List;

/**
 * Adapter personnalise qui remplit la grille des categories
 */
public class CategorieAdapter extends BaseAdapter
{
	protected Context context;
	/**
	 * The caller's list is stored by reference, not copied, and must not be null, since getCount
	 * reads its size.
	 */
	protected List<Categorie> categories;

	/**
	 * notifyDataSetChanged makes the grid call getCount and getView again on the new list.
	 */
	public void setCategories(List<Categorie> categories){
		this.categories = categories;
		notifyDataSetChanged();
	}

	public CategorieAdapter(Context context, List<Categorie> categories)
	{
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount()
	{
		return categories.size();
	}

	@Override
	public Object getItem(int position)
	{
		return categories.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled cell is reused and only its text and image are replaced.
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.view_categorie_item, null);
		}

		Categorie categorie = (Categorie) getItem(position);
		((TextView) convertView.findViewById(R.id.libelleCategorieTextView)).setText(categorie.libelle);

		AQuery aQuery = new AQuery(convertView);
		// Placeholder bitmap shown while the remote category image loads, as in ActiviteAdapter.
		Bitmap preset = aQuery.getCachedImage(R.drawable.no_categorie_image);
		// The remote image is kept in AQuery's memory and file caches, and the preset bitmap fills
		// the cell until the download ends.
		aQuery.id(R.id.categorieImageView).image(categorie.pathImage, true, true, 0, 0, preset, 0, 1.0f);

		return convertView;
	}
}
