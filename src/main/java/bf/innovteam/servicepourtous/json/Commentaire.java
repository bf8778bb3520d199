/*
 * Holds one comment on an activity, built by JsonParser.parse from each element of an entry's
 * "commentaires" array; idActivite links it back to its activity, and nomUser carries the author's
 * name as sent, beside idUser.
 */
package bf.innovteam.servicepourtous.json;

import java.io.Serializable;

public class Commentaire implements Serializable {

	private static final long serialVersionUID = 2L;

	private int idComentaire;
	private String dateCommentaire;
	/**
	 * The JSON key read into this field is "contenuCommentaire", spelled differently from the
	 * field and its accessors, so renaming either side means updating the parser too.
	 */
	private String contenuComentaire;
	private int idUser;
	private int idActivite;
	private String nomUser;

	public int getIdComentaire() {
		return idComentaire;
	}

	public void setIdComentaire(int idComentaire) {
		this.idComentaire = idComentaire;
	}

	public String getDateCommentaire() {
		return dateCommentaire;
	}

	public void setDateCommentaire(String dateCommentaire) {
		this.dateCommentaire = dateCommentaire;
	}

	public String getContenuComentaire() {
		return contenuComentaire;
	}

	public void setContenuComentaire(String contenuComentaire) {
		this.contenuComentaire = contenuComentaire;
	}

	public int getIdUser() {
		return idUser;
	}

	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}

	public int getIdActivite() {
		return idActivite;
	}

	public void setIdActivite(int idActivite) {
		this.idActivite = idActivite;
	}

	public String getNomUser() {
		return nomUser;
	}

	public void setNomUser(String nomUser) {
		this.nomUser = nomUser;
	}

}
