/*
 * Tests the details screen opened by tapping a list row. It checks the fields filled from the
 * detail response and the Play Store button, both with and without a store to open. It also checks
 * the similar-apps button, and that details opened from the similar list load by appid alone.
 */
package de.valvalio.apps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentDetailsTest extends AppTestBase {

    /**
     * Set by each test before tapFirstRow, which reads it.
     */
    private MainActivity activity;

    /** Taps the first row of the list shown and waits for the details. */
    private MainFragmentDetails tapFirstRow() throws Exception {
        final MainFragment list = (MainFragment) shown(activity);
        // The row must also be laid out, because performItemClick is given child 0.
        waitFor(() -> list.PostList.size() > 0 && list.getListView().getChildCount() > 0);
        ListView rows = list.getListView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The progress dialog being dismissed marks the end of the detail load.
        waitFor(() -> shown(activity) instanceof MainFragmentDetails
                && !ShadowDialog.getLatestDialog().isShowing());
        return (MainFragmentDetails) shown(activity);
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void tappingARowShowsItsDetails() throws Exception {
        activity = startApp();
        MainFragmentDetails details = tapFirstRow();

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The request carries both the row's id and its appid, and ListingServer looks the app up
        // by both.
        assertTrue(details.loadURL.endsWith("/appsdomdetail.php?id=1&appid=de.example.wetter"));
        assertEquals("Wetter Pro", text(R.id.title));
        assertEquals("Wetter", text(R.id.category));
        assertEquals("1520 Bewertungen", text(R.id.ratingcount));
        // Prices arrive formatted with a comma and a euro sign, as in the list rows.
        assertEquals("1,99 €", text(R.id.textPrice_old));
        assertEquals("0,00 €", text(R.id.textPrice_new));
        assertEquals("3.2.1", text(R.id.TextViewVersion));
        assertEquals("4.0", text(R.id.TextViewVersionmin));
        assertEquals("Himmel GmbH", text(R.id.TextViewCoder));
        assertEquals("2048", text(R.id.TextViewSize));
        // The German flag reads JA for this app. Regenradar Live below reads NEIN.
        assertEquals("JA", text(R.id.TextViewGerman));
        assertTrue(shadowOf((TouchyWebView) activity.findViewById(R.id.touchyWebView1)).getLastLoadData()
                .data.contains("<p>Vorhersage für 14 Tage mit Radar und Warnungen.</p>"));
        // This app's detail view puts three children into _linearLayout.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id._linearLayout)).getChildCount());
        ImageView rating = (ImageView) activity.findViewById(R.id.imageRating);
        assertEquals(R.drawable.ic_5sterne, shadowOf(rating.getDrawable()).getCreatedFromResId());
        // The AdView class used in this build writes "Anzeige" when loadAd is called, so this
        // shows the ad was requested.
        assertEquals("Anzeige", text(R.id.ad));
    }

    @Test
    public void playStoreButtonOpensTheAppOrSaysThereIsNoStore() throws Exception {
        activity = startApp();
        tapFirstRow();

        activity.findViewById(R.id.buttonLoad).performClick();
        // Robolectric records started activities instead of running them, so the intent can be
        // read back.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=de.example.wetter", market.getDataString());

        // With checkActivities on, starting an activity that nothing resolves throws, as on a
        // device without a store, and the second tap falls back to the alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.buttonLoad).performClick();
        assertEquals("Leider kein Play Store installiert.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void similarButtonListsSimilarAppsWhoseDetailsLoadByAppid() throws Exception {
        activity = startApp();
        tapFirstRow();

        activity.findViewById(R.id.buttonSimilar).performClick();
        // The button hands the details' appid to SimilarFragment as "APPID".
        waitFor(() -> shown(activity) instanceof SimilarFragment);
        final SimilarFragment similar = (SimilarFragment) shown(activity);
        assertEquals("de.example.wetter", similar.getArguments().getString("APPID"));
        waitFor(() -> similar.PostList.size() == 2);
        // SimilarFragment swaps in the similar page and appends "&appid=" to the URL that
        // MainFragment builds.
        assertTrue(similar.loadURL.contains("/appsdomsimilar.php?"));
        assertEquals("Regenradar Live", similar.PostList.get(0).getTitle());
        assertEquals("Wetterwarner", similar.PostList.get(1).getTitle());

        // tapFirstRow works here because SimilarFragment is a MainFragment.
        MainFragmentDetails details = tapFirstRow();
        // Details opened from the similar list use their own page, keyed by appid with no id.
        assertTrue(details.loadURL.endsWith("/appsdomdetailsimilar.php?appid=de.example.regenradar"));
        assertEquals("Regenradar Live", text(R.id.title));
        assertEquals("NEIN", text(R.id.TextViewGerman));
    }
}
