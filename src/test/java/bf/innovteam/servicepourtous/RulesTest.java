/*
 * Unit tests for three areas under Robolectric: how JsonParser reads the server's replies,
 * Constantes' helpers, and Cache's save, read and delete. The parse tests build inputs from the
 * shared ENTRY text, and each test states the rule it expects through assertions.
 */
package bf.innovteam.servicepourtous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bf.innovteam.servicepourtous.data.ActiviteItem;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.Categorie;
import bf.innovteam.servicepourtous.data.Constantes;
import bf.innovteam.servicepourtous.data.User;
import bf.innovteam.servicepourtous.json.JsonParser;
import bf.innovteam.servicepourtous.json.Notif;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens rest on: parsing the server's replies, the constants' checks, the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * ENTRY is one home-list entry in the lenient syntax org.json accepts, with unquoted keys and
     * single quotes. It holds the activity, its location, genre, counters, owner, category, the
     * love flag and one comment, so cutting out one part gives a malformed entry.
     */
    private static final String ENTRY = "{activite: {idActivite: 7, libelleActivite: 'Pharmacie', dateCreateActivite: 'd',"
            + " resumeActivite: 'r', descriptionActivite: 'd', innovationActivite: 'i', numMobileMoney: '', contacts: '7',"
            + " idCategorie: 1, idUser: 2, idLocalisation: 3, idDisponibilite: 1, idGenre: 4},"
            + " localisation: {idLocalisation: 3, latitude: 12.5, longitude: -1.5},"
            + " genre: {idGenre: 4, enfant: 1, jeune: 0, adulte: 2}, infos: {nbreCommentaire: 1, nbreVue: 0, nbreLove: 0},"
            + " user: {idUser: 2, nomUser: 'Awa', emailUser: 'awa@example.bf', dateInsUser: 'd'},"
            + " categorie: {id: 1, libelle: 'Santé', image: 'sante.png'}, currentLove: true,"
            + " commentaires: [{idComentaire: 1, dateCommentaire: 'd', contenuCommentaire: 'Bien', idUser: 2, idActivite: 7, nomUser: 'Awa'}]}";

    @Test
    public void parseKeepsTheEntriesBeforeABadOne() throws Exception {
        // Removing the genre object makes the second of three entries malformed.
        String withoutGenre = ENTRY.replace("genre: {idGenre: 4, enfant: 1, jeune: 0, adulte: 2}, ", "");
        ArrayList<ActiviteItem> items = JsonParser.parse(new JSONObject("{data: [" + ENTRY + ", " + withoutGenre + ", " + ENTRY + "]}"));
        // A size of 1 shows that parsing stops at the bad second entry: the first is kept, and the
        // third is dropped although it is well formed.
        assertEquals(1, items.size());
        assertEquals("Pharmacie", items.get(0).getData().getActivite().getLibelleActivite());
        // currentLove sits at the entry's level, yet it is read into the activity's
        // isCurrentUserLove.
        assertTrue(items.get(0).getData().getActivite().isCurrentUserLove());
        assertEquals(-1.5, items.get(0).getData().getLocalisation().getLongitude(), 0);
        // adulte 2 reads as true and jeune 0 as false.
        assertTrue(items.get(0).getData().getGenre().isAdulte());
        assertFalse(items.get(0).getData().getGenre().isJeune());
        assertEquals("Bien", items.get(0).getData().getCommentaires().get(0).getContenuComentaire());
        // A reply without a data array gives an empty list, not an exception.
        assertTrue(JsonParser.parse(new JSONObject("{statut: 'ok'}")).isEmpty());
    }

    @Test
    public void parseCategorieReadsEachOneAndItsImage() throws Exception {
        ArrayList<Categorie> categories = JsonParser.parseCategorie(
                new JSONObject("{data: [{id: 1, libelle: 'Santé', image: 'sante.png'}, {id: 2, libelle: 'Transport'}]}"));
        // The second category, which has no image, is not kept.
        assertEquals(1, categories.size());
        assertEquals(1, categories.get(0).id);
        assertEquals("Santé", categories.get(0).libelle);
        // The bare file name sante.png is turned into a path ending in /services/images/sante.png.
        assertTrue(categories.get(0).pathImage.endsWith("/services/images/sante.png"));
        assertTrue(JsonParser.parseCategorie(new JSONObject("{}")).isEmpty());
    }

    @Test
    public void parseNotifCountsOnlyOneAsSeenAndKeepsTheFieldsBeforeAMissingKey() throws Exception {
        // The %s placeholder is filled with the estVue value of each case.
        String notif = "{idNotif: 1, dateHeureNotif: 'd', latitudeUserNotif: 12.5, longitudeUserNotif: -1.5,"
                + " idUserNotif: 2, idActiviteNotif: 7, estVue: %s}";
        assertTrue(JsonParser.parseNotif(new JSONObject(String.format(notif, "1"))).isEstVue());
        // Only estVue 1 counts as seen, so 2 gives false, unlike intToBoolean, where 2 is true.
        assertFalse(JsonParser.parseNotif(new JSONObject(String.format(notif, "2"))).isEstVue());

        // latitudeUserNotif is missing, so the fields read before it keep their values.
        // longitudeUserNotif and idUserNotif stay 0 even though they are present, showing that
        // reading stops at the first missing key.
        Notif partial = JsonParser.parseNotif(new JSONObject("{idNotif: 1, dateHeureNotif: 'd', longitudeUserNotif: -1.5, idUserNotif: 2}"));
        assertEquals(1, partial.getIdNotif());
        assertEquals("d", partial.getDateHeureNotif());
        assertEquals(0, partial.getLongitudeUserNotif(), 0);
        assertEquals(0, partial.getIdUserNotif());
    }

    @Test
    public void constantesCheckEmailsFlagsAndAvailability() {
        assertTrue(Constantes.isValidEmail("awa@example.bf"));
        assertFalse(Constantes.isValidEmail("awa@"));
        assertFalse(Constantes.isValidEmail(null));
        // intToBoolean is true for 2 but false for 0 and for -1.
        assertTrue(Constantes.intToBoolean(2));
        assertFalse(Constantes.intToBoolean(0));
        assertFalse(Constantes.intToBoolean(-1));
        assertEquals("24h/24, 7j/7", Constantes.getDisponibilite(1));
        assertEquals("24h/24", Constantes.getDisponibilite(2));
        assertEquals("Jours ouvrables", Constantes.getDisponibilite(3));
        // Ids 1, 2 and 3 each have their own label, and 0 falls back to the same label as 3.
        assertEquals("Jours ouvrables", Constantes.getDisponibilite(0));
    }

    @Test
    public void cacheSavesReadsAndDeletesAKey() {
        Context context = RuntimeEnvironment.getApplication();
        // On a fresh app no file exists, so the read gives null and the delete gives false.
        assertNull(Cache.readData(context, "userDataConnection"));
        assertFalse(Cache.deleteData(context, "userDataConnection", false));

        // The User is saved to private files because external is false, and ObjectOutputStream
        // needs it to be Serializable.
        Cache.saveData(context, "userDataConnection", new User(2, "Awa", "awa@example.bf", "secret", "d"), false);
        assertEquals("Awa", ((User) Cache.readData(context, "userDataConnection")).getNomUser());
        // A key that was never written reads null, since each key is its own file.
        assertNull(Cache.readData(context, "data"));
        // The delete gives true because the file existed, and after it the key reads null again.
        assertTrue(Cache.deleteData(context, "userDataConnection", false));
        assertNull(Cache.readData(context, "userDataConnection"));
    }
}
