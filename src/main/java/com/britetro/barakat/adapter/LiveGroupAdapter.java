/*
 * Lists Channel objects as rows of the live_group_item layout, showing each channel's own number
 * and name. A row is reused when it carries a GroupHolder tag. The holder and currentItem fields
 * are overwritten on every getView call.
 */
package com.britetro.barakat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetro.barakat.R;
import com.britetro.barakat.model.Channel;

import java.util.List;

public class LiveGroupAdapter extends BaseAdapter {


    GroupHolder holder;
    private Context context;
    private Channel currentItem;
    /**
     * getCount and getItem read this list on each call, so positions must stay within 0..size-1 of
     * the list the caller passed in.
     */
    private List<Channel> items;
    private LayoutInflater inflater;

    public LiveGroupAdapter(final Context context, final List<Channel> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // An untagged row has no holder to reuse, so it is inflated afresh.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.live_group_item, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);

        } else
            holder = (GroupHolder) convertView.getTag();

        currentItem = (Channel) getItem(position);
        holder.nameView.setText(currentItem.getName());
        // The number text comes from the channel itself, not from its list position as in
        // CategoryAdapter.
        holder.numberView.setText(currentItem.getNumber());
        return convertView;
    }

    class GroupHolder {
        TextView numberView;
        TextView nameView;

        public GroupHolder(View row) {
            numberView = row.findViewById(R.id.group_num);
            nameView = row.findViewById(R.id.group_name);
        }
    }
}
