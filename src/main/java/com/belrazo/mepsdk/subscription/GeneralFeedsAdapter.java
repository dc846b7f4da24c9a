/*
 * Backs a RecyclerView list of feed items, kept in the order set by the GeneralFeedsUtil
 * comparator, with an optional filter by board. The master list feeds is changed by addAll,
 * setData, deleteSubscription and the notify methods. Only the notify methods refresh the view
 * themselves. The list actually bound, filteredFeeds, is rebuilt on every getItemCount call, so
 * binding relies on RecyclerView asking for the count before it binds positions. Each row stores
 * its current item as the view tag. Stale icon callbacks from recycled rows compare against that
 * tag and are dropped.
 */
package com.belrazo.mepsdk.subscription;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;
import com.belrazo.mepsdk.util.GeneralFeedsUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GeneralFeedsAdapter extends RecyclerView.Adapter<GeneralFeedsAdapter.FeedViewHolder> {

    /**
     * The master list, kept sorted. setData swaps in the caller's own list, so later changes here
     * also change that list.
     */
    private List<GeneralFeedData> feeds = new ArrayList<>();
    /**
     * Either the same object as feeds when there is no filter, or a new list of the items from the
     * filtered board. It stays null until the first getItemCount.
     */
    private List<GeneralFeedData> filteredFeeds;
    private Context context;
    private OnActionClickListener listener;
    /**
     * Null or empty means every item is shown.
     */
    private String boardFilter;

    public GeneralFeedsAdapter(Context context, OnActionClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Appends without checking for duplicates and re-sorts the whole list. It does not notify, so
     * the caller must.
     */
    public void addAll(List<GeneralFeedData> items) {
        if (items != null && !items.isEmpty()) {
            feeds.addAll(items);
            Collections.sort(feeds, GeneralFeedsUtil.getComparator());
        }
    }

    /**
     * Removes every item whose board id matches the binder's id, without notifying.
     */
    public void deleteSubscription(UserBinder binder) {
        Iterator<GeneralFeedData> iterator = feeds.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(iterator.next().getBoardId(), binder.getBinderId())) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no filter, filteredFeeds aliases feeds, so changes to feeds are seen by the next
        // bind.
        if(TextUtils.isEmpty(boardFilter)) {
            filteredFeeds = feeds;
        } else if(feeds != null) {
            filteredFeeds = new ArrayList<>();

            // With the filter "b1" and items from boards b1, b2 and b1, two rows are shown.
            for(GeneralFeedData data : feeds) {
                if(TextUtils.equals(data.getBoardId(), boardFilter)) {
                    filteredFeeds.add(data);
                }
            }
        }

        return (filteredFeeds != null) ? filteredFeeds.size() : 0;
    }

    /**
     * For each deleted feed, only the first item matching both the board id and the feed id is
     * removed; the break stops the scan there. The list is notified once, after all removals. A
     * null list does nothing and does not notify.
     */
    public void notifyFeedsDelete(List<BinderFeed> binderFeed) {
        if (binderFeed != null) {
            for(BinderFeed feed : binderFeed) {
                Iterator<GeneralFeedData> iterator = feeds.iterator();
                while (iterator.hasNext()) {
                    final GeneralFeedData next = iterator.next();
                    if (TextUtils.equals(feed.getObjectId(), next.getBoardId())
                            && TextUtils.equals(feed.getId(), next.getFeedId())) {
                        iterator.remove();
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Merges changes into the list. A known feed is copied into its existing item in place;
     * unknown feeds are collected and inserted through addAll. For example, if the list holds A
     * and B and the changes are A' and C, A takes A's new values and C is inserted. The list is
     * re-sorted only when something is inserted, so an in-place change that alters the sort key
     * leaves the item where it was. datas must be non-null.
     */
    public void notifyFeedsUpdate(List<GeneralFeedData> datas) {
        List<GeneralFeedData> waitingForInsert = null;
        for(GeneralFeedData data : datas) {
            boolean isModify = false;
            for(GeneralFeedData item : feeds) {
                if(data.isSameFeed(item)) {
                    item.copyFrom(data);
                    isModify = true;
                    break;
                }
            }

            if(!isModify) {
                if(waitingForInsert == null) {
                    waitingForInsert = new ArrayList<>();
                }

                waitingForInsert.add(data);
            }
        }

        if(waitingForInsert != null && !waitingForInsert.isEmpty()) {
            addAll(waitingForInsert);
        }

        notifyDataSetChanged();
    }

    /**
     * Adopts the caller's list as is and sorts it in place, without notifying. data must be
     * non-null, because it is sorted directly.
     */
    public void setData(List<GeneralFeedData> data) {
        this.feeds = data;
        Collections.sort(data, GeneralFeedsUtil.getComparator());
    }

    void setBoardFilter(String boardId) {
        this.boardFilter = boardId;
        // Notifies so the next getItemCount rebuilds filteredFeeds for the new board.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        // position indexes the filtered list built by the most recent getItemCount.
        holder.bind(filteredFeeds.get(position));
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_item_your_feed, parent, false);
        return new FeedViewHolder(view);
    }

    public interface OnActionClickListener {
        void onItemClick(GeneralFeedData subscription);
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * Every row gets this fixed pixel height in updateLayoutParams.
         */
        private final int itemHeight;
        private TextView postTimeView;
        private ImageView iconView;
        private TextView titleView;
        private TextView infoView;

        public FeedViewHolder(View itemView) {
            super(itemView);
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.quick_links_tile_view_height);
            postTimeView = itemView.findViewById(R.id.tv_post_time);
            iconView = itemView.findViewById(R.id.iv_link);
            titleView = itemView.findViewById(R.id.tv_title);
            infoView = itemView.findViewById(R.id.tv_info);
            // The listener is created once per holder and reads the item from the tag, so it
            // reports whichever item the row shows when tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralFeedData feedData = (GeneralFeedData) v.getTag();
                    if (listener != null) {
                        listener.onItemClick(feedData);
                    }
                }
            });
        }

        public void bind(GeneralFeedData feedData) {
            // The tag is set before bindIcon, because the icon callbacks compare against it.
            itemView.setTag(feedData);

            // Resets the icon so a recycled row does not show the previous item's image while the
            // new one resolves.
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.general_feed_placeholder));
            bindIcon(feedData);

            titleView.setText(feedData.getName());

            // The summary prefers the subtitle, then the description, each converted from HTML to
            // plain text. Otherwise the text is cleared so a recycled row does not keep old text.
            if(!TextUtils.isEmpty(feedData.getSubtitle())) {
                infoView.setText(Html.fromHtml(feedData.getSubtitle()).toString());
            } else if(!TextUtils.isEmpty(feedData.getDescription())) {
                infoView.setText(Html.fromHtml(feedData.getDescription()).toString());
            } else {
                infoView.setText("");
            }

            Drawable[] drawables = titleView.getCompoundDrawables();

            // Tints the title's left compound drawable with the organization's branding color.
            if(drawables != null && drawables.length > 0) {
                Drawable leftDrawable = drawables[0];
                AndroidUtils.tint(leftDrawable, OrgBranding.getInstance().getBrandingColor());
            }

            // show category
            postTimeView.setVisibility(View.VISIBLE);
            // This row is labelled as post time but shows the item's category.
            postTimeView.setText(feedData.getCategory());

            // Only the row at position 0 gets a top margin.
            updateLayoutParams(getAdapterPosition());
        }

        private void bindIcon(GeneralFeedData feedData) {
            // icon
            String icon = feedData.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                // The id is parsed as in the detail presenter: the last path segment, cut at any
                // '?'.
                int index = icon.lastIndexOf("/");
                int pos = icon.indexOf("?", index + 1);
                if(index >= 0 && index < icon.length()) {
                    if(pos != -1) {
                        loadIcon(feedData, icon.substring(index + 1, pos));
                    } else {
                        loadIcon(feedData, icon.substring(index + 1));
                    }
                }
            }
        }

        private void loadIcon(GeneralFeedData feedData, String resId) {
            if(GeneralFeedData.isBoardResource(feedData) && !TextUtils.isEmpty(feedData.getBoardId())) {
                Log.d("GeneralFeedsAdapter", "loadIcon: board resource");
                BinderUtil.downloadBinderResource(feedData.getBoardId(), resId, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String url) {
                        // An identity check: the result is dropped if the row has since been
                        // rebound to another item.
                        if (itemView.getTag() == feedData) {
                            setIconImage(url);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            } else if(GeneralFeedData.isGroupResource(feedData)) {
                Log.d("GeneralFeedsAdapter", "loadIcon: group resource");
                MyProfileInteractorImpl.getInstance().getOrgResource(resId, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String url) {
                        if (itemView.getTag() == feedData) {
                            setIconImage(url);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }
        }

        private void setIconImage(String resId) {
            Glide.with(ApplicationDelegate.getContext())
                    .load(resId)
                    .placeholder(R.drawable.general_feed_placeholder)
                    .error(R.drawable.general_feed_placeholder)
                    .into(iconView);
        }


        private void updateLayoutParams(int position) {
            // New params are built on every bind, so the top margin from position 0 does not carry
            // over to a recycled row shown at another position.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);

            if (position == 0) {
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            }
            itemView.setLayoutParams(params);
        }

    }
}
