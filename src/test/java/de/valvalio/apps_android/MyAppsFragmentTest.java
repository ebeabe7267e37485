/*
 * Tests the installed-apps screen. It checks that user apps are listed with icons in label order,
 * that system apps are left out, and that tapping an app opens its similar apps. It also checks
 * that leaving the screen while the loading task is held back closes the dialog, and that the late
 * task then runs without an exception.
 */
package de.valvalio.apps_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyAppsFragmentTest extends AppTestBase {

    /**
     * Registers a package with Robolectric's package manager. nonLocalizedLabel becomes the label
     * that loadLabel returns, and flags decide whether it counts as a system app.
     */
    private static void install(MainActivity activity, String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsUserAppsByLabelAndOpensTheirSimilarApps() throws Exception {
        final MainActivity activity = startApp();
        install(activity, "de.example.wetter", "Wetter Pro", 0);
        // FLAG_SYSTEM marks this one as a system app, so it must not be listed.
        install(activity, "com.android.systemui", "Anzeige System", ApplicationInfo.FLAG_SYSTEM);
        install(activity, "de.example.notizen", "Notizen Plus", 0);

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        waitFor(() -> shown(activity) instanceof MyAppsFragment);
        final ListView apps = (ListView) activity.findViewById(R.id.applist);
        // A dismissed progress dialog marks the end of loading.
        waitFor(() -> apps.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Lade installierte Apps", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        List<String> labels = new ArrayList<String>();
        View wetter = null;
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
            labels.add(text(row, R.id.app_name));
            if (text(row, R.id.package_name).equals("de.example.wetter")) {
                wetter = row;
            }
        }
        assertFalse(labels.contains("Anzeige System"));
        // "Notizen Plus" must sit directly before "Wetter Pro", which checks that the list is
        // sorted by label.
        assertEquals(labels.indexOf("Notizen Plus") + 1, labels.indexOf("Wetter Pro"));

        // indexOfChild equals the list position only while the list is unscrolled, and the id
        // passed is not used for the lookup.
        apps.performItemClick(wetter, apps.indexOfChild(wetter), 0);
        waitFor(() -> shown(activity) instanceof SimilarFragment);
        final SimilarFragment similar = (SimilarFragment) shown(activity);
        assertEquals("de.example.wetter", similar.getArguments().getString("APPID"));
        waitFor(() -> similar.PostList.size() == 2);
        assertEquals("Regenradar Live", similar.PostList.get(0).getTitle());
    }

    @Test
    public void leavingTheScreenWhileAppsLoadClosesTheDialogAndDoesNotCrash() throws Exception {
        final List<Runnable> held = new ArrayList<Runnable>();
        // Background work of AsyncTasks is collected in held instead of running, so the load stays
        // in progress until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final MainActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // Exactly one held task and a showing dialog mean the screen is mid-load.
        waitFor(() -> held.size() == 1 && ShadowDialog.getLatestDialog().isShowing());

        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        waitFor(() -> shown(activity) instanceof MainFragment);
        // Switching to another entry dismissed the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The held work runs only after its fragment is gone. Idling then delivers its result on
        // the main looper, and the test passes if nothing throws.
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
