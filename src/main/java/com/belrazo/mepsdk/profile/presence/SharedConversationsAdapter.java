/*
 * Shows the conversations passed to setData as tappable rows, each filled from the binder at its
 * position. The adapter keeps its own list, which setData replaces wholesale without notifying, so
 * the owning fragment calls notifyDataSetChanged afterwards. A tap on a row goes to the
 * ActionListener together with the binder that row currently shows.
 */
package com.belrazo.mepsdk.profile.presence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the conversations shared with a user or a team: cover, title and last activity time.
 */
public class SharedConversationsAdapter extends RecyclerView.Adapter<SharedConversationsAdapter.ViewHolder> {

    /**
     * Gets the tapped row view and the binder bound to it at the moment of the tap.
     */
    public interface ActionListener {
        void onItemClick(View view, UserBinder binder);
    }

    private final ActionListener listener;
    /**
     * setData copies the caller's entries into this list, so later changes to the caller's list
     * reach the rows only through another setData call.
     */
    private final List<UserBinder> binders = new ArrayList<>();

    public SharedConversationsAdapter(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify; the caller refreshes the list.
     */
    public void setData(List<UserBinder> data) {
        // The list is cleared before the null check, so passing null leaves the adapter empty
        // rather than keeping the old rows.
        binders.clear();
        if (data != null) {
            binders.addAll(data);
        }
    }

    @Override
    public int getItemCount() {
        return binders.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are built for it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_shared_conversation_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position comes from the current contents of binders, which stay in step with
        // getItemCount only while every setData is followed by a notify.
        final UserBinder binder = binders.get(position);
        MXCoverViewHelper.loadCover(holder.coverView, binder);
        holder.titleView.setText(BinderUtil.getDisplayTitle(binder));
        long time = binder.getLastFeedTimestamp();
        // A timestamp of zero or less, for example a binder with no feed yet, sets an empty label.
        // The text is set on every bind so a recycled row never keeps the previous binder's time.
        holder.timeView.setText(time > 0 ? DateFormatUtil.formatDate(time) : "");
        // A new listener is set on each bind and captures this binder, so a recycled holder
        // reports the binder it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor accepts a null listener, and in that case taps do nothing.
                if (listener != null) {
                    listener.onItemClick(v, binder);
                }
            }
        });
    }

    /**
     * Looks up the cover, title and time views once per inflated row so that binds do not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final MXCoverView coverView;
        final TextView titleView;
        final TextView timeView;

        ViewHolder(View v) {
            super(v);
            coverView = v.findViewById(R.id.shared_conversation_cover);
            titleView = v.findViewById(R.id.shared_conversation_title);
            timeView = v.findViewById(R.id.shared_conversation_time);
        }
    }
}
