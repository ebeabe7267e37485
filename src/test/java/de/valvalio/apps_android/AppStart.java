/*
 * Runs the app under Robolectric against ListingServer and prints what the screen shows instead of
 * asserting anything. Once the first page of offers has arrived, it prints each drawer entry with
 * its subtitle. For each offer row it prints a date line when that header is shown, then the
 * title, new and old price, and rating count.
 */
package de.valvalio.apps_android;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs MainActivity with the listing server stand-in and prints
 * what the screen shows. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    /**
     * A hidden view reads as empty, so a row without a visible date header prints no "==" line.
     */
    private static String shownText(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        final MainFragment offers = (MainFragment) shown(activity);
        waitFor(() -> offers.PostList.size() > 0);

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            System.out.println("Menü: " + shownText(drawer.getChildAt(i), R.id.mainText) + " - " + shownText(drawer.getChildAt(i), R.id.subText));
        }
        ListView list = offers.getListView();
        for (int i = 0; i < offers.adapter.getCount(); i++) {
            // Rows are built straight from the adapter, so every loaded row is printed, not only
            // the ones laid out on screen.
            View row = offers.adapter.getView(i, null, list);
            if (!shownText(row, R.id.datum).isEmpty()) {
                System.out.println("== " + shownText(row, R.id.datum));
            }
            System.out.println(shownText(row, R.id.title) + " | " + shownText(row, R.id.price_new) + " statt "
                    + shownText(row, R.id.price_old) + " | " + shownText(row, R.id.ratingcount));
        }
    }
}
