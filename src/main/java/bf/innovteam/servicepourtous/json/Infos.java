/*
 * Holds an activity's counts of comments, views and loves as read from the entry's "infos" object;
 * nbreCommentaire is the server's figure and is not recomputed from the parsed comment list.
 */
package bf.innovteam.servicepourtous.json;

import java.io.Serializable;

public class Infos implements Serializable {

	private static final long serialVersionUID = 1L;

	private int nbreCommentaire;
	private int nbreVue;
	private int nbreLove;

	public int getNbreCommentaire() {
		return nbreCommentaire;
	}

	public void setNbreCommentaire(int nbreCommentaire) {
		this.nbreCommentaire = nbreCommentaire;
	}

	public int getNbreVue() {
		return nbreVue;
	}

	public void setNbreVue(int nbreVue) {
		this.nbreVue = nbreVue;
	}

	public int getNbreLove() {
		return nbreLove;
	}

	public void setNbreLove(int nbreLove) {
		this.nbreLove = nbreLove;
	}

}
