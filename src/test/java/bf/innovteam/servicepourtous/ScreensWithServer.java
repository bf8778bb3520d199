/*
 * Base class for Robolectric screen tests, each run against a new Server on port 8089 that is
 * started before and stopped after every test. Helpers seed data by posting forms straight to the
 * server over HTTP, and put a user in Cache where the app looks for a login. Others launch
 * MainActivity or a row's details and reach a tab's view. The rest simulate taps and
 * pull-to-refresh. Since the screens' replies are handled only while the main looper runs,
 * subclasses call waitUntil or waitUntilFinishing after each action that sends a request.
 */
package bf.innovteam.servicepourtous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.Constantes;
import bf.innovteam.servicepourtous.data.User;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.Server;

/**
 * Screens run against the server stand-in on the port url_local_hotspot names, fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreensWithServer {

    /**
     * The port here must match the one passed to Server.start.
     */
    protected static final String URL = "http://127.0.0.1:8089/services/process/";
    protected Server server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so data seeded in one test does not reach the next.
        server = Server.start(8089);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where android-query's replies land, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of a 30 ms sleep plus 20 ms of looper time, about 10 seconds in all.
        // The final check then turns a timeout into a failure reading "waited in vain".
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("waited in vain", condition.call());
    }

    /** Waits for the reply to a request the screen has just sent. */
    protected static void waitUntilFinishing(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Relies on the screen calling finish once its reply is handled; a screen that
                // stays open times out here.
                return activity.isFinishing();
            }
        });
    }

    /**
     * Keys and values alternate, and only the values are URL-encoded in UTF-8. For example, ("a",
     * "1", "b", "é") gives a=1&b=%C3%A9, while an odd count throws on the last key.
     */
    protected static JSONObject post(String page, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + page).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // The \A delimiter makes Scanner return the whole body as one token. An empty body throws,
        // and the body must be a JSON object.
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    protected static User register(String nom, String email) throws Exception {
        // The reply's data object supplies idUser and dateInsUser; the name, email and password
        // are echoed from the request.
        JSONObject data = post("Register.php", "nomComplet", nom, "email", email, "password", "secret")
                .getJSONObject("data");
        return new User(data.getInt("idUser"), nom, email, "secret", data.getString("dateInsUser"));
    }

    /** Caches the user as a login does. */
    protected static void logIn(User user) {
        // The same key and private-files location where the app reads its logged-in user.
        Cache.saveData(RuntimeEnvironment.getApplication(), Constantes.SAVED_USER_DATA_CONNECTION, user, false);
    }

    /** An activity of that user: children and adults, open 24h/24. */
    protected static int addActivite(User user, String nom, int idCategorie, double latitude, double longitude,
            String contacts, String mobileMoney) throws Exception {
        // Numbers are sent as text, for example 12.5 as "12.5". The id comes from the reply's
        // data.idActivite, and idDisponibilite 2 is the one Constantes labels "24h/24".
        return post("AjouterActivite.php", "idUser", "" + user.getIdUser(), "nomActivite", nom,
                "contacts", contacts, "resume", "Résumé de " + nom, "description", "Description de " + nom,
                "innovation", "", "mobileMoneyNum", mobileMoney, "idCategorie", "" + idCategorie,
                "latitude", "" + latitude, "longitude", "" + longitude, "enfant", "1", "jeune", "0",
                "adulte", "1", "idDisponibilite", "2").getJSONObject("data").getInt("idActivite");
    }

    protected static MainActivity startWithHomeList(final int rows) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.accueilListView);
        // Waits for the count to equal rows exactly, so a list that settles on any other count
        // times out.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        return main;
    }

    /** The details of the home list's row at that position, opened as a tap opens them. */
    protected static DetailsActivity openDetails(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.accueilListView);
        // A click with a null view, passing the position as the id as well.
        list.performItemClick(null, position, position);
        // Robolectric records started intents instead of launching them, so the details screen is
        // built from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /** The view of MainActivity's tab at that position (several tabs use the same ids). */
    protected static View section(MainActivity main, int position) {
        // The tag form matches the one FragmentPagerAdapter gives its pages. A tab whose fragment
        // has not been created yet gives null here and fails on getView.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .getView();
    }

    /** Types that text into the screen's field. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger's tap at (x, y) of the view. */
    protected static void tap(View view, float x, float y) {
        // A down event at time 0 and an up event at 10 ms on the same point. The map fragment's
        // view treats the up as a tap at that point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A pull-to-refresh, as SwipeRefreshLayout reports it once the pull is done. */
    protected static void pull(View refreshLayout) throws Exception {
        // Reads SwipeRefreshLayout's private listener field by reflection and calls it directly,
        // skipping the drag gesture. PullRefreshLayout registers its listener in that field, and a
        // layout without a listener fails with a null pointer.
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
    }
}
