/*
 * Binds NavigationDrawerItem entries to rows inflated from main_menu, showing each item's title,
 * subtitle and icon text. getView inflates a row only when no recycled view is passed. It keeps
 * the row's three views in a DrawerItemHolder tag and reuses them for recycled rows.
 */
package de.valvalio.apps_android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationDrawerItem>{

    Context context;
    List<NavigationDrawerItem> drawerItemList;

    /**
     * navLayoutItemID goes only to ArrayAdapter, while getView inflates main_menu. The context
     * must be an Activity, because getView casts it to get the inflater.
     */
    public NavigationDrawerAdapter(Context context, int navLayoutItemID, List<NavigationDrawerItem> listItems) {
        super(context, navLayoutItemID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        if(view == null){

            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            // With a null parent the row is not attached here; the list attaches the returned
            // view.
            view = inflater.inflate(R.layout.main_menu, null);
            drawerHolder.mainText = (TextView)view.findViewById(R.id.mainText);
            drawerHolder.subText = (TextView)view.findViewById(R.id.subText);
            drawerHolder.icon_menu = (FontAwesome)view.findViewById(R.id.icon_menu);

            view.setTag(drawerHolder);

        } else{

            drawerHolder  = (DrawerItemHolder)view.getTag();

        }

        NavigationDrawerItem dItem = this.drawerItemList.get(position);

        drawerHolder.mainText.setText(dItem.getTitle());
        drawerHolder.subText.setText(dItem.getSub());
        // The icon is set as text on the FontAwesome view, like the two labels.
        drawerHolder.icon_menu.setText(dItem.getIcon());

        return view;
    }

    private static class DrawerItemHolder {
        TextView mainText, subText;
        FontAwesome icon_menu;
    }

}
