/*
 * Drives the browsing screens under Robolectric against the test server that ScreensWithServer
 * provides. Each test starts from the data seeded before it, opens a screen, and follows the
 * intents, dialogs and toasts it produces into the next screen. The seed registers one user who
 * owns two activities in different categories, one degree apart, and posts two comments on the
 * first. Screens that load from the server are polled with waitUntil rather than checked at once,
 * because their data arrives asynchronously. Map markers are reached by tapping pixel positions
 * worked out from the map view's size, and the place picker runs with a geocoder shadow that
 * answers null.
 */
package bf.innovteam.servicepourtous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bf.innovteam.servicepourtous.data.ActiviteData;
import bf.innovteam.servicepourtous.data.User;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing from the start: the home list, the categories, the maps, the details and the place
 * picker.
 */
public class BrowseTest extends ScreensWithServer {

    /** Where AllActivteGoogleMapActivity points its camera: a marker there sits mid-map. */
    private static final double LAT = 12.365322, LNG = -1.527527;
    /**
     * The owner of both seeded activities; logging in with it makes the details screen treat the
     * viewer as the author.
     */
    private User awa;

    @Before
    public void seed() throws Exception {
        awa = register("Awa Ouédraogo", "awa@example.bf");
        // Category 1, at the point the all-activities map centres on, with two numbers in one
        // contact field split by a slash; the call dialog later offers them as two items. The
        // returned id is what the comments below attach to.
        int pharmacie = addActivite(awa, "Pharmacie du Centre", 1, LAT, LNG, "70000001 / 70000002", "76000000");
        // Category 2, one degree north and east of the first, so it lies off centre on the maps;
        // its last field is a single space, and the details test expects the mobile money button
        // to toast instead of dialling for it.
        addActivite(awa, "Maquis Chez Fati", 2, LAT + 1, LNG + 1, "70000003", " ");
        // Both comments go on the pharmacy, so its home row counts two and the maquis has none;
        // the one posted second is expected first on the details screen.
        post("Commenter.php", "idUser", "" + awa.getIdUser(), "idActivite", "" + pharmacie, "contenu", "Très bien");
        post("Commenter.php", "idUser", "" + awa.getIdUser(), "idActivite", "" + pharmacie, "contenu", "Ouvert la nuit");
    }

