package de.valvalio.apps_android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The list of the apps similar to the "APPID" argument, paged and searched like MainFragment's.
 */
public class SimilarFragment extends MainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This writes into the caller's arguments, so they must not be null. APPID must be set
        // there as well.
        getArguments().putString("APPTYPE", "similar");
        baseURL = "http://app.listing-service.example/appsdomsimilar.php";

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setURL() {
        // MainFragment's query is built first; the appid goes last.
        super.setURL();
        loadURL += "&appid=" + getArguments().getString("APPID");
    }
}
