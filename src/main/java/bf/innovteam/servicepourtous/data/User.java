/*
 * Serializable record of a user's id, name, e-mail, password and registration date.
 * ConnexionActivity fills it through the five-argument constructor from the login reply. The
 * no-argument constructor plus setters serve code that fills it field by field.
 */
package bf.innovteam.servicepourtous.data;

import java.io.Serializable;

/**
 * A user as the server sends it. The logged-in one is cached under "userDataConnection".
 */
public class User implements Serializable {
	/**
	 * Fixed, so a cached user can still be read back. If reading fails, readData returns null and
	 * the app treats that as logged out.
	 */
	private static final long serialVersionUID = 1L;

	private int idUser;
	private String nomUser;
	private String emailUser;
	private String passwordUser;
	private String dateInsUser;

	public User() {
	}

	public User(int idUser, String nomUser, String emailUser, String passwordUser, String dateInsUser) {
		this.idUser = idUser;
		this.nomUser = nomUser;
		this.emailUser = emailUser;
		this.passwordUser = passwordUser;
		this.dateInsUser = dateInsUser;
	}

	public int getIdUser() {
		return idUser;
	}

	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}

	public String getNomUser() {
		return nomUser;
	}

	public void setNomUser(String nomUser) {
		this.nomUser = nomUser;
	}

	public String getEmailUser() {
		return emailUser;
	}

	public void setEmailUser(String emailUser) {
		this.emailUser = emailUser;
	}

	public void setDateInsUser(String dateInsUser) {
		this.dateInsUser = dateInsUser;
	}
}
