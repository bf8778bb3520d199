/*
 * Robolectric tests that build the real screens, type into their fields and click their buttons,
 * with the fake server from ScreensWithServer answering requests. Robolectric only records started
 * activities, so each test builds the next screen from the recorded Intent and hands results back
 * by hand with receiveResult. Server replies come back asynchronously, so any check that depends
 * on one first waits through waitUntil, waitForDialog or waitUntilFinishing. The tests check
 * toasts, the latest dialog, the cached "userDataConnection" user, the "pref" shared preferences
 * and what the server recorded.
 */
package bf.innovteam.servicepourtous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The logged-in jobs: register, log in and out, comment, the profile picture, and sending one's
 * position for an activity.
 */
public class AccountTest extends ScreensWithServer {

    /** Waits for the dialog that a reply brings up. */
    private static void waitForDialog() throws Exception {
        // Any dialog already shown in the same test meets this condition at once, so it only fits
        // the first dialog a test waits for.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A tap on the latest dialog's positive button, whose listener runs from the main looper. */
    private static void confirmLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the login screen from "Mes activités", as its button does. */
    private static ConnexionActivity openLogin(MainActivity main) {
        // Page 2 is "Mes activités". The login screen is built from the Intent that MainActivity
        // started, so it carries that same Intent.
        section(main, 2).findViewById(R.id.btnConnexion).performClick();
        return Robolectric.buildActivity(ConnexionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Hands the finished login screen's result back to MainActivity. */
    private static void returnFromLogin(MainActivity main, ConnexionActivity login) {
        // Using the login screen's own Intent makes the result match the request MainActivity
        // made.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
    }

    @Test
    public void registerFromLoginLandsLoggedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnexionActivity login = openLogin(main);
        login.findViewById(R.id.btnCreerCompte).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        InscriptionActivity inscription = Robolectric.buildActivity(InscriptionActivity.class, toRegister).setup().get();
        type(inscription, R.id.editNomComplet, "Issa Sawadogo");
        type(inscription, R.id.editEmail, "issa@example.bf");
        type(inscription, R.id.editPass, "1234");
        type(inscription, R.id.editPassConfirm, "1234");
        inscription.findViewById(R.id.btnValiderInscription).performClick();
        waitUntilFinishing(inscription);

        // Inscription's result code reaches ConnexionActivity.onActivityResult; its
        // account-created code makes the login screen finish with 5000, which is why the next line
        // expects it to be finishing.
        shadowOf(login).receiveResult(toRegister, shadowOf(inscription).getResultCode(), null);
        assertTrue(login.isFinishing());
        returnFromLogin(main, login);
        // The page is fetched again after the result, so it shows the logged-in user.
        View mesActivites = section(main, 2);
        assertEquals(View.VISIBLE, mesActivites.findViewById(R.id.userLayout).getVisibility());
        assertEquals("Issa Sawadogo", ((TextView) mesActivites.findViewById(R.id.userNameTextView)).getText().toString());
    }

    @Test
    public void registerStopsAtEachBadField() throws Exception {
        // This account already exists, so the last submit below tries to create a duplicate.
        register("Awa Ouédraogo", "awa@example.bf");
        InscriptionActivity inscription = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
        View valider = inscription.findViewById(R.id.btnValiderInscription);
        // Each row lists name, e-mail, password, confirmation and the expected toast. Each row
        // breaks exactly one rule, for example a name made only of a space or a three-character
        // password, so the toast names that rule.
        String[][] cases = {
                {" ", "issa@example.bf", "1234", "1234", "Nom complet invalide"},
                {"Issa", "issa@", "1234", "1234", "Adresse mail invalide !"},
                {"Issa", "issa@example.bf", "123", "123", "Mot de passe trop court ! 4 caractères minimum."},
                {"Issa", "issa@example.bf", "1234", "1235", "Les mots de passe saisis ne sont pas identiques !"}};
        for (String[] c : cases) {
            type(inscription, R.id.editNomComplet, c[0]);
            type(inscription, R.id.editEmail, c[1]);
            type(inscription, R.id.editPass, c[2]);
            type(inscription, R.id.editPassConfirm, c[3]);
            valider.performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // The fields still hold the last row, where the confirmation was 1235. Setting the
        // existing e-mail and a matching confirmation lets every local check pass, so only the
        // server refuses.
        type(inscription, R.id.editEmail, "awa@example.bf");
        type(inscription, R.id.editPassConfirm, "1234");
        valider.performClick();
        waitForDialog();
        assertEquals("Ce compte existe déjà !", latestDialogMessage());
        assertFalse(inscription.isFinishing());
        // Still one account on the server: the refused duplicate added nothing.
        assertEquals(1, server.users.size());
    }

    @Test
    public void logInListsOwnActivitiesOnlyWithTheRightPassword() throws Exception {
        User awa = register("Awa Ouédraogo", "awa@example.bf");
        // Two accounts with one activity each; only the logged-in account's activity should be
        // listed.
        addActivite(awa, "Pharmacie du Centre", 1, 12.3, -1.5, "70000001", "");
        addActivite(register("Issa Sawadogo", "issa@example.bf"), "Maquis Chez Fati", 2, 12.3, -1.5, "70000003", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnexionActivity login = openLogin(main);
        type(login, R.id.editEmail, "awa@example.bf");
        type(login, R.id.editPass, "faux");
        login.findViewById(R.id.btnValiderConnexion).performClick();
        waitForDialog();
        assertEquals("Adresse mail ou mot de passe incorrect !", latestDialogMessage());
        assertFalse(login.isFinishing());
        // A refused login caches no user.
        assertNull(Cache.readData(login, "userDataConnection"));

        // Only the password is typed again; the e-mail field still holds the address typed before.
        type(login, R.id.editPass, "secret");
        login.findViewById(R.id.btnValiderConnexion).performClick();
        waitUntilFinishing(login);
        assertEquals(5000, shadowOf(login).getResultCode());
        returnFromLogin(main, login);
        final ListView list = (ListView) section(main, 2).findViewById(R.id.listView);
        // The list fills asynchronously. Waiting for exactly one row also shows that the other
        // account's activity is not listed.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // A null convertView makes the adapter build a fresh row to read the title from.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pharmacie du Centre", ((TextView) row.findViewById(R.id.titreActiviteTextView)).getText().toString());
    }

    @Test
    public void logInStopsAtABadFieldOrWithoutServer() throws Exception {
        // Built on its own, since this test never needs to hand a result back.
        ConnexionActivity login = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        type(login, R.id.editEmail, "awa@");
        login.findViewById(R.id.btnValiderConnexion).performClick();
        assertEquals("Adresse mail invalide !", ShadowToast.getTextOfLatestToast());
        // The password field was never typed in, so this second click hits the empty-password
        // check.
        type(login, R.id.editEmail, "awa@example.bf");
        login.findViewById(R.id.btnValiderConnexion).performClick();
        assertEquals("Mot de passe non renseigné !", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the request gets no reply and goes down the null-JSON path.
        server.stop();
        type(login, R.id.editPass, "secret");
        login.findViewById(R.id.btnValiderConnexion).performClick();
        waitForDialog();
        assertEquals("Impossible de joindre le serveur distant. Verifiez que vous êtes connecté à internet puis réessayer.",
                latestDialogMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOutAfterConfirmation() throws Exception {
        logIn(register("Awa Ouédraogo", "awa@example.bf"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After logIn, a newly built MainActivity shows the logged-in state from the start.
        View mesActivites = section(main, 2);
        assertEquals(View.GONE, mesActivites.findViewById(R.id.unconnectLayout).getVisibility());
        mesActivites.findViewById(R.id.btnSeDeconnecterTextView).performClick();
        confirmLatestDialog();
        assertEquals(View.VISIBLE, mesActivites.findViewById(R.id.unconnectLayout).getVisibility());
        assertEquals(View.VISIBLE, mesActivites.findViewById(R.id.btnConnexion).getVisibility());
        assertNull(Cache.readData(main, "userDataConnection"));

        // A pull once logged out fetches nobody's activities, so its spinner stops at once.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) mesActivites.findViewById(R.id.swipeRefreshLayout);
        // Switched on by hand first, so the next assertion proves that the pull itself turned the
        // spinner off.
        refresh.setRefreshing(true);
        pull(refresh);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void commentNeedsALoginAndAText() throws Exception {
        User awa = register("Awa Ouédraogo", "awa@example.bf");
        addActivite(awa, "Pharmacie du Centre", 1, 12.3, -1.5, "70000001", "");
        DetailsActivity loggedOut = openDetails(startWithHomeList(1), 0);
        // No user is cached yet, so the button shows a dialog asking to log in instead of the
        // comment form.
        loggedOut.findViewById(R.id.btnCommenter).performClick();
        assertEquals("Connectez-vous pour commenter", latestDialogMessage());

        logIn(awa);
        DetailsActivity details = openDetails(startWithHomeList(1), 0);
        details.findViewById(R.id.btnCommenter).performClick();
        // Runs the posted work so the comment dialog is shown before its button is pressed.
        ShadowLooper.idleMainLooper();
        confirmLatestDialog();
        assertEquals("Erreur : commentaire vide !", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.btnCommenter).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editCommentaire)).setText("Très bon accueil");
        confirmLatestDialog();
        final android.view.ViewGroup comments = (android.view.ViewGroup) details.findViewById(R.id.linearComments);
        // The comment view is added only when the server reply arrives, so the test waits until
        // exactly one is there.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return comments.getChildCount() == 1;
            }
        });
        assertEquals("Très bon accueil", ((TextView) comments.getChildAt(0).findViewById(R.id.commentText)).getText().toString());
        assertEquals("Awa Ouédraogo", ((TextView) comments.getChildAt(0).findViewById(R.id.commentTitre)).getText().toString());
        assertEquals("Très bon accueil", server.commentaires.get(0).get("contenuCommentaire"));
    }

    /** The gallery's answer to a pick: the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered. Every query answers with this path.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri and the selection and always gives one row, holding path under whatever
         * column was asked for.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        /**
         * The other operations do nothing; the pick flow only needs query.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void profilePictureIsShownAndKeptForTheNextStart() throws Exception {
        logIn(register("Awa Ouédraogo", "awa@example.bf"));
        // A 10 by 10 PNG in the app's files directory, whose size the final assertion checks.
        File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "awa.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        // "media" is MediaStore's authority, so the content uri in the pick result is answered by
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        section(main, 2).findViewById(R.id.profilImage).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        // The picked file's path is stored under "profil" in the "pref" shared preferences.
        assertEquals(picture.getPath(), main.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("profil", null));

        // A second MainActivity reads the stored path, and the 10-pixel-wide bitmap proves the
        // picture was loaded again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView profil = (ImageView) section(again, 2).findViewById(R.id.profilImage);
        assertEquals(10, ((BitmapDrawable) profil.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void sendMyPositionForAnActivityWhenLoggedIn() throws Exception {
        User awa = register("Awa Ouédraogo", "awa@example.bf");
        int pharmacie = addActivite(awa, "Pharmacie du Centre", 1, 12.3, -1.5, "70000001", "");
        RoboMenu menu = new RoboMenu();
        openDetails(startWithHomeList(1), 0).onCreateOptionsMenu(menu);
        // Logged out, the details screen's options menu has no items.
        assertEquals(0, menu.size());

        logIn(awa);
        DetailsActivity details = openDetails(startWithHomeList(1), 0);
        menu = new RoboMenu();
        details.onCreateOptionsMenu(menu);
        assertEquals("Envoyer ma position", menu.getItem(0).getTitle().toString());
        details.onOptionsItemSelected(menu.getItem(0));
        Intent toPicker = shadowOf(details).getNextStartedActivity();
        assertEquals("Pharmacie du Centre", toPicker.getStringExtra("NOM_ACTIVITE"));
        GoogleMapActivity picker = Robolectric.buildActivity(GoogleMapActivity.class, toPicker).setup().get();
        View mapView = picker.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Taps the picker's map 50 px to the right of its centre.
        tap(mapView, mapView.getWidth() / 2f + 50, mapView.getHeight() / 2f);
        picker.findViewById(R.id.btnOk).performClick();

        // The picker's result code and Intent go back to the details screen, which sends the
        // position; the test then waits for the confirmation toast.
        shadowOf(details).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Position envoyée !".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Map<String, String> notification = server.notifications.get(0);
        // The server records values as strings, so the ids are turned into strings before
        // comparing.
        assertEquals("" + awa.getIdUser(), notification.get("idUserNotif"));
        assertEquals("" + pharmacie, notification.get("idActiviteNotif"));
        // The formula uses a world 256·2² = 1024 px wide for 360°, which is zoom 2, with the
        // centre at longitude 0. That gives 360/1024 = 0.3515625° per pixel, so 50 px equals
        // 17.578125° east.
        double longitude = 50 / (256 * Math.pow(2, 2) / 360);
        // Tolerance of 1e-6 degrees, since the value passed through a string on the server.
        assertEquals(longitude, Double.parseDouble(notification.get("longitudeUserNotif")), 1e-6);
    }
}
