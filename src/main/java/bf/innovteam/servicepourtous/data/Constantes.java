/*
 * Shared string keys and small static helpers for email checks, int-to-boolean conversion and
 * disponibilite labels.
 */
package bf.innovteam.servicepourtous.data;

import android.text.TextUtils;
import android.util.Patterns;

public class Constantes {
    public static final String SAVED_USER_DATA_CONNECTION = "userDataConnection";
    public static final String CONNECTION_STATUT = "statut";


    public final static boolean isValidEmail(CharSequence target) {
        // Null and empty text both return false; any other text must match Patterns.EMAIL_ADDRESS
        // in full.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static boolean intToBoolean(int val) {
        // Only positive values are true: 1 gives true, while 0 and -1 give false.
        return val > 0;
    }


    public static String getDisponibilite(int idDisponibilite) {
        String libelle = "";
        switch (idDisponibilite) {
            case 1:
                libelle = "24h/24, 7j/7";
                break;
            case 2:
                libelle = "24h/24";
                break;
            case 3:
                libelle = "Jours ouvrables";
                break;
            // Id 3, 0, negative ids and any other unknown id all give the same label.
            default:
                libelle = "Jours ouvrables";

        }
        return libelle;
    }

}
