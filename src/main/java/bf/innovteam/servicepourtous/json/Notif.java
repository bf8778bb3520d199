/*
 * Holds one notification as produced by JsonParser.parseNotif: a user id, an activity id, a
 * timestamp, a latitude and longitude, and whether it has been seen. The timestamp stays the raw
 * server string, the coordinates are doubles, and estVue is already converted from the server's
 * integer, so readers get a boolean.
 */
package bf.innovteam.servicepourtous.json;

import java.io.Serializable;

public class Notif implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idNotif;
	private String dateHeureNotif;
	private double latitudeUserNotif;
	private double longitudeUserNotif;
	private int idUserNotif;
	private int idActiviteNotif;
	/**
	 * Defaults to false, which is also what parseNotif leaves when reading fails at or before this
	 * key.
	 */
	private boolean estVue;

	public int getIdNotif() {
		return idNotif;
	}

	public void setIdNotif(int idNotif) {
		this.idNotif = idNotif;
	}

	public String getDateHeureNotif() {
		return dateHeureNotif;
	}

	public void setDateHeureNotif(String dateHeureNotif) {
		this.dateHeureNotif = dateHeureNotif;
	}

	public double getLatitudeUserNotif() {
		return latitudeUserNotif;
	}

	public void setLatitudeUserNotif(double latitudeUserNotif) {
		this.latitudeUserNotif = latitudeUserNotif;
	}

	public double getLongitudeUserNotif() {
		return longitudeUserNotif;
	}

	public void setLongitudeUserNotif(double longitudeUserNotif) {
		this.longitudeUserNotif = longitudeUserNotif;
	}

	public int getIdUserNotif() {
		return idUserNotif;
	}

	public void setIdUserNotif(int idUserNotif) {
		this.idUserNotif = idUserNotif;
	}

	public int getIdActiviteNotif() {
		return idActiviteNotif;
	}

	public void setIdActiviteNotif(int idActiviteNotif) {
		this.idActiviteNotif = idActiviteNotif;
	}

	public boolean isEstVue() {
		return estVue;
	}

	public void setEstVue(boolean estVue) {
		this.estVue = estVue;
	}

}
