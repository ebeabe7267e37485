/*
 * Sets up the main screen and switches between its screens. At creation it reads the app's version
 * name and fills the drawer list with four fixed entries through NavigationDrawerAdapter. Every
 * drawer click goes to selectItem, which swaps the fragment in R.id.container and closes the
 * drawer. On a fresh start it selects entry 0. After a restore it leaves the restored fragment in
 * place.
 */
package de.valvalio.apps_android;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: a navigation drawer whose entries replace the fragment in R.id.container.
 */
public class MainActivity extends FragmentActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Stays null if the package lookup throws, and that null is still handed to MainFragment under
     * "APPEVER".
     */
    String appEver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            appEver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The order of these entries fixes the positions that selectItem switches on, so
        // reordering them here must be matched there. The third argument is a FontAwesome glyph
        // shown as the entry's icon.
        List<NavigationDrawerItem> items = new ArrayList<NavigationDrawerItem>();
        items.add(new NavigationDrawerItem("Angebote", "Reduzierte Apps", "\uf02b"));
        items.add(new NavigationDrawerItem("Empfehlungen", "Unsere Tipps", "\uf164"));
        items.add(new NavigationDrawerItem("Meine Apps", "Installierte Apps", "\uf10b"));
        items.add(new NavigationDrawerItem("Impressum", "Über uns", "\uf05a"));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new NavigationDrawerAdapter(this, R.layout.main_menu, items));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // After a recreate, the fragment manager restores the previous fragment itself, and
        // selecting here would replace it with the offers list.
        if (savedInstanceState == null) {
            selectItem(0);
        }
    }

    private void selectItem(int position) {

        Fragment fragment;
        Bundle args = new Bundle();

        // Only positions 2 and 3 get their own fragment classes. Every other position gets a
        // MainFragment.
        switch (position) {
            case 2:
                fragment = new MyAppsFragment();
                break;
            case 3:
                fragment = new ImpressumFragment();
                break;
            default:
                fragment = new MainFragment();
                // Position 1 gives "review" and any other default position gives "offer". For
                // example, position 0 yields a MainFragment with APPTYPE "offer" and APPEVER set
                // to the version name.
                args.putString("APPTYPE", position == 1 ? "review" : "offer");
                args.putString("APPEVER", appEver);
                fragment.setArguments(args);
        }

        // replace drops whatever fragment the container held. The commit is not immediate and runs
        // on the main looper, which is why the tests wait before reading the shown fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

        drawerList.setItemChecked(position, true);
        // Closing follows the click, so the new screen is shown with the drawer out of the way.
        drawerLayout.closeDrawer(drawerList);
    }
}
