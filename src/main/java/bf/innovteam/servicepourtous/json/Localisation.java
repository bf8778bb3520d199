/*
 * Serializable holder for a location's id and its latitude and longitude, stored as doubles.
 * Values are set field by field through setters.
 */
package bf.innovteam.servicepourtous.json;

import java.io.Serializable;

/**
 * Where an activity is, from the entry's "localisation" object.
 */
public class Localisation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idLocalisation;
	private double latitude;
	private double longitude;

	public int getIdLocalisation() {
		return idLocalisation;
	}

	public void setIdLocalisation(int idLocalisation) {
		this.idLocalisation = idLocalisation;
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

}
