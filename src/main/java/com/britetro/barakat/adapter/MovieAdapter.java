/*
 * Supplies a RecyclerView with MenuItem entries shown as movie_item cards made of a poster image
 * and a title. Binding first resets the poster to app_logo, and only MOVIE items then start a
 * Glide load from their image value. Each MovieHolder raises and scales its card while it has
 * focus and selects its title. It reports clicks, with the adapter position, to the listener given
 * to setOnItemClickListener.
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.britetro.barakat.R;
import com.britetro.barakat.model.MenuItem;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private MenuItem currentItem;
    private List<MenuItem> items = null;
    private OnItemClickListener listener;

    public MovieAdapter(Context context, List<MenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @NonNull
    public MovieHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, the card takes its layout params from the parent and the
        // RecyclerView attaches it.
        View view = inflater.inflate(R.layout.movie_item, parent, false);
        return new MovieHolder(view);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(MovieHolder holder, int position) {
        currentItem = (MenuItem) getItem(position);
        // Resetting first means a recycled card that holds a non-MOVIE item shows the logo and not
        // the previous item's poster.
        holder.iconView.setImageResource(R.drawable.app_logo);
        switch (currentItem.getType()) {
            case MOVIE:
                try {
                    // The logo also serves as the placeholder during loading and as the error
                    // image, so a failed load leaves the same picture as the reset above.
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.app_logo)
                            .error(R.drawable.app_logo)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH);

                    Glide.with(context).load(currentItem.getImage()).apply(options).into(holder.iconView);
                } catch (Exception e) {
                }
                break;
            default:

                break;
        }
        holder.titleView.setText(currentItem.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MovieHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MovieHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;

        public MovieHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.movie_icon);
            titleView = itemView.findViewById(R.id.movie_name);

            itemView.setOnClickListener(this);

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_in_tv);
                        itemView.startAnimation(animation);
                        // Elevation switches between the focused_card_elevation and card_elevation
                        // dimensions, so a focused card is raised above its neighbours.
                        itemView.setElevation(context.getResources().getDimension(R.dimen.focused_card_elevation));
                        // Fill-after holds the final scale once the animation ends, and the blur
                        // branch does the same for scale_out_tv.
                        animation.setFillAfter(true);
                        // A TextView with marquee ellipsizing scrolls its text only while it is
                        // selected.
                        titleView.setSelected(true);

                    } else {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_out_tv);
                        itemView.startAnimation(animation);
                        itemView.setElevation(context.getResources().getDimension(R.dimen.card_elevation));
                        animation.setFillAfter(true);
                        titleView.setSelected(false);
                    }
                }
            });

        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is read at click time and may be RecyclerView.NO_POSITION (-1)
                // while data changes are pending.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
