/*
 * Shows a bundled HTML page in a WebView. onCreateView inflates the layout, onActivityCreated
 * finds the WebView and loads the asset file into it, and onDestroyView drops the held root view.
 */
package de.valvalio.apps_android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class ImpressumFragment extends Fragment {

    WebView webViewImpressum;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_impressum, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The lookup goes through the activity, so it works only after the fragment's view is
        // attached to the activity's hierarchy, which it is by onActivityCreated.
        webViewImpressum = (WebView) getActivity().findViewById(R.id.webViewImpressum);
        webViewImpressum.loadUrl("file:///android_asset/impressum.html");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
}
