/*
 * Exercises the activity form under Robolectric against ScreensWithServer's test server, with a
 * logged-in user and the category grid loaded first so the form's category spinner has entries.
 * Each test opens the form through the add button of MainActivity's section 2, builds the started
 * intent into an activity, fills fields through helpers, and follows the outcome back into
 * MainActivity with receiveResult. The location is set by pickPoint, which answers the form's
 * place-picker request directly with result code 1001 and a LatLng. The tests cover validation, a
 * successful submit, a failed submit, restoring a draft after the form is destroyed, and editing
 * with its double back press.
 */
package bf.innovteam.servicepourtous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import bf.innovteam.servicepourtous.data.BrouillonActiviteSaved;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.User;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The activity form: creating one from "Mes activités", its draft, and editing one's activity.
 */
public class FormTest extends ScreensWithServer {

    private User awa;
    /**
     * Built in setup and shared by the helpers; its section 2 holds the add button and the user's
     * own list.
     */
    private MainActivity main;

    /** Awa is logged in, and the categories that the form offers are cached. */
    @Before
    public void logInAndLoadCategories() throws Exception {
        awa = register("Awa Ouédraogo", "awa@example.bf");
        logIn(awa);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = (GridView) main.findViewById(R.id.categoriesGridView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The spinner position that fillForm picks relies on all five categories being
                // there.
                return grid.getAdapter().getCount() == 5;
            }
        });
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Intent openForm() {
        // Only returns the intent; the caller builds the activity from it and keeps the intent for
        // receiveResult.
        section(main, 2).findViewById(R.id.btnAddActivite).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the form's small map and answers the place picker it opens with that point. */
    private static void pickPoint(CreateNewServiceActivity form, LatLng point) {
        View map = form.getSupportFragmentManager().findFragmentById(R.id.localMap).getView();
        // Any tap on the small map starts the picker; (10, 10) just needs to fall inside the view.
        tap(map, 10, 10);
        Intent toPicker = shadowOf(form).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), toPicker.getComponent().getClassName());
        // The code 1001 and the CORDONNEES_ACTIVITE extra match what GoogleMapActivity returns in
        // BrowseTest.
        shadowOf(form).receiveResult(toPicker, 1001, new Intent().putExtra("CORDONNEES_ACTIVITE", point));
    }

    /** Every field that the form needs, in the third category. */
    private static void fillForm(CreateNewServiceActivity form) {
        View screen = form.getWindow().getDecorView();
        ((Spinner) screen.findViewById(R.id.spinnerCategorie)).setSelection(2);
        // Lets the spinner's selection callback run before the text fields are typed.
        ShadowLooper.idleMainLooper();
        type(form, R.id.editNom, "Taxi-moto Express");
        type(form, R.id.EditContacts, "70000004");
        type(form, R.id.editResume, "Courses en ville");
        type(form, R.id.editDescription, "Jour et nuit");
        // Adultes is the only age group ticked; the location is set last.
        screen.findViewById(R.id.checkAdultes).performClick();
        pickPoint(form, new LatLng(12.37, -1.52));
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void createdActivityIsListedOnReturn() throws Exception {
        Intent toForm = openForm();
        CreateNewServiceActivity form = Robolectric.buildActivity(CreateNewServiceActivity.class, toForm).setup().get();
        View screen = form.getWindow().getDecorView();
        // Submitting the empty form reports the missing name first.
        screen.findViewById(R.id.btnValider).performClick();
        assertEquals("Nom de l'activité non renseigné !", ShadowToast.getTextOfLatestToast());

        fillForm(form);
        screen.findViewById(R.id.btnValider).performClick();
        waitUntilFinishing(form);
        // Spinner position 2 reaches the server as category id 3.
        assertEquals("3", server.activites.get(0).get("idCategorie"));
        // A successful submit removes the saved draft.
        assertNull(Cache.readData(form, BrouillonActiviteSaved.BROUILLON_FILE_NAME));

        // Hands the form's result code to MainActivity, which reloads section 2; the home list
        // shows the new row only after a pull.
        shadowOf(main).receiveResult(toForm, shadowOf(form).getResultCode(), null);
        waitForRows((ListView) section(main, 2).findViewById(R.id.listView), 1);
        pull(section(main, 0).findViewById(R.id.swipeRefreshLayout));
        waitForRows((ListView) main.findViewById(R.id.accueilListView), 1);
    }

    @Test
    public void formCanBeSentAgainWhenTheServerDoesNotAnswer() throws Exception {
        CreateNewServiceActivity form = Robolectric.buildActivity(CreateNewServiceActivity.class, openForm()).setup().get();
        fillForm(form);
        // Stopped after filling, so only the submit itself fails.
        server.stop();
        View valider = form.findViewById(R.id.btnValider);
        valider.performClick();
        // Disabled right after the click, before the failing request returns.
        assertFalse(valider.isEnabled());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Une erreur c'est produite pendant l'ajout de l'activité !".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Enabled again after the error, with the form still open, so it can be sent once more.
        assertTrue(valider.isEnabled());
        assertFalse(form.isFinishing());
    }

    @Test
    public void halfFilledFormComesBack() throws Exception {
        Intent toForm = openForm();
        ActivityController<CreateNewServiceActivity> first = Robolectric.buildActivity(CreateNewServiceActivity.class, toForm).setup();
        View screen = first.get().getWindow().getDecorView();
        ((Spinner) screen.findViewById(R.id.spinnerCategorie)).setSelection(1);
        type(first.get(), R.id.editNom, "Maquis Chez Fati");
        type(first.get(), R.id.editResume, "Riz gras");
        screen.findViewById(R.id.checkJeunes).performClick();
        ((RadioGroup) screen.findViewById(R.id.groupChoiceDisponibilite)).check(R.id.radioBtn24h24);
        pickPoint(first.get(), new LatLng(12.5, -1.4));
        // The draft has to outlast the first form's pause, stop and destroy; the second form is
        // built from the same intent.
        first.pause().stop().destroy();

        CreateNewServiceActivity again = Robolectric.buildActivity(CreateNewServiceActivity.class, toForm).setup().get();
        screen = again.getWindow().getDecorView();
        assertEquals("Maquis Chez Fati", text(screen, R.id.editNom));
        assertEquals("Riz gras", text(screen, R.id.editResume));
        // Fields that were never filled come back empty and the box left unticked stays unticked.
        assertEquals("", text(screen, R.id.EditContacts));
        assertTrue(((CheckBox) screen.findViewById(R.id.checkJeunes)).isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.checkAdultes)).isChecked());
        assertEquals(R.id.radioBtn24h24, ((RadioGroup) screen.findViewById(R.id.groupChoiceDisponibilite)).getCheckedRadioButtonId());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinnerCategorie)).getSelectedItemPosition());
        SupportMapFragment map = (SupportMapFragment) again.getSupportFragmentManager().findFragmentById(R.id.localMap);
        // The picked point is restored as the small map's camera target.
        assertEquals(12.5, map.getMap().getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void editedActivityIsReloaded() throws Exception {
        addActivite(awa, "Pharmacie du Centre", 1, 12.3, -1.5, "70000001", "");
        // Added on the server directly, so section 2 needs a pull to list it.
        pull(section(main, 2).findViewById(R.id.swipeRefreshLayout));
        final ListView list = (ListView) section(main, 2).findViewById(R.id.listView);
        waitForRows(list, 1);
        list.performItemClick(null, 0, 0);
        // Item 1 of the row's dialog opens the edit screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent toEdit = shadowOf(main).getNextStartedActivity();
        ModifierServiceActivity edit = Robolectric.buildActivity(ModifierServiceActivity.class, toEdit).setup().get();
        View screen = edit.getWindow().getDecorView();
        assertEquals("Pharmacie du Centre", text(screen, R.id.editNom));
        // The edit screen arrives filled in and relabels the submit button.
        assertEquals("Mise à jour", text(screen, R.id.btnValider));

        // A single back press only warns and keeps the screen open.
        edit.onBackPressed();
        assertEquals("Appuyez une seconde fois pour annuler les modifications !", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.editNom, "Pharmacie de Nuit");
        screen.findViewById(R.id.btnValider).performClick();
        waitUntilFinishing(edit);
        // Returning the result makes MainActivity reload, so row 0's title changes.
        shadowOf(main).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Pharmacie de Nuit".equals(text(list.getAdapter().getView(0, null, list), R.id.titreActiviteTextView));
            }
        });

        // A fresh edit screen: two back presses in a row finish it, as the warning announces.
        ModifierServiceActivity leaving = Robolectric.buildActivity(ModifierServiceActivity.class, toEdit).setup().get();
        leaving.onBackPressed();
        leaving.onBackPressed();
        assertTrue(leaving.isFinishing());
    }
}
