/*
 * Holds the shared setup for the Robolectric tests. One ListingServer is started per JVM on a free
 * loopback port, and the http.proxyHost and http.proxyPort properties are pointed at it so the
 * app's HTTP requests reach it. Helpers start MainActivity, read the fragment in the container,
 * poll for a condition while running the main looper, and collect views by type.
 */
package de.valvalio.apps_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import listingserver.ListingServer;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/**
 * Starts the listing server stand-in once, as the app's HTTP proxy, and MainActivity as a user
 * would; waits for the app's worker threads by idling the main looper.
 */
public abstract class AppTestBase {

    private static ListingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ListingServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    static MainActivity startApp() {
        // setup() runs the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Polls at most 500 times. Each round advances the paused main looper by 20 ms so posted work
     * and task results run, checks the condition, then sleeps 20 ms for worker threads. After
     * roughly 20 seconds it fails with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The views of that type below root, in layout order. */
    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // The root itself is included, then its children depth first, which gives layout order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
