/*
 * Tests the navigation drawer. On start it checks four entries with their titles and glyphs, and
 * an offers list carrying the version name. It checks that each entry opens its own screen and
 * closes the drawer, and that the Impressum entry loads its HTML asset into the WebView.
 */
package de.valvalio.apps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsDrawerEntriesAndOffers() throws Exception {
        MainActivity activity = startApp();
        assertTrue(activity.getActionBar().isShowing());

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // getChildCount counts the rows that are laid out, so all four entries must fit in the
        // drawer for this to pass.
        assertEquals(4, drawer.getChildCount());
        String[] titles = {"Angebote", "Empfehlungen", "Meine Apps", "Impressum"};
        String[] glyphs = {"\uf02b", "\uf164", "\uf10b", "\uf05a"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(drawer.getChildAt(i), R.id.mainText));
            assertEquals(glyphs[i], text(drawer.getChildAt(i), R.id.icon_menu));
        }
        assertEquals("Reduzierte Apps", text(drawer.getChildAt(0), R.id.subText));

        MainFragment offers = (MainFragment) shown(activity);
        assertEquals("offer", offers.appType);
        // "1.0" is the version name that MainActivity.onCreate read and passed on as "APPEVER".
        assertEquals("1.0", offers.appEver);
    }

    /**
     * Waits as waitFor does, drawing a frame each time: Robolectric draws none, and the drawer
     * moves only in frames.
     */
    private static void waitForFrames(final MainActivity activity, final Callable<Boolean> condition) throws Exception {
        // The bitmap is only a surface to draw into, and its pixels are never checked.
        final Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(frame);
            return condition.call();
        });
    }

    @Test
    public void drawerEntriesReplaceTheScreenAndCloseTheDrawer() throws Exception {
        final MainActivity activity = startApp();
        final DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        final Class<?>[] screens = {MainFragment.class, MainFragment.class, MyAppsFragment.class, ImpressumFragment.class};

        // The order 2, 3, 0, 1 changes the fragment class or type at each step. Ending on entry 1
        // leaves a MainFragment of type "review" for the checks below.
        for (final int i : new int[] {2, 3, 0, 1}) {
            layout.openDrawer(drawer);
            // The click waits until the drawer is fully open, as a user's tap would.
            waitForFrames(activity, () -> layout.isDrawerOpen(drawer));
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            // Both must hold: selectItem has closed the drawer, and the container shows the class
            // listed for entry i.
            waitForFrames(activity, () -> !layout.isDrawerOpen(drawer) && screens[i].isInstance(shown(activity)));
        }

        final MainFragment reviews = (MainFragment) shown(activity);
        assertEquals("review", reviews.appType);
        // The review list comes from ListingServer, which serves three reviews with Budget Planer
        // first.
        waitFor(() -> reviews.PostList.size() == 3);
        assertEquals("Budget Planer", reviews.PostList.get(0).getTitle());
        SearchView search = findAll(activity.getWindow().getDecorView(), SearchView.class).get(0);
        // The search hint carries the title of the drawer entry, here "Empfehlungen".
        assertEquals("Suche in Empfehlungen...", search.getQueryHint().toString());
    }

    @Test
    public void impressumShowsItsPage() throws Exception {
        final MainActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // performItemClick calls the listener even while the drawer is closed, so no opening is
        // needed.
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        waitFor(() -> shown(activity) instanceof ImpressumFragment);

        WebView page = (WebView) activity.findViewById(R.id.webViewImpressum);
        // Robolectric's WebView shadow records the URL last passed to loadUrl.
        assertEquals("file:///android_asset/impressum.html", shadowOf(page).getLastLoadedUrl());
        // read returns -1 for an empty file, so this checks that the asset exists and is not
        // empty.
        assertTrue(activity.getAssets().open("impressum.html").read() > 0);
    }
}
