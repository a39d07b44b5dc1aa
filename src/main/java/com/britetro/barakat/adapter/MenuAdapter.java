/*
 * Feeds a RecyclerView with MenuItem entries, each bound to a menu_item row that holds an icon and
 * a title. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder, and
 * bindHolder chooses the icon source by item type. Each MenuHolder scales its row up on focus and
 * back down on blur. It passes clicks, with the adapter position, to the listener given to
 * setOnItemClickListener, when one has been set.
 */
package com.britetro.barakat.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britetro.barakat.R;
import com.britetro.barakat.model.MenuItem;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private MenuItem currentItem;
    private List<MenuItem> items = null;
    private OnItemClickListener listener;

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @NonNull
    public MenuHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to the RecyclerView.
        View view = inflater.inflate(R.layout.menu_item, parent, false);
        return new MenuHolder(view);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(MenuHolder holder, int position) {
        currentItem = (MenuItem) getItem(position);

        switch (currentItem.getType()) {
            case MENU:
                try {
                    // Menu icons are drawable resources named by the item
                    int resId = context.getResources().getIdentifier(currentItem.getImage(), "drawable", context.getPackageName());
                    Glide.with(context).load(resId).into(holder.iconView);
                } catch (Exception e) {
                }
                break;
            // For MOVIE items, Glide loads the image value directly instead of treating it as a
            // drawable name.
            case MOVIE:
                try {
                    Glide.with(context).load(currentItem.getImage()).into(holder.iconView);
                } catch (Exception e) {
                }
                break;
            // Other types start no icon request, and only the title is set.
            default:

                break;
        }
        holder.nameView.setText(currentItem.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;

        public MenuHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.recycler_icon);
            nameView = itemView.findViewById(R.id.recycler_name);

            // The holder is its own click handler and reads the listener field when clicked, so a
            // listener set later still reaches rows that already exist.
            itemView.setOnClickListener(this);

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    Animation animation;
                    if (hasFocus) {
                        animation = AnimationUtils.loadAnimation(context, R.anim.scale_in_tv);
                        itemView.startAnimation(animation);

                    } else {
                        animation = AnimationUtils.loadAnimation(context, R.anim.scale_out_tv);
                        itemView.startAnimation(animation);

                    }
                    // Fill-after keeps the row at the animation's final scale instead of letting
                    // it snap back when the animation ends.
                    animation.setFillAfter(true);
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's
                // position is unknown, and that value is passed on unchanged.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
