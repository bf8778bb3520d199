/*
 * Records which audiences an activity targets as three independent flags, any combination of which
 * may be set; JsonParser.parse converts each from an integer in the "genre" object through
 * Constantes.intToBoolean.
 */
package bf.innovteam.servicepourtous.json;

import java.io.Serializable;

public class Genre implements Serializable {

	private static final long serialVersionUID = 1L;
	private int idGenre;
    private boolean enfant;
	private boolean jeune;
	private boolean adulte;

	public int getIdGenre() {
		return idGenre;
	}

	public void setIdGenre(int idGenre) {
		this.idGenre = idGenre;
	}

	public boolean isEnfant() {
		return enfant;
	}

	public void setEnfant(boolean enfant) {
		this.enfant = enfant;
	}

	public boolean isJeune() {
		return jeune;
	}

	public void setJeune(boolean jeune) {
		this.jeune = jeune;
	}

	public boolean isAdulte() {
		return adulte;
	}

	public void setAdulte(boolean adulte) {
		this.adulte = adulte;
	}

}
