/*
 * Shows a paged, searchable list of items fetched as XML over HTTP. Each load runs on a fresh
 * thread. setURL first builds the query from the page size, the current list length as offset, the
 * app type and the search text. loadMoreListItems then parses the response through SAXHelper and
 * RSSHandler into its own list and posts it to the UI thread, where only the newest load's items
 * reach PostList by way of tempPostList and returnRes. loadingMore keeps scrolling from starting
 * overlapping loads, and countOverAll, read from the feed's total element, bounds paging;
 * pull-to-refresh and search submit restart from offset 0 through loadAll.
 */
package de.valvalio.apps_android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class MainFragment extends ListFragment {
    /**
     * Set from the last total element parsed; while it stays 0, onScroll never asks for another
     * page.
     */
    int countOverAll = 0;
    /**
     * Sent as the limit parameter; also the step by which the start offset grows per full page.
     */
    int itemsPerPage = 15;
    /**
     * True from the start of a load until returnRes has merged its items.
     */
    boolean loadingMore = false;
    String baseURL;
    /**
     * Read by the worker thread when it starts, so setURL must run before every thread start.
     */
    String loadURL;
    String appType;
    String appEver;
    MainFragmentAdapter adapter;
    private static final String TAG = "MyApp";
    View footerView;
    /**
     * Null while the search box is empty; setURL appends it as is, so the search parameter then
     * carries the text null.
     */
    private String currentQuery = null;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The adapter holds this same list, so changes show after notifyDataSetChanged. It is changed
     * only on the UI thread, and its size is the offset of the next page.
     */
    public ArrayList<MainFragmentCell> PostList = new ArrayList<MainFragmentCell>();
    /**
     * Takes a finished load's items on the UI thread and is moved into PostList there, so the
     * adapter's list changes only there.
     */
    public ArrayList<MainFragmentCell> tempPostList = new ArrayList<MainFragmentCell>();
    /**
     * The load started last; only its items are merged, since a refresh or search started while
     * another load ran makes that one's items stale.
     */
    Thread loadThread;
    private View rootView;

    /**
     * Text changes only record the query; submit encodes it and reloads from the start.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {

            try {
                // Encodes the text kept by onQueryTextChange, so "a b" is sent as "a+b".
                currentQuery = java.net.URLEncoder.encode(
                        currentQuery, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }

            loadAll();

            // Returning false leaves the SearchView's own submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            if (TextUtils.isEmpty(newText)) {
                currentQuery = null;
            } else {
                currentQuery = newText;
            }

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both values are passed on unchanged in every request URL; appType also picks the search
        // hint and goes to the details screen.
        appType = getArguments().getString("APPTYPE");
        appEver = getArguments().getString("APPEVER");

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Inflated without a parent so it can be attached to the list as a footer in
        // onActivityCreated.
        footerView = inflater.inflate(R.layout.loadmore_cell, null, false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);

        String searchtext;

        MenuItem searchItem = menu.findItem(R.id.menu_search);

        final SearchView searchView = (SearchView) searchItem.getActionView();

        // Only the value "review" selects the recommendations hint; any other type, null included,
        // gets the offers hint.
        if("review".equals(appType)) {
            searchtext = "Suche in Empfehlungen...";
        }else{
            searchtext = "Suche in Angebote...";
        }

        searchView.setQueryHint(searchtext);

        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is not called and the search item never
        // appears.
        setHasOptionsMenu(true);

        swipeContainer = (SwipeRefreshLayout) getActivity().findViewById(
                R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                loadAll();
            }
        });

        // The same color is given for all four steps of the refresh spinner.
        swipeContainer.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_green_light, android.R.color.holo_green_light, android.R.color.holo_green_light);

        // The footer must be added before setListAdapter, since older ListView versions reject
        // footers added after an adapter is set. It is not selectable, so a tap on it opens nothing.
        getListView().addFooterView(footerView, null, false);

        AdView mAdView = (AdView) getActivity().findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Built on PostList itself rather than a copy, so later additions need only a notify.
        adapter = new MainFragmentAdapter(getActivity(), PostList);
        setListAdapter(adapter);

        // The first load needs loadURL before its thread starts below.
        setURL();

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Bundle args = new Bundle();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = new MainFragmentDetails();

                // Position indexes PostList directly; this matches because the list has no header
                // and the footer sits after the items.
                args.putString("id", PostList.get(position).getTheID());
                args.putString("appid",PostList.get(position).getAppID());
                args.putString("apptype", appType);
                fragment.setArguments(args);

                // Adding to the back stack lets the back button return to this list.
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        });

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Example: firstVisibleItem 9 and 6 visible rows give 15; with 15 items in total
                // the bottom is reached.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Loads only at the bottom, with no load running and fewer items than the reported
                // total; with 15 items and a total of 40, the next request uses start=15.
                if ((lastInScreen == totalItemCount) && (!loadingMore) && (PostList.size() < (countOverAll))) {

                    setURL();
                    // Set before the thread starts, so that no layout in between starts the same
                    // load again.
                    loadingMore = true;
                    // Start new Thread
                    Thread thread = new Thread(null, loadMoreListItems);
                    loadThread = thread;
                    thread.start();
                }
            }
        });

        // Starts the first page at once, through the same path as scrolling.
        loadingMore = true;
        Thread thread = new Thread(null, loadMoreListItems);
        loadThread = thread;
        thread.start();
    }

    /**
     * Clears the list first so setURL computes offset 0, and notifies so the old rows vanish
     * before the new page arrives; the new thread also replaces loadThread, so a load still
     * running is discarded.
     */
    public void loadAll(){

        PostList.clear();

        setURL();

        adapter.notifyDataSetChanged();

        getListView().invalidate();

        loadingMore = true;
        Thread thread = new Thread(null, loadMoreListItems);
        loadThread = thread;
        thread.start();

        // The spinner is stopped right after the load starts, not when it finishes.
        swipeContainer.setRefreshing(false);
    }

    public void setURL() {

        if(baseURL == null) {
            baseURL = "http://app.listing-service.example/appsdom.php";
        }

        // Example: with 30 items and a page size of 15 this yields limit=15&start=30; only the
        // search text has been encoded.
        loadURL = baseURL + "?limit=" + String.valueOf(itemsPerPage) + "&start=" + String.valueOf(PostList.size()) + "&apptype=" + appType + "&appEver=" + appEver + "&search=" + currentQuery;
    }

    /**
     * One Runnable is shared by all load threads; each run builds its own parser and handler, so
     * runs share no parse state.
     */
    private Runnable loadMoreListItems = new Runnable() {
        @Override
        public void run() {
            // onScroll reads it to avoid starting a second load; whoever started this load has
            // set it already.
            loadingMore = true;

            SAXHelper sh = null;
            try {
                sh = new SAXHelper(loadURL);

            } catch (MalformedURLException e) {

                e.printStackTrace();
            }

            // If the URL was malformed, sh is still null here and this call throws on the worker
            // thread. Each load parses into its own list.
            final ArrayList<MainFragmentCell> items = sh.parseContent("").items;
            // Identifies this run so the UI thread can tell whether a newer load has replaced it.
            final Thread load = Thread.currentThread();

            // If getActivity() returns null because the fragment is detached, the exception is
            // caught and the items are dropped.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loadThread) {
                            tempPostList.addAll(items);
                            returnRes.run();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    };

    /**
     * Runs only on the UI thread, called from the posted runnable after the stale check.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {

            PostList.addAll(tempPostList);

            tempPostList.clear();

            try {

                adapter.notifyDataSetChanged();

                // Removes the loading footer once the first load has finished; later pages load
                // without it.
                getListView().removeFooterView(footerView);
                getListView().invalidate();
            } catch (Exception e) {
                Log.e("MyApp", e.toString());
            }

            // Clearing the flag lets onScroll request the next page.
            loadingMore = false;
        }
    };

    /**
     * Wraps one request URL; one instance is made per load.
     */
    class SAXHelper {

        private URL url;
        public HashMap<String, String> userList = new HashMap<String, String>();

        public SAXHelper(String urlString) throws MalformedURLException {
            // Throws MalformedURLException for a malformed loadURL, which the caller catches.
            this.url = new URL(urlString);
        }

        /**
         * The argument is unused. Parse errors are printed and a possibly partly filled handler is
         * returned; any items parsed before the error are already in its list.
         */
        public RSSHandler parseContent(String parseContent) {
            RSSHandler handler =  new RSSHandler();
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Android's parser reports local names by default; a JVM's only when asked.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // external entities resolve to nothing
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                xr.setContentHandler(handler);
                // Opens the connection on the calling worker thread; the finally closes the stream
                // whether parsing succeeds or throws.
                InputStream stream = url.openStream();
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
     * Builds one MainFragmentCell per itm element. Text is collected in chars, which resets at
     * every start tag, so an end tag sees only the text since the last start tag. Element names
     * match case-insensitively.
     */
    class RSSHandler extends DefaultHandler {

        private MainFragmentCell currentPost = new MainFragmentCell();
        StringBuffer chars = new StringBuffer();
        final ArrayList<MainFragmentCell> items = new ArrayList<MainFragmentCell>();

        @Override
        public void startElement(String uri, String localName, String qName,

                                 Attributes atts) {

            // A fresh buffer per element keeps one field's text out of the next.
            chars = new StringBuffer();

            if (localName.equalsIgnoreCase("itm")) {
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)

                throws SAXException {

            if (localName.equalsIgnoreCase("theid")) {
                // Each field is set only once per item, so if a child element repeats inside an
                // itm, its first value is kept.
                if (currentPost.getTheID() == null) {
                    currentPost.setTheID(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("appid")) {
                if (currentPost.getAppID() == null) {
                    currentPost.setAppID(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("pic")) {
                if (currentPost.getAppIcon() == null) {
                    currentPost.setAppIcon(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("title")) {
                if (currentPost.getTitle() == null) {
                    currentPost.setTitle(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("lastchange")) {
                if (currentPost.getLastchange() == null) {
                    currentPost.setLastchange(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("genres")) {
                if (currentPost.getCategory() == null) {
                    currentPost.setCategory(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("rating")) {
                if (currentPost.getAVRating() == null) {
                    currentPost.setAVRating(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("ratingcount")) {
                if (currentPost.getRCCount() == null) {
                    currentPost.setRCCount(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("price_new")) {
                if (currentPost.getPrice_new() == null) {
                    currentPost.setPrice_new(chars.toString());
                }
            }

            if (localName.equalsIgnoreCase("price_old")) {
                if (currentPost.getPrice_old() == null) {
                    currentPost.setPrice_old(chars.toString());
                }
            }

            // Closes the item: field values gathered since the previous itm end go into this cell,
            // and a fresh cell takes the next ones.
            if (localName.equalsIgnoreCase("itm")) {
                items.add(currentPost);
                currentPost = new MainFragmentCell();
            }

            if (localName.equalsIgnoreCase("total")) {
                // Example: text "42" sets countOverAll to 42. Non-numeric text throws
                // NumberFormatException, which ends parsing and is caught in parseContent, keeping
                // the items parsed so far. The write happens on the worker thread.
                countOverAll = Integer.parseInt(chars.toString());
            }
        }

        @Override

        public void characters(char[] ch, int start, int length) {

            // The parser may report one text node in several pieces, so the pieces are appended
            // rather than assigned.
            chars.append(new String(ch, start, length));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
}
