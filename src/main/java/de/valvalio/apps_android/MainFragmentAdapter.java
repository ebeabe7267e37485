/*
 * Binds the cells in MainFragment's PostList to list rows. The constructor keeps the caller's list
 * by reference, so new items show once the owner calls notifyDataSetChanged, and it initializes
 * the shared ImageLoader with disk-only caching. getView reuses row views through ViewHolder tags,
 * fills the text fields, loads the icon by URL and picks the rating drawable by name. The date of
 * a row shows on the first row or when it differs from the previous row's date, so it acts as a
 * section label.
 */
package de.valvalio.apps_android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MainFragmentAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<MainFragmentCell> data;
    private LayoutInflater inflater = null;
    private DisplayImageOptions options;
    private ImageLoaderConfiguration imgconfig;
    /**
     * Reassigned on each getView call and only used within that call.
     */
    ViewHolder holder;
    private static final String TAG = "MyApp";

    MainFragmentAdapter(Activity a, ArrayList<MainFragmentCell> PostList) {
        activity = a;
        data = PostList;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        imgconfig = new ImageLoaderConfiguration.Builder(
                activity.getApplicationContext()
        )
                .defaultDisplayImageOptions(options)
                .build();

        // Initializes the process-wide loader with this adapter's configuration.
        ImageLoader.getInstance().init(imgconfig);
    }

    public int getCount() {
        // The row count is the size of the list, read at each call.
        return data.toArray().length;
    }

    public Object getItem(int position) {
        // Returns the position, not the cell; callers read PostList directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // A single row type means any convertView handed back is a row cell with a ViewHolder tag.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public static class ViewHolder{
        public TextView title;
        public TextView datum;
        public TextView ratingcount;
        public ImageView image;
        public ImageView rating;
        public TextView price_new;
        public TextView price_old;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Index of the previous row, clamped so that row 0 is compared with itself.
        int pos = position - 1;

        if (pos < 0) {
            pos = 0;
        }

        if (convertView == null) {

            switch (this.getItemViewType(position)) {
                case 0:
                    vi = inflater.inflate(R.layout.fragment_main_cell, null);

                    holder = new ViewHolder();

                    holder.title = (TextView) vi.findViewById(R.id.title);
                    holder.datum = (TextView) vi.findViewById(R.id.datum);
                    holder.ratingcount = (TextView) vi.findViewById(R.id.ratingcount);
                    holder.image = (ImageView) vi.findViewById(R.id.icon);
                    holder.rating = (ImageView) vi.findViewById(R.id.imageRating);
                    holder.price_new = (TextView) vi.findViewById(R.id.price_new);
                    holder.price_old = (TextView) vi.findViewById(R.id.price_old);

                    vi.setTag(holder);
                    break;
            }

        } else {

            holder = (MainFragmentAdapter.ViewHolder) vi.getTag();
        }

        holder.title.setText(data.get(position).getTitle());

        // Example: if rows 3 and 4 both carry the same date, row 4 hides it, and a row 5 with
        // another date shows it. Row 0 takes the equal branch and shows its date through the
        // position check.
        if(data.get(pos).getLastchange().toString().equals(data.get(position).getLastchange().toString())){

            if(position == 0) {
                holder.datum.setText(data.get(position).getLastchange());

                holder.datum.setVisibility(View.VISIBLE);
            }else{
                holder.datum.setVisibility(View.GONE);
            }
        }else{
            holder.datum.setText(data.get(position).getLastchange());

            holder.datum.setVisibility(View.VISIBLE);
        }

        holder.price_old.setText(data.get(position).getPrice_old());
        // The strike-through is added to the existing flags; reused rows keep it, which is
        // harmless since every row sets it.
        holder.price_old.setPaintFlags(holder.price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.price_new.setText(data.get(position).getPrice_new());

        // The count is shown followed by the German word for ratings.
        holder.ratingcount.setText(data.get(position).getRCCount() + " Bewertungen");

        // resetViewBeforeLoading in the options clears a recycled row's old icon before the new
        // one loads.
        ImageLoader.getInstance().displayImage(data.get(position).getAppIcon(), holder.image, options);

        try {
            // The rating text is used as a drawable name under the given package; a name that is
            // not found yields id 0, not an exception, so the fallback below is reached only when
            // the lookup or the set throws.
            int resId = activity.getApplicationContext().getResources().getIdentifier("drawable/" + data.get(position).getAVRating(), null, "de.valvalio.appoid");
            holder.rating.setImageResource(resId);
        } catch (Exception e) {
            holder.rating.setImageResource(R.drawable.ic_5sterne);
        }

        return vi;
    }
}
