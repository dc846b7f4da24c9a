package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * List of favorite feeds, one line each with the title the provider gives; a tap jumps to the
 * feed.
 */
public class PinFavoriteAdapter extends RecyclerView.Adapter<PinFavoriteAdapter.ViewHolder> {

    private final OnPinFavoriteProvider mProvider;
    private final List<DecoratedFeed> mItems = new ArrayList<>();

    public PinFavoriteAdapter(OnPinFavoriteProvider provider) {
        mProvider = provider;
    }

    public void setListItems(List<BinderFeed> feeds) {
        mItems.clear();
        if (feeds != null) {
            mItems.addAll(DecoratedFeed.wrap(feeds));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView titleView = new TextView(parent.getContext());
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(titleView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DecoratedFeed item = mItems.get(position);
        Context context = holder.itemView.getContext();
        holder.titleView.setText(mProvider.getTitle(context, item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProvider.jumpToFeed(item.getOriginalFeed());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        ViewHolder(TextView itemView) {
            super(itemView);
            titleView = itemView;
        }
    }

    public interface OnPinFavoriteProvider {
        String getTitle(Context context, DecoratedFeed decoratedFeed);

        boolean hasThumbnail(DecoratedFeed decoratedFeed);

        void jumpToFeed(BinderFeed feed);
    }
}
