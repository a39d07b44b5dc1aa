/*
 * Builds channel rows from a list of Section objects. Each row shows the section's logo loaded by
 * Glide, its name, its 1-based position and a favourite icon. getView reuses rows tagged with a
 * ChannelHolder and otherwise inflates live_item. The favourite flag is read from the global
 * AppConfig.sessionInfo at bind time, so it matches the session's state when the row is drawn.
 */
package com.britetro.barakat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.britetro.barakat.R;
import com.britetro.barakat.api.AppConfig;
import com.britetro.barakat.model.Section;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    ChannelHolder holder;
    private Context context;
    private Section currentItem;
    private List<Section> items = null;
    private LayoutInflater inflater = null;

    public ChannelAdapter(final Context context, final List<Section> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A missing or untagged row gets a new inflation and holder, and a tagged row is cast and
        // reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.live_item, null);
            holder = new ChannelHolder(convertView);
            convertView.setTag(holder);

        } else
            holder = (ChannelHolder) convertView.getTag();

        currentItem = (Section) getItem(position);
        try {

            // Centre-crop fills the logo view. app_logo shows while the logo loads and also when
            // loading fails. Both decoded and source data are cached on disk.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);

            // Glide replaces any earlier request on the same ImageView, so a recycled row does not
            // end up showing the previous channel's logo.
            Glide.with(context).load(currentItem.getLogo()).apply(options).into(holder.logoView);

        } catch (Exception e) {

        }

        holder.nameView.setText(currentItem.getName());
        // The number shown follows list order, not any channel field: position 0 shows "1".
        // String.format uses the default locale, so some locales may render non-ASCII digits.
        holder.numberView.setText(String.format("%d", position + 1));
        // Visibility is set in both branches because a reused row may still show the previous
        // channel's icon. GONE also removes the icon's space from the layout.
        if (AppConfig.sessionInfo.isFavourite(currentItem)) {
            holder.favIcon.setVisibility(View.VISIBLE);
        } else
            holder.favIcon.setVisibility(View.GONE);

        return convertView;
    }

    class ChannelHolder {
        TextView nameView;
        TextView numberView;
        ImageView logoView;
        ImageView favIcon;

        public ChannelHolder(View row) {
            nameView = row.findViewById(R.id.chnl_name);
            numberView = row.findViewById(R.id.chnl_num);
            logoView = row.findViewById(R.id.chnl_menu);
            favIcon = row.findViewById(R.id.chnl_fav);
        }
    }
}
