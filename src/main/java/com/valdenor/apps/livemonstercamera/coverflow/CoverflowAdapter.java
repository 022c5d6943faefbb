/*
 * Feeds a list of CoverflowItem objects to an AdapterView, one row per item built from the
 * coverflow_item_coverflow layout. getView inflates a row only when no recycled view is passed in,
 * and keeps the row's label and image views in a ViewHolder set as the view's tag so later binds
 * skip the lookups. Each bind loads the item's image URL through Picasso, using the placeholder
 * drawable while loading, on error and when the URL is missing. It then sets the label from the
 * description parsed as HTML.
 */
package com.valdenor.apps.livemonstercamera.coverflow;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdenor.apps.livemonstercamera.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CoverflowAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private List<CoverflowItem> items;
    private Context context;

    public CoverflowAdapter (Context context, List<CoverflowItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        if (items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem (int position) {
        return items.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public int getItemViewType (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        CoverflowItem item = items.get(position);

        ViewHolder holder;

        // Only a fresh row is inflated; the inflater is fetched here and kept in the field.
        // Inflating with a null parent means the root layout params from the XML are not applied.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.coverflow_item_coverflow, null);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty URL shows the placeholder, so a recycled row drops its earlier image.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            Picasso.with(context).load(item.getImageUrl()).placeholder(R.drawable.coverflow_placeholder).error(R.drawable.coverflow_placeholder).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.coverflow_placeholder);
        }
        // fromHtml turns tags in the description into styled text.
        holder.label.setText(Html.fromHtml(item.getDescription()));

        return convertView;
    }

    /**
     * Holds the two child views of one row, so a recycled row is rebound without calling
     * findViewById again.
     */
    static class ViewHolder {
        protected TextView label;
        protected ImageView image;
    }
}
