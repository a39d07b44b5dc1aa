/*
 * Turns a list of Category objects into numbered rows for an AdapterView, with one inflated
 * live_group_item per row. getView reuses any row that already carries a CategoryHolder tag, so
 * findViewById runs once per row and not on every bind. The shared holder and currentItem fields
 * are overwritten on every call.
 */
package com.britetro.barakat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetro.barakat.R;
import com.britetro.barakat.model.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    CategoryHolder holder;
    private Context context;
    private LayoutInflater inflater;
    private Category currentItem;
    /**
     * getCount and getItem read the caller's list on each call, so it must not be null and
     * positions must stay within 0..size-1.
     */
    private List<Category> items;

    public CategoryAdapter(final Context context, final List<Category> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = items;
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

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A row without a tag has no holder to reuse, so a new one is inflated instead of being
        // cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.live_group_item, null);
            holder = new CategoryHolder(convertView);
            convertView.setTag(holder);

        } else
            holder = (CategoryHolder) convertView.getTag();

        currentItem = (Category) getItem(position);
        // The number follows the position and not the category, so position 0 shows 1.
        holder.numberView.setText(String.format("%d", (position + 1)));
        holder.nameView.setText(currentItem.getName());
        return convertView;
    }

    class CategoryHolder {
        TextView nameView;
        TextView numberView;

        public CategoryHolder(View row) {
            nameView = row.findViewById(R.id.group_name);
            numberView = row.findViewById(R.id.group_num);
        }
    }
}
