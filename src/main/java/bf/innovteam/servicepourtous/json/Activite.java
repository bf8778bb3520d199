/*
 * Holds one activity record as read from the "activite" object of each entry in JsonParser.parse,
 * with owner, category, location, availability and genre kept as integer ids rather than objects.
 * The parser fills every field through the setters, then stores the instance in an ActiviteData
 * beside the Genre, Localisation and User objects whose own ids match these.
 */
package bf.innovteam.servicepourtous.json;

import java.io.Serializable;

public class Activite implements Serializable {

	/**
	 * Serialized instances only read back into a class declaring the same value, so it must change
	 * when the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 2L;

	private int idActivite;
	private String libelleActivite;
	/**
	 * Kept as the raw string from the JSON with no date parsing, so its format is whatever the
	 * server sent.
	 */
	private String dateCreateActivite;
	private String resumeActivite;
	private String descriptionActivite;
	private String innovationActivite;
	/**
	 * These ids stay 0 until set; JsonParser.parse reads each from a required key, so a missing
	 * key drops the whole entry instead of leaving 0 here.
	 */
	private int idCategorie;
	private int idUser;
	private int idLocalisation;
	private int idDisponibilite;
	private int idGenre;
	private String numMobileMoney;
	private String contacts;
    /**
     * Unlike the other fields, this flag comes from the entry's "currentLove" key, not from the
     * "activite" object.
     */
    private boolean currentUserLove ;

	public boolean isCurrentUserLove() {
		return currentUserLove;
	}

	public void setCurrentUserLove(boolean currentUserLove) {
		this.currentUserLove = currentUserLove;
	}

	public int getIdActivite() {
		return idActivite;
	}

	public void setIdActivite(int idActivite) {
		this.idActivite = idActivite;
	}

	public String getLibelleActivite() {
		return libelleActivite;
	}

	public void setLibelleActivite(String libelleActivite) {
		this.libelleActivite = libelleActivite;
	}

	public String getDateCreateActivite() {
		return dateCreateActivite;
	}

	public void setDateCreateActivite(String dateCreateActivite) {
		this.dateCreateActivite = dateCreateActivite;
	}

	public String getResumeActivite() {
		return resumeActivite;
	}

	public void setResumeActivite(String resumeActivite) {
		this.resumeActivite = resumeActivite;
	}

	public String getDescriptionActivite() {
		return descriptionActivite;
	}

	public void setDescriptionActivite(String descriptionActivite) {
		this.descriptionActivite = descriptionActivite;
	}

	public String getInnovationActivite() {
		return innovationActivite;
	}

	public void setInnovationActivite(String innovationActivite) {
		this.innovationActivite = innovationActivite;
	}

	public int getIdCategorie() {
		return idCategorie;
	}

	public void setIdCategorie(int idCategorie) {
		this.idCategorie = idCategorie;
	}

	public int getIdUser() {
		return idUser;
	}

	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}

	public int getIdLocalisation() {
		return idLocalisation;
	}

	public void setIdLocalisation(int idLocalisation) {
		this.idLocalisation = idLocalisation;
	}

	public int getIdDisponibilite() {
		return idDisponibilite;
	}

	public void setIdDisponibilite(int idDisponibilite) {
		this.idDisponibilite = idDisponibilite;
	}

	public int getIdGenre() {
		return idGenre;
	}

	public void setIdGenre(int idGenre) {
		this.idGenre = idGenre;
	}

	public String getNumMobileMoney() {
		return numMobileMoney;
	}

	public void setNumMobileMoney(String numMobileMoney) {
		this.numMobileMoney = numMobileMoney;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

}
