/*
 * Feeds a list of ActiviteItem to a list view, one row per item, and reuses recycled rows through
 * a ViewHolder kept in each row's tag. setActivites swaps the backing list and asks the view to
 * redraw. getView fills a row's title, summary and comment count, then loads the category image
 * with AQuery.
 */
package bf.innovteam.servicepourtous.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bf.innovteam.servicepourtous.R;
import bf.innovteam.servicepourtous.data.ActiviteItem;
import bf.innovteam.servicepourtous.data.Categorie;

import com.androidquery.AQuery;

import java.util.List;

/**
 * Adapter personnalise qui permet de remplir une liste avec 
 * les activites
 * 
 */
public class ActiviteAdapter extends BaseAdapter
{
	private Context context;
	private List<ActiviteItem> activites;
	
	/**
	 * Stores the given list reference as is, without copying it, and notifies observers so the
	 * list view asks again for the count and the rows.
	 */
	public void setActivites(List<ActiviteItem> activites){
		this.activites = activites;
		notifyDataSetChanged();
	}
	
	public ActiviteAdapter(Context context, List<ActiviteItem> activites)
	{
		this.context = context;
		this.activites = activites;
	}

	@Override
	public int getCount()
	{
		return activites.size();
	}

	@Override
	public Object getItem(int position)
	{
		return activites.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		
		// A new row is inflated and its three text views are looked up once, while recycled rows
		// get them back from the tag, which spares repeated lookups.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			
			convertView = View.inflate(context, R.layout.view_activite_item, null);
			
			viewHolder.titreActivite = (TextView) convertView.findViewById(R.id.titreActiviteTextView);
			viewHolder.resumeActivite = (TextView) convertView.findViewById(R.id.resumeActiviteTextView);
			viewHolder.infosActivite = (TextView) convertView.findViewById(R.id.infosActiviteTextView);
			
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ActiviteItem activite = (ActiviteItem)getItem(position);
		
		viewHolder.titreActivite.setText(activite.getData().getActivite().getLibelleActivite());
		viewHolder.resumeActivite.setText(activite.getData().getActivite().getResumeActivite());
		// The count is joined to a fixed word, so 3 comments display as 3 commentaire.
		viewHolder.infosActivite.setText(activite.getData().getInfos().getNbreCommentaire()+" commentaire");
		
		AQuery aQuery = new AQuery(convertView);
		Bitmap preset = aQuery.getCachedImage(R.drawable.no_categorie_image);
		Categorie categorie = activite.getData().getCategorie();
		// With a category, its pathImage is loaded with AQuery's memory and file caches, and the
		// cached placeholder bitmap shows until the image arrives. Without one, the placeholder
		// drawable is set directly.
		if(categorie!=null){
			aQuery.id(R.id.activiteImageView).image(activite.getData().getCategorie().pathImage, true, true, 0, 0, preset, 0, 1.0f);
		}else{
			aQuery.id(R.id.activiteImageView).image(R.drawable.no_categorie_image);
		}
		
		
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView titreActivite;
		public TextView resumeActivite;
		public TextView infosActivite;
	}
}
