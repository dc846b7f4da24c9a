/*
 * Lists the user's binders in a RecyclerView, one row each with the display title, cover image and
 * unread feed count; tapping a row opens that binder's chat through MEPClient. The list is held by
 * reference: setInboxBinders keeps the caller's list, and none of addAll, removeAll or
 * setInboxBinders notifies the view, so callers refresh it themselves, as InboxLayout does.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {
    private List<UserBinder> binders = new ArrayList<>();
    private Context context;

    public InboxAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates the list first if setInboxBinders left it null, then appends.
     */
    public void addAll(List<UserBinder> binders) {
        if (this.binders == null) {
            this.binders = new ArrayList<>();
        }
        this.binders.addAll(binders);
    }

    @Override
    public int getItemCount() {
        return binders.size();
    }

    public void removeAll(List<ACDChannel> removedItems) {
        if (binders == null) {
            binders = new ArrayList<>();
        }
        binders.removeAll(removedItems);
    }

    public void setInboxBinders(List<UserBinder> binders) {
        this.binders = binders;
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {
        final UserBinder binder = binders.get(position);
        // Each view may be absent from the row layout, so each one is checked before use.
        if (holder.titleView != null) {
            holder.titleView.setText(BinderUtil.getDisplayTitle(binder));
        }

        if (holder.coverView != null) {
            MXCoverViewHelper.loadCover(holder.coverView, binder);
        }

        if (holder.badgeView != null) {
            holder.badgeView.setUnreadCount(binder.getUnreadFeedCount());
        }

        // The listener captures this position's binder, and rebinding the holder replaces it with
        // the new row's binder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MEPClient.openChat(binder.getBinderId(), 0L, null);
            }
        });
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inbox_item, parent, false);
        InboxViewHolder vh = new InboxViewHolder(v);
        return vh;
    }

    class InboxViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView coverView;
        private TextView titleView;
        private ExUnreadBadgeTextView badgeView;

        public InboxViewHolder(View view) {
            super(view);
            coverView = (MXCoverView) view.findViewById(R.id.inbox_icon);
            titleView = (TextView) view.findViewById(R.id.inbox_title);
            badgeView = (ExUnreadBadgeTextView) view.findViewById(R.id.tv_unread_count);
        }
    }

}
