/*
 * Adapts a list of installed-app records for a ListView. Each row shows the app's icon, its label
 * and its package name, with the icon and label loaded through the given PackageManager.
 */
package de.valvalio.apps_android;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One row per installed app: its icon, label and package name.
 */
public class MyAppsFragmentAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The caller's list reference is kept, and getCount, getItem and getView index into it
     * directly.
     */
    private List<ApplicationInfo> data;
    private PackageManager packageManager;

    MyAppsFragmentAdapter(Activity a, List<ApplicationInfo> packageList, PackageManager pm) {
        activity = a;
        data = packageList;
        packageManager = pm;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an app if the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // A recycled row is reused as is, and a new one is inflated only when the ListView passes
        // none.
        if (vi == null) {
            vi = activity.getLayoutInflater().inflate(R.layout.fragment_myapps_cell, null);
        }

        // Every view in the row is set on each call, so a recycled row never keeps the previous
        // app's icon, label or package.
        ApplicationInfo app = data.get(position);

        ((ImageView) vi.findViewById(R.id.app_icon)).setImageDrawable(app.loadIcon(packageManager));
        ((TextView) vi.findViewById(R.id.app_name)).setText(app.loadLabel(packageManager));
        ((TextView) vi.findViewById(R.id.package_name)).setText(app.packageName);

        return vi;
    }
}
