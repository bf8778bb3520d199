/*
 * Converts server JSON into the app's model objects through three static methods: categories from
 * a "data" array, full activity entries from a "data" array, and one notification from a flat
 * object. Each method builds its result inside a single try block, so a JSONException from a
 * missing or mistyped key stops parsing, prints the stack trace and returns what was built so far.
 * Callers get a list or Notif back rather than that exception, possibly shorter or less filled
 * than the input.
 */
package bf.innovteam.servicepourtous.json;

import bf.innovteam.servicepourtous.data.ActiviteData;
import bf.innovteam.servicepourtous.data.ActiviteItem;
import bf.innovteam.servicepourtous.data.Categorie;
import bf.innovteam.servicepourtous.data.Constantes;
import bf.innovteam.servicepourtous.data.User;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each element needs "id", "libelle" and "image"; the image name is appended to a fixed base
	 * URL to form pathImage. A category is added only after all three reads succeed, so if the
	 * third element lacks "image" the returned list holds the first two.
	 */
	public static ArrayList<Categorie> parseCategorie(JSONObject json) {

		ArrayList<Categorie> categories = new ArrayList<Categorie>();

		try {
			JSONArray datas = json.getJSONArray("data");
			int length = datas.length();
			for (int i = 0; i < length; i++) {

				JSONObject item = datas.getJSONObject(i);

				Categorie categorie = new Categorie();
				categorie.id = item.getInt("id");
				categorie.libelle = item.getString("libelle");
				categorie.pathImage="http://127.0.0.1:8089/services/images/"+item.getString("image");

				categories.add(categorie);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Each element of "data" must contain the objects "activite", "localisation", "genre",
	 * "infos", "user" and "categorie", the array "commentaires" and the boolean "currentLove". The
	 * ActiviteItem is added only at the end of an iteration, so a failure in one entry drops it
	 * and every later entry while earlier ones are kept.
	 */
	public static ArrayList<ActiviteItem> parse(JSONObject json) {
		ArrayList<ActiviteItem> list = new ArrayList<ActiviteItem>();
		try {
			JSONArray datas = json.getJSONArray("data");
			int length = datas.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = datas.getJSONObject(i);

				ActiviteData activiteData = new ActiviteData();

				JSONObject activite = item.getJSONObject("activite");
				JSONObject localisation = item.getJSONObject("localisation");
				JSONObject genre = item.getJSONObject("genre");
				JSONObject infos = item.getJSONObject("infos");
				JSONObject user = item.getJSONObject("user");

				JSONObject categorie = item.getJSONObject("categorie");
				JSONArray commentaires = item.getJSONArray("commentaires");

				Categorie cat =null;
				if(categorie!=null){
					cat = new Categorie();
					
		            cat.id = categorie.getInt("id");
		            cat.libelle = categorie.getString("libelle");
		            cat.pathImage="http://127.0.0.1:8089/services/images/"+ categorie.getString("image");
		            
				}

				Activite act = new Activite();
				act.setIdActivite(activite.getInt("idActivite"));
				act.setLibelleActivite(activite.getString("libelleActivite"));
				act.setDateCreateActivite(activite.getString("dateCreateActivite"));
				act.setResumeActivite(activite.getString("resumeActivite"));
				act.setDescriptionActivite(activite.getString("descriptionActivite"));
				act.setInnovationActivite(activite.getString("innovationActivite"));
				act.setNumMobileMoney(activite.getString("numMobileMoney"));
				act.setContacts(activite.getString("contacts"));
				act.setIdCategorie(activite.getInt("idCategorie"));
				act.setIdUser(activite.getInt("idUser"));
				act.setIdLocalisation(activite.getInt("idLocalisation"));
				act.setIdDisponibilite(activite.getInt("idDisponibilite"));
				act.setIdGenre(activite.getInt("idGenre"));
				// "currentLove" sits on the entry itself, beside the nested objects, not inside
				// "activite".
				act.setCurrentUserLove(item.getBoolean("currentLove"));

				Localisation loc = new Localisation();
				loc.setIdLocalisation(localisation.getInt("idLocalisation"));
				loc.setLatitude(localisation.getDouble("latitude"));
				loc.setLongitude(localisation.getDouble("longitude"));

				Genre gen = new Genre();
				gen.setIdGenre(genre.getInt("idGenre"));
				gen.setEnfant(Constantes.intToBoolean(genre.getInt("enfant")));
				gen.setJeune(Constantes.intToBoolean(genre.getInt("jeune")));
				gen.setAdulte(Constantes.intToBoolean(genre.getInt("adulte")));

				Infos inf = new Infos();
				inf.setNbreCommentaire(infos.getInt("nbreCommentaire"));
				inf.setNbreVue(infos.getInt("nbreVue"));
				inf.setNbreLove(infos.getInt("nbreLove"));

				User utilisateur = new User();
				utilisateur.setIdUser(user.getInt("idUser"));
				utilisateur.setNomUser(user.getString("nomUser"));
				utilisateur.setEmailUser(user.getString("emailUser"));
				utilisateur.setDateInsUser(user.getString("dateInsUser"));

				ArrayList<Commentaire> listCommentaire = new ArrayList<Commentaire>();

				for (int j = 0; j < commentaires.length(); j++) {
					Commentaire commentaire = new Commentaire();
					JSONObject com = commentaires.getJSONObject(j);
					commentaire.setIdComentaire(com.getInt("idComentaire"));
					commentaire.setDateCommentaire(com.getString("dateCommentaire"));
					// The JSON key has a double m while the setter has a single one.
					commentaire.setContenuComentaire(com.getString("contenuCommentaire"));
					commentaire.setIdUser(com.getInt("idUser"));
					commentaire.setIdActivite(com.getInt("idActivite"));
					commentaire.setNomUser(com.getString("nomUser"));
					listCommentaire.add(commentaire);

				}

				activiteData.setActivite(act);
				activiteData.setLocalisation(loc);
				activiteData.setGenre(gen);
				activiteData.setInfos(inf);
				activiteData.setCommentaires(listCommentaire);
				activiteData.setUser(utilisateur);
				activiteData.setCategorie(cat);

				list.add(new ActiviteItem(activiteData, 1));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads keys straight from the given object, in order, so if "idUserNotif" is missing the
	 * result keeps idNotif, the date and both coordinates while idUserNotif, idActiviteNotif and
	 * estVue stay 0, 0 and false.
	 */
	public static Notif parseNotif(JSONObject json) {
		Notif notif = new Notif();

		try {
			notif.setIdNotif(json.getInt("idNotif"));
			notif.setDateHeureNotif(json.getString("dateHeureNotif"));
			notif.setLatitudeUserNotif(json.getDouble("latitudeUserNotif"));
			notif.setLongitudeUserNotif(json.getDouble("longitudeUserNotif"));
			notif.setIdUserNotif(json.getInt("idUserNotif"));
			notif.setIdActiviteNotif(json.getInt("idActiviteNotif"));
			// Only the integer 1 counts as seen; 0, 2 or -1 all give false.
			notif.setEstVue(json.getInt("estVue") == 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notif;
	}

}
