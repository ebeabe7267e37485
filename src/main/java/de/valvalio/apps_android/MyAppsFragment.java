/*
 * Lists the installed apps that are not system apps, sorted by display name, and opens
 * SimilarFragment for a tapped package. onActivityCreated starts loadingTask, whose onPreExecute
 * shows a progress dialog. doInBackground queries the PackageManager, filters and sorts into
 * nonSystemPackageList, then posts returnRes to the UI thread to attach MyAppsFragmentAdapter.
 * onPostExecute dismisses the dialog. packageManager, apkList and nonSystemPackageList are fields
 * so that returnRes can read what the worker thread set.
 */
package de.valvalio.apps_android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAppsFragment extends Fragment {

    private PackageManager packageManager = null;
    private ListView apkList = null;
    List<ApplicationInfo> nonSystemPackageList;
    ProgressDialog ShowProgress;
    private View rootView = null;
    AlertDialog.Builder builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(false);

        rootView = inflater.inflate(R.layout.fragment_myapps, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);

        // execute only starts the task. Errors during loading happen on the worker thread and do
        // not reach this catch.
        try {
            // Lade Liste mit installierten Apps
            new loadingTask().execute();
        } catch (Exception e) {
            builder.setMessage("Installierte Apps konnten nicht geladen werden.");
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Example: flags with the FLAG_SYSTEM bit set give a nonzero AND and return true. All other
     * apps return false.
     */
    private boolean isSystemPackage(ApplicationInfo pkgInfo) {
        return ((pkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
    }

    /**
     * Null out the view so we don't retain a
     * reference to the old view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootView = null;

        // Der Dialog wird mit der Ansicht geschlossen; ein späteres dismiss() tut nichts.
        if (ShowProgress != null) {
            ShowProgress.dismiss();
        }
    }

    class loadingTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // Drehung oder Wechsel der Ansicht hat die Ansicht schon verworfen
            View root = rootView;
            if (root == null) {
                return null;
            }
            packageManager = root.getContext().getPackageManager();
            // Flag 0 asks for the basic ApplicationInfo records without extra metadata.
            List<ApplicationInfo> packageList = packageManager.getInstalledApplications(0);

            // A new list is built on each run and returnRes is posted only after it is filled and
            // sorted, so the adapter gets the complete list.
            nonSystemPackageList  = new ArrayList<ApplicationInfo>();
            for (ApplicationInfo pi : packageList) {
                /*
                 * Add only Non-System packages to the list
                 */
                if (!isSystemPackage(pi)) {
                    nonSystemPackageList .add(pi);
                }
            }

            // Sortiere Liste nach Applikationsname
            Collections.sort(nonSystemPackageList,
                    new ApplicationInfo.DisplayNameComparator(packageManager));


            // Anzeige im ListView
            apkList =(ListView) root.findViewById(R.id.applist);

            // The adapter must be set on the UI thread, so the work is posted as returnRes. An
            // exception, such as getActivity() returning null after detach, is ignored.
            try {
                getActivity().runOnUiThread(returnRes);
            } catch (Exception e) { }

            // Reads the package name from the tapped row's package_name TextView and opens
            // SimilarFragment with it under APPID. The transaction goes on the back stack so Back
            // returns to this list.
            apkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                   @Override
                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                       TextView tv = (TextView) view.findViewById(R.id.package_name); // Textzeile innerhalb der Zelle
                       String text = tv.getText().toString(); // Lade PackageName

                       Bundle args = new Bundle();
                       FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                       Fragment fragment = new SimilarFragment();
                       args.putString("APPID", text); // App ID
                       fragment.setArguments(args);
                       fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();

                   }
               }

            );

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, including after the early null return, so
         * the dialog from onPreExecute is closed in both cases.
         */
        protected void onPostExecute(String s ) {
            ShowProgress.dismiss();
        }

        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts. The last argument false makes
            // the dialog determinate.
            ShowProgress = ProgressDialog.show(getActivity(), null, "Lade installierte Apps", false);
        }

        protected void onProgressUpdate(Integer... values) {
            if (values.length == 2) {
                ShowProgress.setProgress(values[0]);
                ShowProgress.setMax(values[1] );
            }
        }
    }

    /**
     * Listanzeige mit InstalledAppsList
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            // Runs only after doInBackground has set all three fields, because it is posted once
            // the list is sorted.
            apkList.setAdapter(new MyAppsFragmentAdapter(getActivity(), nonSystemPackageList, packageManager));
        }
    };
}
