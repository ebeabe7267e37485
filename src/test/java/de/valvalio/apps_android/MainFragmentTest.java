/*
 * Tests MainFragment's offer list against ListingServer. It covers row contents with date headers,
 * prices and ratings, loading the next page at the last row, a submitted search, a pull-to-refresh
 * while a page is still loading, and a tap on the loading row.
 */
package de.valvalio.apps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest extends AppTestBase {

    /**
     * Set by offers() or directly by a test, and read for the decor view and the shown fragment.
     */
    private MainActivity activity;

    private MainFragment offers() throws Exception {
        activity = startApp();
        final MainFragment offers = (MainFragment) shown(activity);
        // The first page holds 15 offers. At least three rows must be laid out, because the checks
        // read children 0 to 2.
        waitFor(() -> offers.PostList.size() == 15 && offers.getListView().getChildCount() > 2);
        return offers;
    }

    @Test
    public void listShowsRowsWithDateHeadersPricesAndRatings() throws Exception {
        ListView list = offers().getListView();

        final View first = list.getChildAt(0);
        // The icon arrives later than the text, so its drawable is awaited before the row is
        // checked.
        waitFor(() -> ((ImageView) first.findViewById(R.id.icon)).getDrawable() != null);
        assertEquals("Wetter Pro", text(first, R.id.title));
        assertEquals("2026-12-10", text(first, R.id.datum));
        assertEquals(View.VISIBLE, first.findViewById(R.id.datum).getVisibility());
        assertEquals("0,00 €", text(first, R.id.price_new));
        assertEquals("1,99 €", text(first, R.id.price_old));
        // The old price is struck through by a paint flag, not by any character in the text.
        assertTrue((((TextView) first.findViewById(R.id.price_old)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("1520 Bewertungen", text(first, R.id.ratingcount));
        ImageView rating = (ImageView) first.findViewById(R.id.imageRating);
        assertEquals(R.drawable.ic_5sterne, shadowOf(rating.getDrawable()).getCreatedFromResId());
        assertEquals("Anzeige", text(activity.getWindow().getDecorView(), R.id.ad));

        // Same day as the row before: no header; "ic_unbewertet" names no drawable: no image.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.datum).getVisibility());
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.imageRating)).getDrawable());
        View nextDay = list.getChildAt(2);
        assertEquals(View.VISIBLE, nextDay.findViewById(R.id.datum).getVisibility());
        assertEquals("2026-12-09", text(nextDay, R.id.datum));
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPageUntilTotal() throws Exception {
        final MainFragment offers = offers();
        // countOverAll is the total the server reports, 17, which is two more than the first page.
        assertEquals(17, offers.countOverAll);

        // Position 14 is the last of the 15 loaded rows. Showing it triggers the next request.
        offers.getListView().setSelection(14);
        waitFor(() -> offers.PostList.size() == 17);
        // The next page starts at the number of rows already held. For example, 15 loaded gives
        // start=15, which returns rows 15 and 16 and reaches the total of 17.
        assertTrue(offers.loadURL.contains("&start=15&"));

        // At total, the last row asks for nothing more.
        offers.getListView().setSelection(16);
        // Once row 16 is laid out, an unchanged loadURL shows that no third request was made.
        waitFor(() -> offers.getListView().getLastVisiblePosition() == 16);
        assertTrue(offers.loadURL.contains("&start=15&"));
    }

    @Test
    public void submittedSearchReloadsFromStart() throws Exception {
        final MainFragment offers = offers();
        SearchView search = findAll(activity.getWindow().getDecorView(), SearchView.class).get(0);
        // The hint names the drawer entry, here "Angebote".
        assertEquals("Suche in Angebote...", search.getQueryHint().toString());

        // Passing true submits the query. The space is sent as "+" and decoded by the server,
        // which matches titles case-insensitively.
        search.setQuery("wetter pro", true);
        waitFor(() -> offers.PostList.size() == 1);
        assertEquals("Wetter Pro", offers.PostList.get(0).getTitle());
        // A new search starts again from the first row.
        assertTrue(offers.loadURL.contains("&start=0&"));
        assertTrue(offers.loadURL.endsWith("&search=wetter+pro"));
    }

    @Test
    public void pullToRefreshReloadsFromStart() throws Exception {
        final MainFragment offers = offers();
        // Refreshed while the second page still loads: that page must not land in the new list.
        offers.getListView().setSelection(14);
        // Main-looper tasks are run one at a time, so the second-page request is started but its
        // result is not yet handled.
        for (int i = 0; i < 500 && !offers.loadURL.contains("&start=15&"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // The spinner calls its listener at the end of an animation that only a drawn frame ends,
        // and Robolectric draws none: the listener that the fragment set is called here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeContainer))).onRefresh();

        // A result of 15 rows, not 17, with loadingMore false shows that the refreshed first page
        // replaced the list and the older second page did not add to it.
        waitFor(() -> offers.PostList.size() == 15 && !offers.loadingMore);
        assertTrue(offers.loadURL.contains("&start=0&"));
        assertEquals("Wetter Pro", offers.PostList.get(0).getTitle());
    }

    @Test
    public void tappingTheLoadingRowOpensNothing() throws Exception {
        // A proxy that never answers keeps the first page loading.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The proxy port is a JVM-wide property, so it is saved here and restored in the finally
        // block for the tests that follow.
        String port = System.getProperty("http.proxyPort");
        // The socket accepts connections but never reads or answers, so the request hangs.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try {
            activity = startApp();
            final ListView list = ((MainFragment) shown(activity)).getListView();
            // The single child is the loading row. Its height must be known to compute the touch
            // point.
            waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0);
            View loading = list.getChildAt(0);
            float x = loading.getWidth() / 2f, y = loading.getTop() + loading.getHeight() / 2f;
            // Real touch events go through the ListView's own click handling, as a finger would,
            // rather than forcing a click with performItemClick.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            // One idle second lets any click handler and fragment transaction run before the
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(shown(activity) instanceof MainFragment);
        } finally {
            System.setProperty("http.proxyPort", port);
            silent.close();
        }
    }
}