    @Test
    public void homeListShowsServerRowsAndTapOpensDetails() throws Exception {
        // Waits for the two seeded rows; the pharmacy, added first, is row 0.
        MainActivity main = startWithHomeList(2);
        ListView list = (ListView) main.findViewById(R.id.accueilListView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pharmacie du Centre", ((TextView) row.findViewById(R.id.titreActiviteTextView)).getText().toString());
        assertEquals("2 commentaire", ((TextView) row.findViewById(R.id.infosActiviteTextView)).getText().toString());

        // Row 1 opens the maquis, which shows that the tap uses the tapped row's data rather than
        // the first row's.
        assertEquals("Maquis Chez Fati", openDetails(main, 1).getTitle().toString());
    }

    @Test
    public void pullToRefreshReloadsHomeList() throws Exception {
        final MainActivity main = startWithHomeList(2);
        // Added after the list has loaded, so only the refresh below can take the count from 2 to
        // 3.
        addActivite(awa, "Taxi-moto Express", 3, LAT, LNG, "70000004", "");
        pull(section(main, 0).findViewById(R.id.swipeRefreshLayout));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) main.findViewById(R.id.accueilListView)).getAdapter().getCount() == 3;
            }
        });
    }

    @Test
    public void homeListWithoutServerSaysToCheckTheConnection() throws Exception {
        // Stopped before the activity is built, so the very first load fails and the connection
        // warning is the toast to wait for.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Impossible de charger les données ! Verifiez que vous êtes bien connecté à internet puis réessayer.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryShowsItsActivitiesAndItsMap() throws Exception {
        MainActivity main = startWithHomeList(2);
        final GridView grid = (GridView) main.findViewById(R.id.categoriesGridView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Five categories arrive from the server; position 1 is the one holding category
                // id 2, as the single-row list below shows.
                return grid.getAdapter().getCount() == 5;
            }
        });
        // Restauration's tile shows the stand-in's orange square.
        final ImageView tile = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.categorieImageView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The tile image loads asynchronously; reading the pixel at (48, 48) confirms that
                // the loaded bitmap, not just any drawable, is set.
                return tile.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(48, 48) == 0xFFEF6C00;
            }
        });
        // Robolectric does not launch started activities itself, so the intent is taken from the
        // shadow and built into a new activity.
        grid.performItemClick(null, 1, 1);
        final ActivitesCategorieActivity categorie = Robolectric.buildActivity(ActivitesCategorieActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Restauration", categorie.getTitle().toString());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the maquis has category 2, so the list settles at one row.
                return ((ListView) categorie.findViewById(R.id.activitesCategorieListView)).getAdapter().getCount() == 1;
            }
        });

        categorie.findViewById(R.id.btnMap).performClick();
        CategoriesActivteGoogleMapActivity map = Robolectric.buildActivity(CategoriesActivteGoogleMapActivity.class,
                shadowOf(categorie).getNextStartedActivity()).setup().get();
        // Only the category's marker is there; the camera is on the other one, so it sits one
        // degree up and right of the middle.
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        // The camera stays on the pharmacy's point, so the maquis marker is expected 91 pixels
        // right of and above the centre; tapping there fills the info panel with it.
        tap(mapView, mapView.getWidth() / 2f + 91f, mapView.getHeight() / 2f - 91f);
        assertEquals("Maquis Chez Fati", ((TextView) map.findViewById(R.id.textTitle)).getText().toString());
    }

    @Test
    public void allActivitiesMapShowsTappedMarkerAndOpensDetails() throws Exception {
        MainActivity main = startWithHomeList(2);
        main.findViewById(R.id.btnMap).performClick();
        // Turned once, as a rotation does: the new map's markers take new ids.
        AllActivteGoogleMapActivity map = Robolectric.buildActivity(AllActivteGoogleMapActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        // The info panel stays hidden until a marker is tapped.
        assertEquals(View.GONE, map.findViewById(R.id.layoutinfos).getVisibility());

        // The pharmacy sits at the camera target, so a centre tap hits it even after the recreate
        // gave the markers new ids.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertEquals(View.VISIBLE, map.findViewById(R.id.layoutinfos).getVisibility());
        assertEquals("Pharmacie du Centre", ((TextView) map.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Résumé de Pharmacie du Centre", ((TextView) map.findViewById(R.id.textInfos)).getText().toString());

        map.findViewById(R.id.btnAfficher).performClick();
        // The details button passes the whole tapped activity as a serializable extra, not just an
        // id.
        ActiviteData data = (ActiviteData) shadowOf(map).getNextStartedActivity().getSerializableExtra("DETAILS_DATA");
        assertEquals("Pharmacie du Centre", data.getActivite().getLibelleActivite());
    }

    @Test
    public void detailsShowTheActivityItsAuthorAndComments() throws Exception {
        // Logged in as the owner, so the author line reads "Vous même" followed by the owner's
        // email.
        logIn(awa);
        DetailsActivity details = openDetails(startWithHomeList(2), 0);
        assertEquals("Résumé de Pharmacie du Centre", ((TextView) details.findViewById(R.id.textResume)).getText().toString());
        assertEquals("Description de Pharmacie du Centre", ((TextView) details.findViewById(R.id.textDescription)).getText().toString());
        assertEquals("24h/24", ((TextView) details.findViewById(R.id.textDisponibilite)).getText().toString());
        assertEquals("Vous même\nawa@example.bf", ((TextView) details.findViewById(R.id.TextAuteur)).getText().toString());
        // Plural here, while the home row shows the singular for the same count of two.
        assertEquals("2 commentaires", ((TextView) details.findViewById(R.id.TextComment)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutEnfant).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layoutJeune).getVisibility());
        android.view.ViewGroup comments = (android.view.ViewGroup) details.findViewById(R.id.linearComments);
        assertEquals(2, comments.getChildCount());
        // Child 0 is the comment posted second, so the later comment is listed first.
        assertEquals("Ouvert la nuit", ((TextView) comments.getChildAt(0).findViewById(R.id.commentText)).getText().toString());
    }

    @Test
    public void detailsCallAContactOrTheMobileMoneyCode() throws Exception {
        MainActivity main = startWithHomeList(2);
        DetailsActivity pharmacie = openDetails(main, 0);
        pharmacie.findViewById(R.id.btnCall).performClick();
        AlertDialog numeros = ShadowAlertDialog.getLatestAlertDialog();
        // The two numbers in the contact field give a two-item dialog; item 1 dials the second
        // number.
        assertEquals(2, shadowOf(numeros).getItems().length);
        shadowOf(numeros).clickOnItem(1);
        assertEquals("tel:70000002", shadowOf(pharmacie).getNextStartedActivity().getData().toString());

        pharmacie.findViewById(R.id.btnMobileMoney).performClick();
        Intent ussd = shadowOf(pharmacie).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, ussd.getAction());
        // The pharmacy's mobile money button places an ACTION_CALL whose tel URI carries the code
        // with its '#' percent-encoded as %23.
        assertEquals("tel:*400%23", ussd.getData().toString());

        DetailsActivity maquis = openDetails(main, 1);
        maquis.findViewById(R.id.btnMobileMoney).performClick();
        assertEquals("Airtel Money non disponible", ShadowToast.getTextOfLatestToast());
        // With the toast, no call intent is started.
        assertEquals(null, shadowOf(maquis).getNextStartedActivity());
    }

    /** A geocoder with no backend, which answers null. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Null rather than an empty list, so the picker has to cope with having no address,
            // which it shows as the unavailable text.
            return null;
        }
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void placePickerReturnsTheTappedPoint() {
        Intent intent = new Intent().putExtra("NOM_ACTIVITE", "Pharmacie du Centre");
        GoogleMapActivity picker = Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
        // Pressing OK before any tap only toasts and keeps the picker open.
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals("Veuillez selectionner la position de votre activité en cliquant sur la carte !",
                ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        View mapView = picker.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertEquals("Informations du lieu non disponible", ((TextView) picker.findViewById(R.id.textLieu)).getText().toString());
        picker.findViewById(R.id.btnOk).performClick();
        // 1001 is the result code that FormTest's pickPoint feeds back when it answers the picker.
        assertEquals(1001, shadowOf(picker).getResultCode());
        LatLng point = (LatLng) shadowOf(picker).getResultIntent().getSerializableExtra("CORDONNEES_ACTIVITE");
        // The tapped centre comes back as latitude 0, which is what the test expects for the
        // picker's starting map.
        assertEquals(0, point.latitude, 1e-9);
    }
}
