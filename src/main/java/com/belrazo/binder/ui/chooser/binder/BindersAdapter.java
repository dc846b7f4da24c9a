/*
 * Backs a binder chooser list with UserBinder items and decides their order and which ones a
 * search shows. sort() puts the binder whose id equals currentBinderId first, then the rest by
 * latest activity, newest first. getFilter() returns a Filter that snapshots the full list once,
 * builds matches from that snapshot off the UI thread, and then swaps the visible list in
 * publishResults. newView and bindView are empty here, so a subclass must supply the row views.
 * The scrolling flag and the listener are set from outside; the adapter only stores the flag and
 * calls the listener after filtering.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BindersAdapter extends FilterableArrayAdapter<UserBinder> {
    /**
     * Row view cache, stored as each row's tag so binding skips repeated findViewById calls.
     */
    public static class ViewHolder {
        public MXCoverView cover;
        public TextView text;
        public TextView text2;
        public ImageView accessory;
        public ImageView extIndicator;
        public RoundedImageView icon;
    }

    /**
     * Called after a filter pass that produced at least one item.
     */
    public interface Listener {
        void onResultsPublished();
    }

    private boolean scrolling = false;
    private Listener listener;
    private boolean emptyKeyEnabled = true;
    private String currentBinderId;
    /**
     * Ordering used by sort(). Example: b1 has no feed timestamp (0) and updatedTime 500, b2 has
     * feed timestamp 300, so l1=500, l2=300 and b1 sorts first. Equal times fall back to a
     * case-insensitive title order, and the result is 0 if either title is null.
     */
    private Comparator<UserBinder> comparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder b1, UserBinder b2) {
            // move current binder to the head of list
            if (isCurrentBinder(b1)) {
                return -1;
            }

            if (isCurrentBinder(b2)) {
                return 1;
            }

            // sort with last feed timestamp, descendent
            long l1 = b1.getLastFeedTimestamp() > 0 ? b1.getLastFeedTimestamp() : b1
                    .getUpdatedTime();
            long l2 = b2.getLastFeedTimestamp() > 0 ? b2.getLastFeedTimestamp() : b2
                    .getUpdatedTime();
            if (l1 > l2) {
                return -1;
            } else if (l1 < l2) {
                return 1;
            }

            //if last feed timestamp is same, sort by title, ascendant
            String t1 = BinderUtil.getDisplayTitle(b1);
            String t2 = BinderUtil.getDisplayTitle(b2);
            if (t1 != null && t2 != null) {
                return t1.compareToIgnoreCase(t2);
            }
            return 0;
        }
    };

    public BindersAdapter(Context context) {
        super(context);
    }

    protected boolean isEmptyKeyEnabled() {
        return emptyKeyEnabled;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Conversations get view type 1 and everything else, including a null item, gets 0;
     * getViewTypeCount must stay at 2 to cover both.
     */
    @Override
    public int getItemViewType(int position) {
        UserBinder binder = super.getItem(position);
        if (binder == null) {
            return 0;
        }

        if (binder.isConversation()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setCurrentBinderId(String currentBinderId) {
        this.currentBinderId = currentBinderId;
    }

    public void setEmptyKeyEnabled(boolean emptyKeyEnabled) {
        this.emptyKeyEnabled = emptyKeyEnabled;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void sort() {
        super.sort(comparator);
    }

    /**
     * Searches only the currently visible, possibly filtered, list, so a binder hidden by the
     * search yields -1.
     */
    @Override
    public int getPosition(UserBinder item) {
        return mObjects.indexOf(item);
    }

    /**
     * Created lazily and cached in mFilter, so every filter() call reuses the same instance.
     */
    @Override public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new BinderFilter();
        }
        return mFilter;
    }

    private class BinderFilter extends Filter {

        /**
         * The constraint only picks the branch; per-item matching reads mFilterString through
         * isMatched. The first pass copies mObjects into mOriginalValues, so later passes always
         * filter the full list and never an already narrowed one. Copies are taken under mLock so
         * the loop runs on a private list.
         */
        @Override protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<UserBinder>(mObjects);
                }
            }

            if (constraint == null || constraint.length() == 0) {
                ArrayList<UserBinder> list;
                synchronized (mLock) {
                    // With an empty query, the full list comes back only when empty-key mode is
                    // on; otherwise the list is blanked.
                    if (isEmptyKeyEnabled()) {
                        list = new ArrayList<UserBinder>(mOriginalValues);
                    } else {
                        list = new ArrayList<UserBinder>();
                    }
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<UserBinder> values;
                synchronized (mLock) {
                    values = new ArrayList<UserBinder>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<UserBinder> newValues = new ArrayList<UserBinder>();

                for (int i = 0; i < count; i++) {
                    final UserBinder value = values.get(i);
                    if (isMatched(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * An empty result invalidates the data set and skips the listener; a non-empty result
         * notifies a change and then calls the listener.
         */
        @Override protected void publishResults(CharSequence constraint, FilterResults results) {
            mObjects = (List<UserBinder>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onResultsPublished();
                }
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * A binder with no display title never matches. An empty filter string matches everything
     * else. Otherwise the match is a case-insensitive substring test, e.g. title "Project Plan"
     * with filter "plan" matches.
     */
    @Override protected boolean isMatched(UserBinder binder) {
        boolean match = false;
        final String text = BinderUtil.getDisplayTitle(binder);
        if (TextUtils.isEmpty(text)) {
            match = false;
        } else if (TextUtils.isEmpty(mFilterString)) {
            match = true;
        } else if (!TextUtils.isEmpty(text)) {
            if (text.toLowerCase().contains(mFilterString.toString().toLowerCase())) {
                match = true;
            }
        }

        return match;
    }

    /**
     * An empty or null currentBinderId pins nothing to the top.
     */
    private boolean isCurrentBinder(UserBinder binder) {
        if (TextUtils.isEmpty(currentBinderId)) {
            return false;
        } else {
            return TextUtils.equals(currentBinderId, binder.getBinderId());
        }
    }
}
