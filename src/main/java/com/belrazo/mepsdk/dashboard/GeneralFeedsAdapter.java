/*
 * Shows feed cards in a RecyclerView. The full sorted list lives in feeds, and each getItemCount
 * call rebuilds displayedFeeds from it with at most four real entries plus a shared placeholder
 * that becomes a "more" tile. View type 1 marks the placeholder and type 0 a real feed, and the
 * type picks the layout. FeedViewHolder binds the text, tints the title's leading drawable and
 * fetches the icon asynchronously, dropping results for rows that were rebound in the meantime.
 * The update and delete methods merge incoming changes into feeds by board and feed ids and then
 * refresh the whole list, while addAll, setData and deleteSubscription leave the refresh to the
 * caller.
 */
package com.belrazo.mepsdk.dashboard;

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
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.GeneralFeedsUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GeneralFeedsAdapter extends RecyclerView.Adapter<GeneralFeedsAdapter.FeedViewHolder> {
    /**
     * Sentinel compared by identity, never by content. getItemCount appends it after the first
     * four feeds, and bind skips filling views for it.
     */
    static final GeneralFeedData placeholder = new GeneralFeedData();
    private List<GeneralFeedData> feeds = new ArrayList<>();
    /**
     * Derived view of feeds that is rebuilt on every getItemCount call. onBindViewHolder and
     * getItemViewType index into it, so they rely on getItemCount having run for the current data.
     */
    private List<GeneralFeedData> displayedFeeds = new ArrayList<>();
    private OnActionClickListener listener;
    private Context context;

    class FeedViewHolder extends RecyclerView.ViewHolder {
        private TextView postTime;
        private ImageView icon;
        private TextView title;
        private TextView info;
        private final int itemHeight;
        private final int itemWidth;

        /**
         * Reads sizes from the adapter's context, so the adapter must be built with a non-null
         * context. The click handler reads the feed from the view tag that bind stores, so a click
         * on the more tile passes the placeholder to the listener.
         */
        public FeedViewHolder(View v) {
            super(v);
            itemHeight = context.getResources().getDimensionPixelSize(R.dimen.quick_links_tile_view_height);
            itemWidth = context.getResources().getDimensionPixelSize(R.dimen.your_feed_more_view_width);
            postTime = (TextView) v.findViewById(R.id.tv_post_time);
            icon = (ImageView) v.findViewById(R.id.iv_link);
            title = (TextView) v.findViewById(R.id.tv_title);
            info = (TextView) v.findViewById(R.id.tv_info);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralFeedData data = (GeneralFeedData) v.getTag();
                    if (listener != null) {
                        listener.onItemClick(data);
                    }
                }
            });
        }

        /**
         * Takes the resource name between the last slash and any query string. For
         * "/board/B1/r42?size=1" the last slash is at 9 and '?' at 13, giving "r42"; without '?'
         * everything after the slash is used. A path with no slash gives -1 and nothing is
         * fetched.
         */
        private void loadIcon(GeneralFeedData feed) {
            String resource = feed.getIcon();
            if (TextUtils.isEmpty(resource)) {
                return;
            }

            // Resource name is the part after the last '/', without any query string
            int firstIndex = resource.lastIndexOf("/");
            int secondIndex = resource.indexOf("?", firstIndex + 1);
            if (firstIndex < 0 || firstIndex >= resource.length()) {
                return;
            }

            if (secondIndex != -1) {
                fetchIcon(feed, resource.substring(firstIndex + 1, secondIndex));
            } else {
                fetchIcon(feed, resource.substring(firstIndex + 1));
            }
        }

        public void bind(GeneralFeedData feed) {
            // The tag is the identity that click handling and the async icon callbacks compare
            // against.
            itemView.setTag(feed);
            if (feed != GeneralFeedsAdapter.placeholder) {
                // Resetting to the placeholder drawable first keeps a recycled row from showing
                // the previous feed's icon while the new one loads, or if loading fails.
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.general_feed_placeholder));
                loadIcon(feed);
                title.setText(feed.getName());
                // The subtitle is used before the description. Either one is parsed as HTML and
                // reduced to plain text, and when both are empty the row is cleared of any old
                // text left by a recycled view.
                if (!TextUtils.isEmpty(feed.getSubtitle())) {
                    info.setText(Html.fromHtml(feed.getSubtitle()).toString());
                } else if (!TextUtils.isEmpty(feed.getDescription())) {
                    info.setText(Html.fromHtml(feed.getDescription()).toString());
                } else {
                    info.setText("");
                }

                // Index 0 is the start (left) compound drawable, which is tinted with the
                // organization's branding color.
                final Drawable[] drawables = title.getCompoundDrawables();
                if (drawables != null && drawables.length > 0) {
                    AndroidUtils.tint(drawables[0], OrgBranding.getInstance().getBrandingColor());
                }
                postTime.setVisibility(TextUtils.isEmpty(feed.getCategory()) ? View.VISIBLE : View.VISIBLE);
                postTime.setText(feed.getCategory());
            }
            // Also runs for the placeholder, so the more tile follows the same margin rules.
            applyLayoutParams(getAdapterPosition());
        }

        private void fetchIcon(final GeneralFeedData feed, String resource) {
            // A board resource needs a board id to download from. A "/board" path with an empty
            // board id also fails the group check, so nothing is loaded for it.
            if (GeneralFeedData.isBoardResource(feed) && !TextUtils.isEmpty(feed.getBoardId())) {
                Log.d("GeneralFeedsAdapter", "loadIcon: board resource");

                BinderUtil.downloadBinderResource(feed.getBoardId(), resource,
                        new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String result) {
                                // Holders are recycled, so the result is shown only if this row
                                // still holds the same feed object. Errors are ignored, which
                                // leaves the placeholder drawable in place.
                                if (itemView.getTag() == feed) {
                                    showIcon(result);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {

                            }
                        });
            } else if (GeneralFeedData.isGroupResource(feed)) {
                Log.d("GeneralFeedsAdapter", "loadIcon: group resource");

                // Group paths are resolved as organization resources through the profile
                // interactor singleton, with the same check that the row still holds this feed.
                MyProfileInteractorImpl.getInstance().getOrgResource(resource, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String result) {
                        if (itemView.getTag() == feed) {
                            showIcon(result);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
            }
        }

        /**
         * Glide loads the URL into the icon and shows the placeholder drawable both while loading
         * and on error; an empty URL leaves the current drawable.
         */
        private void showIcon(String url) {
            if (!TextUtils.isEmpty(url)) {
                Glide.with(ApplicationDelegate.getContext())
                        .load(url)
                        .placeholder(R.drawable.general_feed_placeholder)
                        .error(R.drawable.general_feed_placeholder)
                        .into(icon);
            }
        }

        private void applyLayoutParams(int position) {
            int viewType = getItemViewType();
            // A full card is the screen width minus space_larger on each side; the placeholder
            // tile uses the fixed more-view width instead.
            int itemWidth = (int) (UIDevice.getScreenSize(context).width - 2 * context.getResources().getDimensionPixelSize(R.dimen.space_larger));
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(viewType == 1 ? this.itemWidth : itemWidth,
                    this.itemHeight);
            // The first item gets a wide left margin, the last gets a small left and a wide right
            // margin, and all others a small left margin. With a single item only the first branch
            // runs, so that item gets no right margin.
            if (position == 0) {
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            } else if (position == GeneralFeedsAdapter.this.getItemCount() - 1) {
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
                params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            } else {
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            }
            params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            itemView.setLayoutParams(params);
        }
    }

    public GeneralFeedsAdapter(Context context, OnActionClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public GeneralFeedsAdapter.FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // View type 1 is the placeholder tile, as reported by getItemViewType.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mep_ex_vert_item_more, parent, false);

        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mep_ex_item_your_feed, parent, false);
        }
        FeedViewHolder vh = new FeedViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(GeneralFeedsAdapter.FeedViewHolder holder, int position) {
        holder.bind(displayedFeeds.get(position));
    }

    @Override
    public int getItemCount() {
        // Example: six sorted feeds give the first four plus the placeholder, five items in all,
        // while three feeds give just those three. A null feeds list gives zero.
        displayedFeeds.remove(placeholder);

        if (feeds != null) {
            displayedFeeds.clear();

            if (feeds.size() > 4) {
                displayedFeeds.addAll(feeds.subList(0, 4));
                displayedFeeds.add(placeholder);
            } else {
                displayedFeeds.addAll(feeds);
            }
        }

        return feeds == null ? 0 : displayedFeeds.size();
    }

    public void deleteSubscription(UserBinder userBinder) {

        // Removes every feed that belongs to the unsubscribed binder, matching board id to binder
        // id, without notifying the RecyclerView.
        for (Iterator<GeneralFeedData> iterator = feeds.iterator(); iterator.hasNext(); ) {
            GeneralFeedData feedData = iterator.next();
            if (TextUtils.equals(feedData.getBoardId(), userBinder.getBinderId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Appends the new feeds and re-sorts the whole list with the shared comparator, so the display
     * follows comparator order, not insertion order; no refresh is issued here.
     */
    public void addAll(List<GeneralFeedData> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        feeds.addAll(data);
        Collections.sort(feeds, GeneralFeedsUtil.getComparator());
    }

    @Override
    public int getItemViewType(int position) {
        GeneralFeedData generalFeedData = displayedFeeds.get(position);
        if (generalFeedData == placeholder) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Each incoming feed is matched against the existing ones by board and feed id. A match is
     * overwritten in place through copyFrom, keeping the existing object, while unmatched feeds
     * are collected and merged through addAll, which re-sorts. The whole list is refreshed at the
     * end.
     */
    public void notifyFeedsUpdate(List<GeneralFeedData> update) {
        List<GeneralFeedData> added = null;
        for (GeneralFeedData newFeed : update) {
            boolean found = false;
            for (GeneralFeedData feed : feeds) {
                if (newFeed.isSameFeed(feed)) {
                    found = true;
                    feed.copyFrom(newFeed);
                    break;
                }
            }
            if (!found) {
                if (added == null) {
                    added = new ArrayList<>();
                }
                added.add(newFeed);
            }
        }

        if (added != null && !added.isEmpty()) {
            addAll(added);
        }

        notifyDataSetChanged();
    }

    /**
     * Each BinderFeed removes at most one feed: the first one whose board id equals its object id
     * and whose feed id equals its id.
     */
    public void notifyFeedsDelete(List<BinderFeed> remove) {
        if (remove == null) {
            return;
        }

        for (BinderFeed removeFeed : remove) {
            for (Iterator<GeneralFeedData> iterator = feeds.iterator(); iterator.hasNext(); ) {
                GeneralFeedData feed = iterator.next();
                if (TextUtils.equals(removeFeed.getObjectId(), feed.getBoardId()) &&
                        TextUtils.equals(removeFeed.getId(), feed.getFeedId())) {
                    iterator.remove();
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself and sorts it in place, so the caller's list is reordered and
     * later changes to it affect this adapter.
     */
    public void setData(List<GeneralFeedData> data) {
        this.feeds = data;
        Collections.sort(data, GeneralFeedsUtil.getComparator());
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    public interface OnActionClickListener {
        void onItemClick(GeneralFeedData feed);
    }

}
