/*
 * Shows the details of one app: it reads appid, id and apptype from the fragment arguments,
 * fetches an XML document from the matching URL on a background thread, and fills a header and a
 * three-row list from it. onActivityCreated wires the ad, the image loader, the header views, two
 * buttons and a progress dialog, then starts loadingTask. The task's SAX handler writes into
 * tempPostList while parsing; onPostExecute, on the UI thread, moves that into PostList, fills the
 * header from the first entry, attaches the adapter and closes the progress dialog.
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
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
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

public class MainFragmentDetail extends ListFragment {
    private static final String TAG = "MyApp";
    ViewHolder holder;
    Intent intent;
    Button loadMarket;
    Button loadSimilar;
    AlertDialog.Builder builder;

    MainFragmentDetailAdapter reviewAdapter;
    /**
     * The same list object is passed to MainFragmentDetailAdapter, so it is cleared and refilled
     * in place rather than replaced.
     */
    public ArrayList<MainFragmentDetailCell> PostList = new ArrayList<MainFragmentDetailCell>();
    /**
     * Filled by RSSHandler on the background thread during parsing, then emptied in onPostExecute
     * once its entries are copied into PostList.
     */
    public ArrayList<MainFragmentDetailCell> tempPostList = new ArrayList<MainFragmentDetailCell>();

    ProgressDialog ShowProgress;
    Context thisContext;
    String loadURL = null;
    private ImageLoaderConfiguration imgconfig;
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application context is kept for the resource lookup in onPostExecute and for the
        // image loader configuration below.
        thisContext = getActivity().getApplicationContext();
        AdView mAdView = (AdView) getActivity().findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Für Images setzen
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // The options above keep images only in the disk cache, clear the target view before each
        // load so it never shows a previous image, decode at 2 bytes per pixel with RGB_565 and
        // shrink large images by an integer factor.
        imgconfig = new ImageLoaderConfiguration.Builder(thisContext)
                .defaultDisplayImageOptions(options)
                .build();
        // The loader is a shared singleton: whichever init call runs first configures it, and
        // later init calls, such as the adapter's, leave that configuration in place.
        ImageLoader.getInstance().init(imgconfig);

        //AlertDialog vorberereiten
        builder = new AlertDialog.Builder(getActivity());

        //Views im Kopfbereich holen
        ViewGroup vi = (ViewGroup) getActivity().getWindow().getDecorView();
        // The header views are looked up in the whole activity window, not in this fragment's own
        // view, so these ids must already be in the activity's view hierarchy at this point.
        holder = new MainFragmentDetail.ViewHolder();
        holder.title = (TextView) vi.findViewById(R.id.title);
        holder.category = (TextView) vi.findViewById(R.id.category);
        holder.ratingcount = (TextView) vi.findViewById(R.id.ratingcount);
        holder.image = (ImageView) vi.findViewById(R.id.icon);
        holder.rating = (ImageView) vi.findViewById(R.id.imageRating);
        holder.price_old = (TextView) vi.findViewById(R.id.textPrice_old);
        holder.price_new = (TextView) vi.findViewById(R.id.textPrice_new);
        vi.setTag(holder);

        //Progress laden
        ShowProgress = ProgressDialog.show(getActivity(), "", "Lade Details ...", true);

        //Button Handling
        loadMarket = (Button) getActivity().findViewById(R.id.buttonLoad);
        // Opens the store listing for the argument appid through a market: URI; when no installed
        // app handles that URI, startActivity throws and the message dialog is shown instead.
        loadMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getArguments().getString("appid")));
                    startActivity(intent);
                } catch (Exception e) {
                    builder.setMessage("Leider kein Play Store installiert.");
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        //Button Handling
        loadSimilar = (Button) getActivity().findViewById(R.id.buttonSimilar);
        loadSimilar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle args = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment = new SimilarFragment();
                    args.putString("APPID", getArguments().getString("appid"));
                    fragment.setArguments(args);
                    // The id is passed on under the key APPID, not appid, so SimilarFragment must
                    // read that key; addToBackStack lets the back button return to this detail
                    // view.
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                } catch (Exception e) {
                    builder.setMessage("Keine ähnlichen Apps gefunden.");
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        //URL festlegen
        if("similar".equals(getArguments().getString("apptype")))
            loadURL = "http://api.appportal.example/appsdomdetailsimilar.php?appid=" + getArguments().getString("appid");
        else
            loadURL = "http://api.appportal.example/appsdomdetail.php?id=" + getArguments().getString("id")+"&appid=" + getArguments().getString("appid");

        //Task starten
        try
        {
            // loadURL was chosen above: when apptype equals similar, only appid goes to the
            // similar-details script, otherwise id and appid both go to the details script.
            // Writing "similar".equals(...) lets a missing apptype fall to the details branch, and
            // a missing id is concatenated as the text null.
            Log.e(TAG, loadURL);
            // execute returns at once, so the catch sees only errors raised while starting the
            // task; the progress dialog stays up until onPostExecute runs.
            new loadingTask().execute(loadURL);
        }
        catch (Exception e)
        {
            builder.setMessage("Keine Verbindung zum Internet.");
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Holds the header widgets found once in onActivityCreated, so onPostExecute can fill them
     * without searching the window again.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView category;
        public TextView price_old;
        public TextView price_new;
        public TextView ratingcount;
        public ImageView image;
        public WebView content;
        public ImageView rating;
    }

    //Parser Start ...

    class loadingTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... urls) {
            // Runs off the UI thread and blocks until the whole document is parsed; the handler
            // adds to tempPostList itself, so onPostExecute needs neither the returned handler nor
            // the result string.
            SAXHelper sh = null;
            try {
                sh = new SAXHelper(urls[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            sh.parseContent("");
            return "";
        }

        @Override
        protected void onPostExecute(String result){
            // Runs on the UI thread after doInBackground has finished, so tempPostList is complete
            // here; clearing PostList first and tempPostList afterwards moves the entries without
            // leaving copies for the next load.
            PostList.clear();
            PostList.addAll(tempPostList);
            tempPostList.clear();

            //Title, Category Setzen
            try {
                // All header texts come from entry 0; with an empty list get(0) throws, the empty
                // catch swallows it and the header keeps its layout values. Example: a ratingcount
                // of 120 shows as 120 Bewertungen.
                holder.title.setText(PostList.get(0).getTitle());
                holder.category.setText(PostList.get(0).getCategory());
                holder.ratingcount.setText(PostList.get(0).getRCCount() + " Bewertungen");
                holder.price_old.setText(PostList.get(0).getPrice_old());
                holder.price_new.setText(PostList.get(0).getPrice_new());
                //Image von Hauptpic setzen
                ImageLoader.getInstance().displayImage(PostList.get(0).getAppIcon(), holder.image, options);
            } catch (Exception e) { }

            //Rating Setzen
            try {
                // The rating text is used as a drawable resource name, so each rating value must
                // match one. The five-star fallback is used only when a call here throws, such as
                // get(0) on an empty list; getIdentifier itself returns 0 for an unknown name.
                int resId = thisContext.getResources().getIdentifier("drawable/" + PostList.get(0).getAVRating(), null, "de.valvalio.appoid");
                holder.rating.setImageResource(resId);
            } catch (Exception e) {
                holder.rating.setImageResource(R.drawable.ic_5sterne);
            }

            //Adapter setzen
            try {
                // A new adapter is built after each completed load; with one itm element PostList
                // holds the same cell three times, giving the description, screenshots and details
                // rows.
                reviewAdapter = new MainFragmentDetailAdapter(getActivity(), PostList);
                setListAdapter(reviewAdapter);
            } catch (Exception e) { }

            //Ladefenster verstecken
            ShowProgress.dismiss();
        }
    }

    /**
     * Builds one MainFragmentDetailCell from the response: the text of each element collects in
     * chars, endElement copies it into the field matching the local name, ignoring case, and the
     * end of an itm element appends the cell to tempPostList.
     */
    class RSSHandler extends DefaultHandler {
        // Feed und Artikel Objekte
        private MainFragmentDetailCell currentPost = new MainFragmentDetailCell();
        /**
         * currentPost is created once per handler and never replaced, so every value set below
         * lands on that one object; chars holds the text read since the latest start tag.
         */
        StringBuffer chars = new StringBuffer(); //Zwischenspeicher

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes atts) {
            // A fresh buffer at each start tag keeps the previous element's text out; for an
            // element that has children, the buffer only holds text read after its last child
            // started.
            chars = new StringBuffer();
            if (localName.equalsIgnoreCase("itm")) {
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            //AppId
            if (localName.equalsIgnoreCase("appid")) {
                // appid, pic, title, genres, content, rating and ratingcount keep only their first
                // occurrence: the null check skips later elements with the same name, so with two
                // title elements the first text wins.
                if (currentPost.getAppID() == null)
                    currentPost.setAppID(chars.toString());
            }

            //AppIcon Image
            if (localName.equalsIgnoreCase("pic")) {
                if (currentPost.getAppIcon() == null)
                    currentPost.setAppIcon(chars.toString());
            }

            //AppName
            if (localName.equalsIgnoreCase("title")) {
                if (currentPost.getTitle() == null)
                    currentPost.setTitle(chars.toString());
            }

            //AppGenre
            if (localName.equalsIgnoreCase("genres")) {
                if (currentPost.getCategory() == null)
                    currentPost.setCategory(chars.toString());
            }

            //AppInhalt
            if (localName.equalsIgnoreCase("content")) {
                if (currentPost.getContent() == null)
                    currentPost.setContent(chars.toString());
            }

            //Durchschnittbewertung
            if (localName.equalsIgnoreCase("rating")) {
                if (currentPost.getAVRating() == null)
                    currentPost.setAVRating(chars.toString());
            }

            //Bewertungsanzahl
            if (localName.equalsIgnoreCase("ratingcount")) {
                if (currentPost.getRCCount() == null)
                    currentPost.setRCCount(chars.toString());
            }

            //Screenshot
            if (localName.equalsIgnoreCase("screenshotsURL")) {
                // screenshotsURL adds to the cell's list instead of overwriting, so three such
                // elements give three URLs in document order; the fields from here on have no null
                // check and keep their last occurrence.
                currentPost.setScreenshots(chars.toString());
            }

            //Dev
            if (localName.equalsIgnoreCase("coder")) {
                currentPost.setCoder(chars.toString());
            }

            //Version
            if (localName.equalsIgnoreCase("version")) {
                currentPost.setVersion(chars.toString());
            }

            //Versionmin
            if (localName.equalsIgnoreCase("versionmin")) {
                currentPost.setVersionmin(chars.toString());
            }

            //Languages
            if (localName.equalsIgnoreCase("languages")) {
                // The languages text is stored in the german field; the adapter shows JA only when
                // that text is exactly Deutsch.
                currentPost.setGerman(chars.toString());
            }

            //Kbytes
            if (localName.equalsIgnoreCase("kbytes")) {
                currentPost.setSize(chars.toString());
            }

            //Preis
            if (localName.equalsIgnoreCase("price_new")) {
                currentPost.setPrice_new(chars.toString());
            }
            //Preis
            if (localName.equalsIgnoreCase("price_old")) {
                currentPost.setPrice_old(chars.toString());
            }

            // Drei Listeneinträge: Beschreibung, Bilder, Mehr
            if (localName.equalsIgnoreCase("itm")) {
                // The same cell object is added three times, one entry per list row: description,
                // screenshots, details. Because currentPost is never replaced, a second itm would
                // add that same object three more times.
                tempPostList.add(currentPost);
                tempPostList.add(currentPost);
                tempPostList.add(currentPost);
            }

        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // The parser may deliver an element's text in several chunks, so each chunk is
            // appended rather than assigned.
            chars.append(new String(ch, start, length));
        }
    }

    /**
     * Holds the request URL and runs one blocking download and parse over it.
     */
    class SAXHelper {

        public HashMap<String, String> userList = new HashMap<String, String>();
        private URL url;

        public SAXHelper(String urlString) throws MalformedURLException {
            // new URL only checks the syntax and that the protocol is known; no connection is
            // opened until parseContent.
            this.url = new URL(urlString);
        }

        public RSSHandler parseContent(String parseContent) {

            // The handler is returned even when parsing fails, carrying whatever it collected; its
            // results also reach tempPostList directly.
            RSSHandler handler = new RSSHandler();
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();//Factory
                // Namespace awareness makes the parser fill localName, which every check in
                // RSSHandler compares against.
                spf.setNamespaceAware(true);//localName wie auf Android
                SAXParser sp = spf.newSAXParser();//parser
                XMLReader xr = sp.getXMLReader();
                // Externe Entities nicht auflösen, sofern der Parser das unterstützt
                try {
                    // A parser that does not recognise or support these features throws a
                    // SAXException subtype, which is ignored so parsing still goes ahead.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) { }
                xr.setContentHandler(handler);
                //Anfrage stellen
                InputStream stream = this.url.openStream();
                try {
                    // The finally closes the network stream whether parse completes or throws; any
                    // exception, including a connection failure from openStream, is only printed,
                    // leaving tempPostList with what was parsed so far.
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
}
