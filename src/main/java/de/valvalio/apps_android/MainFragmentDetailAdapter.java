/*
 * Supplies the three rows of the detail list from a shared ArrayList of MainFragmentDetailCell,
 * the same object the detail fragment refills after each load. getView picks a layout by position:
 * row 0 renders the description HTML in a TouchyWebView, row 1 builds one image cell per
 * screenshot, row 2 fills version, minimum version, developer, size and a German flag. Rows 1 and
 * 2 read entry 0 only, and row 0 reads the entry at its own position, which is the same cell when
 * the list holds one cell three times.
 */
package de.valvalio.apps_android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MainFragmentDetailAdapter extends BaseAdapter {
    private static final String TAG = "MyApp";
    private Activity activity;
    private ArrayList<MainFragmentDetailCell> data;
    private LayoutInflater inflater = null;
    private ImageLoaderConfiguration imgconfig;
    private DisplayImageOptions options;
    ViewHolder holder;
    LinearLayout myGallery;
    private LinearLayout mainLayout;
    private View cell;

    /**
     * Keeps a reference to the caller's list, not a copy. The image options match the fragment's,
     * and the init call changes the shared loader only if it has not been configured yet.
     */
    MainFragmentDetailAdapter(Activity a, ArrayList<MainFragmentDetailCell> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Image options definieren
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        imgconfig = new ImageLoaderConfiguration.Builder(a.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(imgconfig);
    }

    @Override
    public int getCount() {
        // toArray().length equals the list size; an empty list gives 0 rows, so getView is never
        // called.
        return data.toArray().length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the cell, so anything needing the data must read the
        // list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: rows 0 to 2 each inflate a fresh layout, and any other
        // position returns convertView as it was passed in.
        View vi = convertView;
        if (position == 0) {
            //Desc View
            vi = inflater.inflate(R.layout.fragment_main_detail_desc, null);
            holder = new ViewHolder();

            //Desc
            holder.content = (TouchyWebView) vi.findViewById(R.id.touchyWebView1);

            //Set CSS Style
            String c = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
            c += "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"><title>Android Apps</title>";
            c += "<style type=\"text/css\">body{margin:0;padding:0;font-family:arial,verdana;font-size:12px; }</style></head><body >";
            // Reads the entry at position, which is 0 here; a null content is concatenated as the
            // text null. Example: content <p>Hi</p> yields a full HTML page whose body is that
            // paragraph in 12px Arial.
            c += data.get(position).getContent();
            c += "</body></html>";
            holder.content.loadData(c, "text/html; charset=utf-8", "UTF-8");
        }
        if (position == 1) {
            //Pics View
            vi = inflater.inflate(R.layout.fragment_main_detail_pics, null);
            holder = new ViewHolder();
            mainLayout = (LinearLayout) vi.findViewById(R.id._linearLayout);

            //Bilder ausgeben
            for (int i = 0; i < data.get(0).getScreenshots().size(); i++) {
                // One cell per screenshot URL of entry 0: three URLs give three cells tagged
                // Image#1 to Image#3, added in list order.
                cell = inflater.inflate(R.layout.fragment_main_detail_pics_cell, null);
                ImageView imageView = (ImageView) cell.findViewById(R.id._image);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                imageView.setTag("Image#" + (i + 1));
                //Holt das Bild
                ImageLoader.getInstance().displayImage(data.get(0).getScreenshots().get(i), imageView, options);
                mainLayout.addView(cell);
            }
        }
        if (position == 2) {
            //Mehr View
            vi = inflater.inflate(R.layout.fragment_main_detail_more, null);
            holder = new ViewHolder();

            //Version
            holder.version = (TextView) vi.findViewById(R.id.TextViewVersion);
            holder.version.setText(data.get(0).getVersion());

            //Versionmin
            holder.versionmin = (TextView) vi.findViewById(R.id.TextViewVersionmin);
            holder.versionmin.setText(data.get(0).getVersionmin());

            //Coder
            holder.coder = (TextView) vi.findViewById(R.id.TextViewCoder);
            holder.coder.setText(data.get(0).getCoder());

            //Size
            holder.size = (TextView) vi.findViewById(R.id.TextViewSize);
            holder.size.setText(data.get(0).getSize());

            //German
            holder.german = (TextView) vi.findViewById(R.id.TextViewGerman);
            // Only the exact, case-sensitive text Deutsch shows JA; null, another language or a
            // list such as Deutsch, Englisch all show NEIN.
            if("Deutsch".equals(data.get(0).getGerman())){
                holder.german.setText("JA");
            }
            else{
                holder.german.setText("NEIN");
            }
        }

        return vi;

    }

    /**
     * The adapter's holder field is overwritten on every getView call and never attached to a view
     * as a tag, so a holder only serves the call that created it.
     */
    public static class ViewHolder {
        public ImageView img;
        public TextView version;
        public TextView versionmin;
        public TextView coder;
        public TextView size;
        public TextView german;
        public TouchyWebView content;
    }

    /**
     * Pages over the screenshots of entry 0; instantiateItem returns the ImageView it adds, so
     * isViewFromObject compares by identity and destroyItem removes that same object.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.get(0).getScreenshots().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            //Image Grundkorn erstellen
            ImageView imageView = new ImageView(context);
            //Darstellung Type
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            //Holt das Bild
            ImageLoader.getInstance().displayImage(data.get(0).getScreenshots().get(position), imageView, options);
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }
}
