/*
 * Holds the values of an activity form as a Serializable bean: six text fields, a chosen
 * Categorie, three boolean checks, an int disponibilite, an int curIndex, and a latitude and
 * longitude. Each field has a plain getter and setter with no validation, so any value, null
 * strings included, is stored as given.
 */
package bf.innovteam.servicepourtous.data;

import java.io.Serializable;

public class BrouillonActiviteSaved implements Serializable {

    /**
     * Public file name that callers can use to store an instance; nothing in this class reads it.
     */
    public static final String BROUILLON_FILE_NAME = "brouillon";

    /**
     * A fixed serialVersionUID lets a stored instance read back after compatible changes to the
     * class, as long as this value is kept.
     */
    private static final long serialVersionUID = 2L;

    private String nomActivite;
    private String contacts;
    private String resume;
    private String description;
    private String innovation;
    private String mobileMoneyNum;

    /**
     * Categorie is itself Serializable, which serializing this whole object graph requires.
     */
    private Categorie categorieChoisi;
    private boolean checkEnfants;
    private boolean checkJeunes;
    private boolean checkAdultes;
    private int disponibilite;

    /**
     * Defaults to 0 until setCurIndex runs.
     */
    private int curIndex;
    /**
     * Latitude and longitude start at -1 instead of 0 and keep that value until their setters run.
     */
    private double latitude = -1;
    private double longitude = -1;



    public int getCurIndex() {
        return curIndex;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    public String getNomActivite() {
        return nomActivite;
    }

    public void setNomActivite(String nomActivite) {
        this.nomActivite = nomActivite;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInnovation() {
        return innovation;
    }

    public void setInnovation(String innovation) {
        this.innovation = innovation;
    }

    public String getMobileMoneyNum() {
        return mobileMoneyNum;
    }

    public void setMobileMoneyNum(String mobileMoneyNum) {
        this.mobileMoneyNum = mobileMoneyNum;
    }

    public Categorie getCategorieChoisi() {
        return categorieChoisi;
    }

    public void setCategorieChoisi(Categorie categorieChoisi) {
        this.categorieChoisi = categorieChoisi;
    }

    public boolean isCheckEnfants() {
        return checkEnfants;
    }

    public void setCheckEnfants(boolean checkEnfants) {
        this.checkEnfants = checkEnfants;
    }

    public boolean isCheckJeunes() {
        return checkJeunes;
    }

    public void setCheckJeunes(boolean checkJeunes) {
        this.checkJeunes = checkJeunes;
    }

    public boolean isCheckAdultes() {
        return checkAdultes;
    }

    public void setCheckAdultes(boolean checkAdultes) {
        this.checkAdultes = checkAdultes;
    }

    public int getDisponibilite() {
        return disponibilite;
    }

    public void setDisponibilite(int disponibilite) {
        this.disponibilite = disponibilite;
    }
}
