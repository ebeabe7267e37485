/*
 * Shows the details of one app. onActivityCreated finds the detail views in the activity window
 * and sets up the ad banner, the image loader and two buttons. It then starts loadingTask with a
 * URL chosen from the fragment arguments. loadingTask downloads and SAX-parses the XML on a worker
 * thread through SAXHelper, whose RSSHandler adds a MainFragmentDetailCell to PostList at each itm
 * end tag. onPostExecute fills the ViewHolder from PostList entry 0, appends screenshot images to
 * mainLayout and dismisses the progress dialog that onActivityCreated opened. The arguments appid,
 * id and apptype are read by several of these steps.
 */
package de.valvalio.apps_android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MainFragmentDetails extends Fragment  {

    /**
     * Set in onCreateView and cleared in onDestroyView. The detail views are looked up through the
     * activity window, not through this field.
     */
    private View rootView = null;
    /**
     * Filled by RSSHandler on the worker thread and read by onPostExecute, which only uses index
     * 0.
     */
    public ArrayList<MainFragmentDetailCell> PostList = new ArrayList<MainFragmentDetailCell>();
    /**
     * Application context, used for the image loader configuration and for resolving the rating
     * drawable in onPostExecute.
     */
    Context thisContext;
    AlertDialog.Builder builder;
    private static final String TAG = "MyApp";
    MainFragmentDetailAdapter reviewAdapter;
    private ImageLoaderConfiguration imgconfig;
    /**
     * Passed to every displayImage call: disk cache only, view reset before loading, and RGB_565
     * bitmaps at two bytes per pixel.
     */
    private DisplayImageOptions options;
    /**
     * Opened in onActivityCreated and dismissed by onPostExecute or onDestroyView, whichever runs
     * first.
     */
    ProgressDialog ShowProgress;
    /**
     * Container that receives one ImageView per screenshot URL in onPostExecute.
     */
    private LinearLayout mainLayout;
    Intent intent;
    Button loadMarket;
    Button loadSimilar;
    String loadURL = null;

    private static LayoutInflater inflater = null;
    /**
     * A field because loadingTask, an inner class, writes into these views later on the main
     * thread.
     */
    ViewHolder holder;
    private View cell;
    /**
     * Groups the detail views so onPostExecute can reach them without looking each one up again.
     */
    public static class ViewHolder
    {
        public TextView title;
        public TextView category;
        public TextView ratingcount;
        public TextView price_old;
        public TextView price_new;
        public ImageView image;
        public ImageView img;
        public ImageView rating;
        public TouchyWebView content;
        public TextView version;
        public TextView versionmin;
        public TextView coder;
        public TextView size;
        public TextView german;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_main_details, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);

        thisContext = getActivity().getApplicationContext();

        // The fragment instance survives a return from the back stack and this method runs again,
        // so the list is emptied here. Otherwise index 0 would still hold the previous load.
        PostList.clear();
        // The banner is found through the activity and gets a fresh default request each time this
        // view is created.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // IN_SAMPLE_INT lets the decoder subsample by a whole-number factor to fit the target
        // view.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        imgconfig = new ImageLoaderConfiguration.Builder(thisContext).defaultDisplayImageOptions(options).build();
        // ImageLoader is a process-wide singleton, and this init runs each time the fragment's
        // view is created.
        ImageLoader.getInstance().init(imgconfig);
        // Built on the activity rather than the application context, because an alert dialog needs
        // an activity window. All three error alerts reuse this builder, and each setMessage
        // replaces the last message.
        this.builder = new AlertDialog.Builder(getActivity());

        // The whole decor view is the search root, so each ID may come from this fragment's layout
        // or from the activity's layout.
        ViewGroup vi = (ViewGroup) getActivity().getWindow().getDecorView();

        holder=new ViewHolder();
        holder.title=(TextView)vi.findViewById(R.id.title);
        holder.category=(TextView)vi.findViewById(R.id.category);
        holder.ratingcount=(TextView)vi.findViewById(R.id.ratingcount);
        holder.image=(ImageView)vi.findViewById(R.id.icon);
        holder.rating=(ImageView)vi.findViewById(R.id.imageRating);
        holder.price_old=(TextView)vi.findViewById(R.id.textPrice_old);
        holder.price_new=(TextView)vi.findViewById(R.id.textPrice_new);
        holder.content=(TouchyWebView)vi.findViewById(R.id.touchyWebView1);
        holder.version=(TextView)vi.findViewById(R.id.TextViewVersion);
        holder.versionmin=(TextView)vi.findViewById(R.id.TextViewVersionmin);
        holder.coder=(TextView)vi.findViewById(R.id.TextViewCoder);
        holder.size=(TextView)vi.findViewById(R.id.TextViewSize);
        holder.german=(TextView)vi.findViewById(R.id.TextViewGerman);
        mainLayout = (LinearLayout)vi.findViewById(R.id._linearLayout);

        vi.setTag( holder );
        // Indeterminate dialog that stays open until onPostExecute or onDestroyView closes it.
        ShowProgress = ProgressDialog.show(getActivity(), "", "Lade Details ...", true);

        loadMarket = (Button)getActivity().findViewById(R.id.buttonLoad);
        loadMarket.setOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // If no installed activity can handle the market intent, startActivity
                            // throws and the alert is shown instead.
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getArguments().getString("appid")));
                            startActivity(intent);
                        } catch (Exception ex) {
                            builder.setMessage("Leider kein Play Store installiert.");
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
        );

        loadSimilar = (Button)getActivity().findViewById(R.id.buttonSimilar);
        loadSimilar.setOnClickListener(
                new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens SimilarFragment for the same app, passing the id under the key
                            // APPID. addToBackStack lets Back return here, which runs
                            // onActivityCreated and a new load again.
                            Bundle args = new Bundle();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            Fragment fragment = new SimilarFragment();
                            args.putString("APPID", getArguments().getString("appid")); // App ID
                            fragment.setArguments(args);
                            fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                        } catch (Exception ex) {
                            builder.setMessage("Keine ähnlichen Apps gefunden.");
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                }
        );

        // The equals call is made on the literal, so a missing apptype selects the else branch.
        // Example: apptype "similar" requests the similar-detail endpoint with only appid. Any
        // other value requests the detail endpoint with both id and appid.
        if ("similar".equals(getArguments().getString("apptype"))) {
            loadURL = "http://app.catalog.example/appsdomdetailsimilar.php?appid="+getArguments().getString("appid");
        } else {
            loadURL = "http://app.catalog.example/appsdomdetail.php?id=" + getArguments().getString("id") + "&appid=" + getArguments().getString("appid");
        }
        // execute only queues the task. Exceptions thrown later in doInBackground are not caught
        // here, so this alert covers only a failure to start it.
        try {
            // Lade Details der App
            new loadingTask().execute(loadURL);
        } catch (Exception e) {
            builder.setMessage("Keine Verbindung zum Internet.");
            AlertDialog alert = builder.create();
            alert.show();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Null out the view so we don't retain a reference to the old view hierarchy.
        rootView = null;
        // The dialog closes with the view; the task's later dismiss() then does nothing.
        if (ShowProgress != null) {
            ShowProgress.dismiss();
        }
    }

    /**
     * Works on a worker thread and then updates views on the main thread. The result string
     * carries nothing, and onPostExecute reads PostList instead.
     */
    class loadingTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            SAXHelper sh = null;
            try {
                sh = new SAXHelper(urls[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Results reach onPostExecute only through PostList, which the handler fills during
            // parsing.
            sh.parseContent("");

            return "";

        }

        /**
         * Runs on the main thread. If PostList is empty or any lookup throws, the first try block
         * stops at that point and the rest of it is skipped. The rating block below runs in any
         * case.
         */
        protected void onPostExecute(String s ) {

            try {
                holder.title.setText(PostList.get(0).getTitle());
                holder.category.setText(PostList.get(0).getCategory());
                // Example: a ratingcount of 42 is shown as "42 Bewertungen".
                holder.ratingcount.setText(PostList.get(0).getRCCount() + " Bewertungen");
                holder.price_old.setText(PostList.get(0).getPrice_old());
                holder.price_new.setText(PostList.get(0).getPrice_new());
                ImageLoader.getInstance().displayImage(PostList.get(0).getAppIcon(), holder.image, options);
                holder.version.setText(PostList.get(0).getVersion());
                holder.versionmin.setText(PostList.get(0).getVersionmin());
                holder.coder.setText(PostList.get(0).getCoder());
                holder.size.setText(PostList.get(0).getSize());
                // The HTML description from the feed is wrapped in a minimal page with a UTF-8
                // meta tag and a body style of zero margin and 12px Arial.
                String c = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
                c += "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"><title>Android Apps</title>";
                c += "<style type=\"text/css\">body{margin:0;padding:0;font-family:arial,verdana;font-size:12px; }</style></head><body >";
                c+= PostList.get(0).getContent();
                c+= "</body></html>";

                holder.content.loadData(c, "text/html; charset=utf-8", "UTF-8");

                // Appends one ImageView per screenshot URL in list order. Each view gets a 10px
                // right padding as a gap and a tag Image#1, Image#2 and so on.
                for (int i=0; i < PostList.get(0).getScreenshots().size(); i++){
                    ImageView imageView = new ImageView(getActivity().getApplicationContext());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    });
                    imageView.setTag("Image#"+(1+i));
                    imageView.setPadding(0,0,10,0);
                    ImageLoader.getInstance().displayImage(PostList.get(0).getScreenshots().get(i),imageView, options);
                    mainLayout.addView(imageView);
                }

                // Only the exact value Deutsch from the languages element shows JA. Anything else,
                // including null, shows NEIN.
                if ("Deutsch".equals(PostList.get(0).getGerman())) {
                    holder.german.setText("JA");
                } else {
                    holder.german.setText("NEIN");
                }

            } catch (Exception e) {

            }
            // Lade Bilder für Rating

            try {
                // The rating text is used as a drawable name, so a rating value X looks up
                // drawable/X. getIdentifier returns 0 when no such resource exists. An exception
                // here, such as from an empty PostList, falls back to ic_5sterne.
                int resId = thisContext.getResources().getIdentifier("drawable/" + PostList.get(0).getAVRating(), null, "de.valvalio.appoid");
                holder.rating.setImageResource(resId);
            } catch (Exception e) {
                holder.rating.setImageResource(R.drawable.ic_5sterne);
            }

            // Placed after both try blocks, so the dialog also closes when no item was parsed.
            ShowProgress.dismiss();
        }
    }

    /**
     * Holds one URL. The constructor throws MalformedURLException for a malformed string before
     * any network access.
     */
    class SAXHelper {

        private URL url;
        public HashMap<String, String> userList = new HashMap<String, String>();

        public SAXHelper(String urlString) throws MalformedURLException {
            url = new URL(urlString);
        }

        /**
         * Opens the URL stream, parses it and returns the handler. Any parser or I/O error is
         * printed and the handler is still returned, so PostList keeps whatever was added before
         * the error.
         */
        public RSSHandler parseContent(String parseContent) {
            RSSHandler handler = new RSSHandler();
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // RSSHandler matches on localName, which a parser without namespace support may
                // leave empty.
                spf.setNamespaceAware(true);
                SAXParser sp;
                sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                try {
                    // Externe Entities nicht auflösen
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception e) {
                    // Parser unterstützt diese Features nicht
                }
                xr.setContentHandler(handler);
                InputStream stream = url.openStream();
                // The finally block closes the stream even when parsing throws.
                try {
                    xr.parse(new InputSource(stream));
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return handler;
        }
    }

    /**
     * Builds a MainFragmentDetailCell from element text. chars is reset at every start tag and
     * appended by characters. At an end tag it therefore holds the text since the most recent
     * start tag, which is the whole text for a leaf element.
     */
    class RSSHandler extends DefaultHandler {

        /**
         * One cell serves the whole document, and each itm end tag adds this same object to
         * PostList.
         */
        private MainFragmentDetailCell currentPost = new MainFragmentDetailCell();
        StringBuffer chars = new StringBuffer();

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes atts) {
            chars = new StringBuffer();
            if (localName.equalsIgnoreCase("itm")) {
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            // For appid, pic, title, genres, content, rating and ratingcount the first occurrence
            // wins: each is stored only while still null. Example: a second title element anywhere
            // later in the document is ignored.
            if (localName.equalsIgnoreCase("appid") && (currentPost.getAppID() == null)) {
                currentPost.setAppID(chars.toString());
            }

            if (localName.equalsIgnoreCase("pic") && (currentPost.getAppIcon() == null)) {
                currentPost.setAppIcon(chars.toString());
            }

            if (localName.equalsIgnoreCase("title") && (currentPost.getTitle() == null)) {
                currentPost.setTitle(chars.toString());
            }

            if (localName.equalsIgnoreCase("genres") && (currentPost.getCategory() == null)) {
                currentPost.setCategory(chars.toString());
            }

            if (localName.equalsIgnoreCase("content") && (currentPost.getContent() == null)) {
                currentPost.setContent(chars.toString());
            }

            if (localName.equalsIgnoreCase("rating") && (currentPost.getAVRating() == null)) {
                currentPost.setAVRating(chars.toString());
            }

            if (localName.equalsIgnoreCase("ratingcount") && (currentPost.getRCCount() == null)) {
                currentPost.setRCCount(chars.toString());
            }

            // From here on every matching end tag overwrites the field, so the last occurrence in
            // the document is kept.
            if (localName.equalsIgnoreCase("screenshotsURL")) {
                currentPost.setScreenshots(chars.toString());
            }

            if (localName.equalsIgnoreCase("coder")) {
                currentPost.setCoder(chars.toString());
            }

            if (localName.equalsIgnoreCase("version")) {
                currentPost.setVersion(chars.toString());
            }

            if (localName.equalsIgnoreCase("versionmin")) {
                currentPost.setVersionmin(chars.toString());
            }

            if (localName.equalsIgnoreCase("languages")) {
                currentPost.setGerman(chars.toString());
            }

            if (localName.equalsIgnoreCase("kbytes")) {
                currentPost.setSize(chars.toString());
            }

            if (localName.equalsIgnoreCase("price_new")) {
                currentPost.setPrice_new(chars.toString());
            }

            if (localName.equalsIgnoreCase("price_old")) {
                currentPost.setPrice_old(chars.toString());
            }

            // The item is added at its end tag, after the fields inside it have been set.
            if (localName.equalsIgnoreCase("itm")) {
                // Add finished item to list
                PostList.add(currentPost);
            }


        }

        @Override
        public void characters(char ch[], int start, int length) {
            chars.append(new String(ch, start, length));
        }
    }


}
