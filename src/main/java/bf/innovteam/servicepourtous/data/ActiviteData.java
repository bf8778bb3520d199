/*
 * Groups everything known about one activity: the activity itself, its location, its target
 * public, its infos, its comments, its author and its category. Each field is set through its
 * setter and stays null until then. Writing an entry fails unless each object it holds is itself
 * serializable.
 */
package bf.innovteam.servicepourtous.data;

import bf.innovteam.servicepourtous.json.Activite;
import bf.innovteam.servicepourtous.json.Commentaire;
import bf.innovteam.servicepourtous.json.Genre;
import bf.innovteam.servicepourtous.json.Infos;
import bf.innovteam.servicepourtous.json.Localisation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One list entry as JsonParser.parse builds it. Serializable, since it travels in Intents and in
 * the cache.
 */
public class ActiviteData implements Serializable {
	/**
	 * Fixed, so cached entries can still be read while the class stays compatible. A change the
	 * stored data can't follow makes Cache.readData return null for them.
	 */
	private static final long serialVersionUID = 1L;

	private Activite activite;
	private Localisation localisation;
	private Genre genre;
	private Infos infos;
	/**
	 * Declared as ArrayList, a serializable type, rather than the List interface.
	 */
	private ArrayList<Commentaire> commentaires;
	private User user;
	private Categorie categorie;

	public Activite getActivite() {
		return activite;
	}

	public void setActivite(Activite activite) {
		this.activite = activite;
	}

	public Localisation getLocalisation() {
		return localisation;
	}

	public void setLocalisation(Localisation localisation) {
		this.localisation = localisation;
	}

	public Genre getGenre() {
		return genre;
	}

	public void setGenre(Genre genre) {
		this.genre = genre;
	}

	public Infos getInfos() {
		return infos;
	}

	public void setInfos(Infos infos) {
		this.infos = infos;
	}

	public ArrayList<Commentaire> getCommentaires() {
		return commentaires;
	}

	public void setCommentaires(ArrayList<Commentaire> commentaires) {
		this.commentaires = commentaires;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Categorie getCategorie() {
		return categorie;
	}

	public void setCategorie(Categorie categorie) {
		this.categorie = categorie;
	}
}
