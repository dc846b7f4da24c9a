/*
 * Backs a RecyclerView of dashboard quick links. It keeps one sorted list of links and shows all
 * of them on tablets or when displayStyle is 2. Otherwise it shows the first three links (four in
 * tile style 1) plus a shared MORE entry. getItemCount rebuilds the visible list that getItem
 * reads, so binding relies on the RecyclerView having asked for the count first. Mutator methods
 * edit the full list, and view holders fetch icons asynchronously, ignoring results that arrive
 * after the holder has been rebound to another link.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.belrazo.mepsdk.util.QuickLinksUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DashboardQuickLinksAdapter extends RecyclerView.Adapter<DashboardQuickLinksAdapter.QuickLinkViewHolder> {
    /**
     * Full link list, kept in comparator order by addAll and setData; every mutator works on this
     * list, never on visibleLinks.
     */
    private List<QuickLinkData> links = new ArrayList();
    /**
     * Phone-layout view of links, rebuilt on each getItemCount call: a prefix of links, plus MORE
     * when links exceed the limit.
     */
    private List<QuickLinkData> visibleLinks = new ArrayList();
    /**
     * Sentinel entry for the "more" row, recognised by identity (==) in getItemViewType, bind and
     * callers receiving it through onItemClick.
     */
    public static final QuickLinkData MORE = new QuickLinkData();
    private boolean largerMargin = false;
    private OnActionClickListener listener;
    /**
     * 0 selects list rows, 1 selects tiles, and 2 forces the tablet behaviour of showing every
     * link without MORE.
     */
    private int displayStyle = 0;
    private Context context;

    public DashboardQuickLinksAdapter(Context context, int displayStyle, OnActionClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.displayStyle = displayStyle;
    }

    /**
     * Null or empty input is ignored; otherwise the whole list is re-sorted after appending, so
     * new links land in comparator order. No change notification is sent.
     */
    public void addAll(List<QuickLinkData> links) {
        if (links != null && !links.isEmpty()) {
            this.links.addAll(links);
            Collections.sort(this.links, QuickLinksUtil.getComparator());
        }
    }

    /**
     * Removes every link whose board id matches the binder, not just the first, and leaves
     * notifying the RecyclerView to the caller.
     */
    public void deleteSubscription(UserBinder userBinder) {
        Iterator<QuickLinkData> iterator = links.iterator();
        while (iterator.hasNext()) {
            QuickLinkData linkData = iterator.next();
            if (TextUtils.equals(linkData.getBoard_id(), userBinder.getBinderId())) {
                iterator.remove();
            }
        }
    }

    public int getCount() {
        return this.links.size();
    }

    /**
     * Besides counting, this refreshes visibleLinks as a side effect. Example: five links in style
     * 0 give limit 3, so visibleLinks holds links 0 to 2 plus MORE and the count is 4; with
     * exactly three links no MORE is added and the count is 3.
     */
    @Override
    public int getItemCount() {
        if (isTabletLayout()) {
            return this.links.size();
        }
        int Limit;
        if (displayStyle == 1) {
            Limit = 4;
        } else {
            Limit = 3;
        }
        visibleLinks.remove(MORE);
        if (links != null) {
            this.visibleLinks.clear();
            if (links.size() > Limit) {
                this.visibleLinks.addAll(links.subList(0, Limit));
                this.visibleLinks.add(MORE);
            } else {
                this.visibleLinks.addAll(links);
            }
            return this.visibleLinks.size();
        }
        return 0;
    }

    /**
     * View type 1 marks the MORE row so onCreateViewHolder can inflate its own layout; every real
     * link is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) == MORE) {
            return 1;
        }
        return 0;
    }

    /**
     * Each feed removes at most one link, the first whose board id equals the feed's object id and
     * whose feed id equals the feed's id. The break also stops iteration right after the removal.
     * A null list skips the refresh entirely.
     */
    public void notifyQuickLinkFeedsDelete(List<BinderFeed> feeds) {
        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                Iterator<QuickLinkData> iterator = links.iterator();
                while (iterator.hasNext()) {
                    QuickLinkData linkData = iterator.next();
                    if (TextUtils.equals(feed.getObjectId(), linkData.getBoard_id())
                            && TextUtils.equals(feed.getId(), linkData.getFeed_id())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Merges incoming links into the list: known links are updated or dropped, and new supported
     * ones are appended. Unsupported new links are never added.
     */
    public void notifyQuickLinksUpdate(List<QuickLinkData> quickLinkDataList) {
        List<QuickLinkData> addedLinks = null;
        for (QuickLinkData linkData : quickLinkDataList) {
            boolean exist = false;
            Iterator<QuickLinkData> iterator = links.iterator();
            while (iterator.hasNext()) {
                QuickLinkData databaseLink = iterator.next();
                // Only the first existing entry matching the same feed is considered, because of
                // the break below.
                if (!linkData.isSameFeed(databaseLink)) {
                    continue;
                }
                exist = true;
                // Copying into the existing object keeps its identity and list position. An update
                // therefore isn't re-sorted unless new links also arrive and addAll sorts the
                // whole list.
                if (QuickLinksUtil.isSupportedLink(linkData)) {
                    databaseLink.copyFrom(linkData);
                } else {
                    iterator.remove();
                }
                break;
            }
            if (!exist && QuickLinksUtil.isSupportedLink(linkData)) {
                if (addedLinks == null) {
                    addedLinks = new ArrayList<>();
                }
                addedLinks.add(linkData);
            }
        }

        // addAll re-sorts, so added links take their comparator position rather than going to the
        // end. The refresh below runs even when nothing changed.
        if (addedLinks != null && !addedLinks.isEmpty()) {
            addAll(addedLinks);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy and sorts it in place. Later deletes and
     * additions here also change the caller's list. No notification is sent.
     */
    public void setData(List<QuickLinkData> links) {
        this.links = links;
        Collections.sort(this.links, QuickLinksUtil.getComparator());
    }

    public void setLargerMargin(boolean largerMargin) {
        this.largerMargin = largerMargin;
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the same list that getItemCount sized, so positions match only after that count has
     * been taken.
     */
    private QuickLinkData getItem(int position) {
        List<QuickLinkData> data = isTabletLayout() ? this.links : this.visibleLinks;
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(QuickLinkViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * The row or tile layout is chosen by displayStyle, and a separate "more" layout exists for
     * each style.
     */
    @Override
    public QuickLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            if (displayStyle == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_vert_item_more, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_horiz_item_more, parent, false);
            }
        } else {
            if (displayStyle == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_item_quick_links_tile, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_ex_item_quick_links, parent, false);
            }
        }
        return new QuickLinkViewHolder(view);
    }

    /**
     * A tablet device forces full-list mode even when style 0 or 1 was requested.
     */
    private boolean isTabletLayout() {
        return displayStyle == 2 || AndroidUtils.isTablet(context);
    }

    class QuickLinkViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView info;
        private TextView countText;

        public QuickLinkViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_link);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);
            this.info = (TextView) itemView.findViewById(R.id.tv_info);
            this.countText = (TextView) itemView.findViewById(R.id.tv_quick_links_count);
            // The tag set in bind carries the bound link, which may be MORE, so the listener
            // receives the sentinel for the "more" row too.
            itemView.setOnClickListener(v -> {
                QuickLinkData linkData = (QuickLinkData) v.getTag();
                if (listener != null) {
                    listener.onItemClick(linkData);
                }
            });
        }

        // The resource name is the last path segment without query parameters.
        private void loadIcon(QuickLinkData linkData) {
            String link = linkData.getIcon();
            if (TextUtils.isEmpty(link)) {
                return;
            }
            // Example: "a/b/icon.png?x=1" has its last slash at 3 and a '?' at 12, giving
            // "icon.png". Without a slash nothing is fetched.
            int lastSeperatorIndex = link.lastIndexOf("/");
            // The query search starts after the last slash, so a '?' earlier in the path is
            // ignored.
            int lastParameterStartIndex = link.indexOf("?", lastSeperatorIndex + 1);
            if (lastSeperatorIndex < 0 || lastSeperatorIndex >= link.length()) {
                return;
            }

            String rsc;
            if (lastParameterStartIndex != -1) {
                rsc = link.substring(lastSeperatorIndex + 1, lastParameterStartIndex);
            } else {
                rsc = link.substring(lastSeperatorIndex + 1);
            }
            fetchIcon(linkData, rsc);
        }

        /**
         * Same segment extraction as loadIcon, applied to the tiled icon field used by style 1.
         */
        private void loadTiledIcon(QuickLinkData linkData) {
            String link = linkData.getTiled_icon();
            if (TextUtils.isEmpty(link)) {
                return;
            }
            int lastSeperatorIndex = link.lastIndexOf("/");
            int lastParameterStartIndex = link.indexOf("?", lastSeperatorIndex + 1);
            String tiledIconPath;
            if (lastSeperatorIndex < 0 || lastSeperatorIndex >= link.length()) {
                return;
            }
            if (lastParameterStartIndex != -1) {
                tiledIconPath = link.substring(lastSeperatorIndex + 1, lastParameterStartIndex);
            } else {
                tiledIconPath = link.substring(lastSeperatorIndex + 1);
            }
            fetchIcon(linkData, tiledIconPath);
        }

        /**
         * The tag is set first, because the click handler and the fetch callbacks both compare
         * against it.
         */
        public void bind(QuickLinkData data) {
            itemView.setTag(data);
            if (data != MORE) {
                // Resetting to the placeholder stops a recycled holder from showing the previous
                // link's icon while the new download is pending or if it fails.
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.quick_link_placeholder));
                if (displayStyle == 1) {
                    loadTiledIcon(data);
                } else {
                    loadIcon(data);
                }

                title.setText(data.getName());
                info.setText(data.getDescription());
                // Tile style tints the title's left compound drawable with the organisation's
                // branding colour.
                if (displayStyle == 1) {
                    Drawable[] drawables = title.getCompoundDrawables();
                    if (drawables != null && drawables.length > 0) {
                        Drawable leftDrawable = drawables[0];
                        AndroidUtils.tint(leftDrawable, OrgBranding.getInstance().getBrandingColor());
                    }
                    // getItemCount inside the margin methods rebuilds visibleLinks again, which is
                    // harmless because it yields the same content.
                    setTileMargins(getAdapterPosition());
                } else {
                    setListMargins(getAdapterPosition());
                }
            } else {
                // Only list style shows a count, equal to the links hidden behind the three shown.
                // Example: seven links give 7 - 3 = 4 in the plural string.
                if (displayStyle == 0 && links.size() > 3) {
                    int more = links.size() - 3;
                    if (more > 0) {
                        String textStr = context.getResources().getQuantityString(R.plurals.More_Quick_Link, more, more);
                        countText.setText(textStr);
                    }
                }
                setMoreMargins();
            }
        }

        /**
         * Tiles get a fixed size. The first tile gets the wider left margin, and the last gets the
         * wider right margin. When MORE is present it is last and takes setMoreMargins instead.
         */
        private void setTileMargins(int position) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.quick_links_tile_view_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.quick_links_tile_view_height);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);

            if (position == 0) {
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            } else if (position == getItemCount() - 1) {
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
                params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            } else {
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            }

            params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            itemView.setLayoutParams(params);
        }

        /**
         * Links tied to a board download the resource from that board, and links without a board
         * id fetch it as an organisation resource.
         */
        private void fetchIcon(QuickLinkData linkData, String rsc) {
            if (!TextUtils.isEmpty(linkData.getBoard_id())) {
                BinderUtil.downloadBinderResource(linkData.getBoard_id(), rsc, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String filePath) {
                        // An identity check against the current tag drops results for a holder
                        // that has since been rebound to a different link.
                        if (itemView.getTag() == linkData) {
                            showImage(filePath);
                        }
                    }

                    // Failures are ignored, leaving the placeholder set in bind.
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
            } else {
                MyProfileInteractorImpl.getInstance().getOrgResource(rsc, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String filePath) {
                        if (itemView.getTag() == linkData) {
                            showImage(filePath);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
            }
        }

        /**
         * Uses the application context so the load isn't tied to this view's context; failures
         * fall back to the placeholder.
         */
        private void showImage(String filePath) {
            if (!TextUtils.isEmpty(filePath)) {
                Glide.with(ApplicationDelegate.getContext()).load(filePath).placeholder(R.drawable.quick_link_placeholder).error(R.drawable.quick_link_placeholder).into(icon);
            }
        }

        /**
         * Full-width, wrap-content rows (-1 and -2) with wide side margins and small vertical
         * margins.
         */
        private void setListMargins(int position) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -2);
            int leftDp = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            int rightDp = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
            int topDp = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            int bottomDp = context.getResources().getDimensionPixelSize(R.dimen.space_small);

            // With largerMargin, the first row gets a wider top margin and the last row a wider
            // bottom margin. A single row at position 0 gets only the top.
            if (largerMargin) {
                if (position == 0) {
                    topDp = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
                } else if (position == getItemCount() - 1) {
                    bottomDp = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
                }
            }

            params.setMargins(leftDp, topDp, rightDp, bottomDp);
            itemView.setLayoutParams(params);
        }

        /**
         * The list-style MORE row is the last row, so largerMargin widens its bottom margin. The
         * tile-style MORE tile is always last and so gets the wider right margin.
         */
        private void setMoreMargins() {
            if (displayStyle == 0) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -2);
                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
                params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);

                if (largerMargin) {
                    params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);
                } else {
                    params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
                }
                itemView.setLayoutParams(params);
            } else {
                int width = context.getResources().getDimensionPixelSize(R.dimen.your_feed_more_view_width);
                int height = context.getResources().getDimensionPixelSize(R.dimen.quick_links_tile_view_height);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);

                params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
                params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.space_larger);

                params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
                params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.space_small);
                itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * Called for every tapped item, including MORE, with the item's data taken from the view tag.
     */
    public interface OnActionClickListener {
        void onItemClick(final QuickLinkData data);
    }
}
