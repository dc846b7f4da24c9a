/*
 * Adapts favorite feeds to an ExpandableListView as groups with no children. setListItems wraps
 * each BinderFeed in a DecoratedFeed, and getGroupView fills a row from the provider's title and
 * the feed's comment text. Row taps and the unfavorite button are passed back to the provider. The
 * provider supplies titles and carries out jumps and unfavorites; the adapter only holds the list
 * and builds the rows.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of favorite feeds, one row each with the title the provider gives and the message; a tap jumps to the
 * feed, Remove bookmark unfavorites it and takes its row off. Each favorite is a group with no children, as the
 * list of fragment_searchresult_list is an ExpandableListView.
 */
public class PinFavoriteAdapter extends BaseExpandableListAdapter {

    private final OnPinFavoriteProvider mProvider;
    /**
     * Row data in display order; setListItems replaces it as a whole and the unfavorite button
     * shrinks it.
     */
    private final List<DecoratedFeed> mItems = new ArrayList<>();

    public PinFavoriteAdapter(OnPinFavoriteProvider provider) {
        mProvider = provider;
    }

    public void setListItems(List<BinderFeed> feeds) {
        mItems.clear();
        if (feeds != null) {
            // A null list leaves the adapter empty instead of failing.
            mItems.addAll(DecoratedFeed.wrap(feeds));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With zero children, each group shows as a flat row.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so ids shift when a row is removed.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered. A recycled row has its texts and
            // listeners overwritten below, so nothing from its old item remains.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pin_favorite, parent, false);
        }
        final DecoratedFeed item = mItems.get(groupPosition);
        // The row body is the feed's comment text; a feed without a comment shows an empty line.
        BinderComment comment = BinderFeedUtil.getComment(item.getOriginalFeed());
        ((TextView) convertView.findViewById(R.id.title)).setText(mProvider.getTitle(parent.getContext(), item));
        ((TextView) convertView.findViewById(R.id.content)).setText(comment != null ? BinderCommentUtil.getComment(comment) : "");
        // The listeners capture item rather than groupPosition, so a click acts on this row's feed
        // even after earlier rows are removed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProvider.jumpToFeed(item.getOriginalFeed());
            }
        });
        convertView.findViewById(R.id.btn_unfavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed and the list refreshed first, and only then is the provider
                // told. The row does not come back if the provider's unfavorite fails.
                mItems.remove(item);
                notifyDataSetChanged();
                mProvider.unfavoriteFeed(item.getOriginalFeed());
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public interface OnPinFavoriteProvider {
        String getTitle(Context context, DecoratedFeed decoratedFeed);

        boolean hasThumbnail(DecoratedFeed decoratedFeed);

        void jumpToFeed(BinderFeed feed);

        void unfavoriteFeed(BinderFeed feed);
    }
}
