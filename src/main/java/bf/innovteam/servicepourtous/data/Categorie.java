/*
 * Serializable category value with public id, libelle and pathImage fields. The two-argument
 * constructor leaves id at 0.
 */
package bf.innovteam.servicepourtous.data;

import java.io.Serializable;

public class Categorie implements Serializable {
	public long id;
    public String libelle;
    public String pathImage;

    public Categorie() {}

    public Categorie(String libelle, String pathImage) {
        this.libelle = libelle;
        this.pathImage = pathImage;
    }
}
