package de.valvalio.apps_android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsDrawerEntriesAndOffers() throws Exception {
        MainActivity activity = startApp();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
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
        assertEquals("1.0", offers.appEver);
    }
}
