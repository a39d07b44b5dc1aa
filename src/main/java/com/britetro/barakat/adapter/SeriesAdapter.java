/*
 * Binds a list of SeriesInfo objects to series_item cards in a RecyclerView, showing the name, the
 * year, a cover loaded by Glide and a rating bar. The raw rating string is parsed and halved into
 * the bar, and the bar is visible only while the card has focus. Clicks are passed, with the
 * adapter position, to the listener given to setOnItemClickListener.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.britetro.barakat.R;
import com.britetro.barakat.model.SeriesInfo;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private SeriesInfo currentItem;
    private List<SeriesInfo> items = null;
    private OnItemClickListener listener;

    public SeriesAdapter(Context context, List<SeriesInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @NonNull
    public SeriesHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false gives the card the parent's layout params and lets the RecyclerView
        // attach it.
        View view = inflater.inflate(R.layout.series_item, parent, false);
        return new SeriesHolder(view);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(SeriesHolder holder, int position) {
        currentItem = (SeriesInfo) getItem(position);
        holder.nameView.setText(currentItem.getName());
        holder.yearView.setText(currentItem.getYear());


        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.app_logo)
                .error(R.drawable.app_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        // app_logo shows while the cover loads and when loading fails. Glide replaces any earlier
        // request on the same recycled poster view.
        Glide.with(context).load(currentItem.getCover()).apply(options).into(holder.posterView);

        try {
            // A null or non-numeric rating throws here, and the catch then shows zero stars.
            float rate = Float.parseFloat(currentItem.getRating());

            holder.ratingBar.setStepSize(0.5f);
            // The rating is halved for the bar, so "7.4" becomes 3.7, which half-star steps show
            // as 3.5 stars.
            holder.ratingBar.setRating(rate /2);
        } catch (Exception e) {
            holder.ratingBar.setRating(0f);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SeriesHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class SeriesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView yearView;
        ImageView posterView;
        RatingBar ratingBar;

        public SeriesHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.series_name);
            yearView = itemView.findViewById(R.id.series_year);
            posterView = itemView.findViewById(R.id.imageBackground);
            ratingBar = itemView.findViewById(R.id.series_rating);

            // The holder is its own click handler and reads the listener field at click time, so a
            // listener set after binding still works.
            itemView.setOnClickListener(this);

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_in_tv);
                        itemView.startAnimation(animation);
                        // Fill-after keeps the scaled size after the animation ends.
                        animation.setFillAfter(true);
                        // Selecting the name lets a marquee-ellipsized TextView scroll it.
                        nameView.setSelected(true);
                        // The rating bar shows only while the card has focus, and it is removed
                        // from layout (GONE) when focus leaves.
                        ratingBar.setVisibility(View.VISIBLE);

                    } else {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_out_tv);
                        itemView.startAnimation(animation);
                        animation.setFillAfter(true);
                        nameView.setSelected(false);
                        ratingBar.setVisibility(View.GONE);
                    }
                }
            });

        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition may return RecyclerView.NO_POSITION (-1) if the row's
                // position is unknown at click time.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
