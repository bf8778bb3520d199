/*
 * Starts the app's main screen under Robolectric against a Server on port 8089, first binding the
 * port to see whether an in-process server must be started. It then runs the main looper until the
 * categories grid fills, prints the home list's titles and draws the window into target/start.png.
 * It stops the server at the end only when it started that server itself.
 */
package bf.innovteam.servicepourtous;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.Server;

/**
 * The app's start here: MainActivity launched in Robolectric as a device would, against the
 * server stand-in (started in-process when port 8089 is free). Run with mvn -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Server server = null;
        // Binding 8089 succeeds only when the port is free, and closing the probe releases the
        // port again so Server.start can bind it.
        try (ServerSocket probe = new ServerSocket(8089)) {
            probe.close();
            server = Server.start(8089);
        } catch (java.io.IOException portTaken) {
            // Here server stays null, so the stop at the end is skipped and the outside server
            // keeps running.
            System.out.println("A server already listens on 8089: the app talks to it.");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.accueilListView);
        GridView categories = (GridView) activity.findViewById(R.id.categoriesGridView);
        // The categories' reply comes with the home list's; then the rows' animations play out.
        for (int i = 0; i < 50 && categories.getAdapter().getCount() == 0; i++) {
            // Up to 50 rounds of 100 ms, about 5 seconds, each idling the main looper where
            // replies are handled; the loop ends quietly even if no category arrives.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(300);
        // Runs up to 2 seconds of looper time so the rows' animations finish before the screen is
        // drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("Accueil: " + list.getAdapter().getCount() + " activité(s)");
        // getChildCount counts only the rows laid out as views, which can be fewer than the
        // adapter's count.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titre = (TextView) list.getChildAt(i).findViewById(R.id.titreActiviteTextView);
            System.out.println("- " + titre.getText());
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Écran : target/start.png");
        // Stops only the server this test started.
        if (server != null) {
            server.stop();
        }
    }
}
