/*
 * Either list may be null: it stays null unless its setter was called. CreateNewServiceActivity
 * reads getCategories from the "categories" key and uses an empty list when it is null.
 */
package bf.innovteam.servicepourtous.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a list screen saves through Cache: its activities or its categories.
 */
public class CacheFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<ActiviteItem> items;
	private ArrayList<Categorie> categories;

	public ArrayList<ActiviteItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ActiviteItem> items) {
		this.items = items;
	}

	public ArrayList<Categorie> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Categorie> categories) {
		this.categories = categories;
	}
}
