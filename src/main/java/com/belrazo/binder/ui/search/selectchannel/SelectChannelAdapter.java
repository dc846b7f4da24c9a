/*
 * Shows the selected conversations as a row of chips. add and addAll append a binder unless an
 * equal one is already present, and remove drops one by its index; each reports only the one
 * position that changed. Chips are built in code as single-line TextViews with a rounded
 * background and a close icon at the end. Binding stores the binder in the chip's tag, and a tap
 * removes that binder and then tells the listener. Calls to remove() from outside never reach the
 * listener.
 */
package com.belrazo.binder.ui.search.selectchannel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Chips of the selected conversations, each with its title and a remove mark; a tap on a chip
 * removes it and tells the listener.
 */
public class SelectChannelAdapter extends RecyclerView.Adapter<SelectChannelAdapter.ChipViewHolder> {

    /**
     * Kept in the order the binders were added, and never holding two equal binders, because add
     * checks contains first.
     */
    private final List<UserBinder> mBinders = new ArrayList<>();
    /**
     * May stay null; a tap then only removes the chip.
     */
    private BinderItemListener mListener;

    public void setBinderItemListener(BinderItemListener listener) {
        mListener = listener;
    }

    public void add(UserBinder binder) {
        // A null binder or one equal to a listed binder is ignored, so an addAll that overlaps the
        // list inserts only the new binders.
        if (binder != null && !mBinders.contains(binder)) {
            mBinders.add(binder);
            // The binder went to the end, so the new position is the last index.
            notifyItemInserted(mBinders.size() - 1);
        }
    }

    public void addAll(Collection<UserBinder> binders) {
        // The collection itself must not be null; each binder gets its own insert notification.
        for (UserBinder binder : binders) {
            add(binder);
        }
    }

    public void remove(UserBinder binder) {
        // indexOf compares with equals; an unlisted binder gives -1 and nothing changes.
        int index = mBinders.indexOf(binder);
        if (index >= 0) {
            mBinders.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return mBinders.size();
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converts dp to pixels. With density 2.0 the chip is at most 320 px wide, with 24 px side
        // padding and 12 px top and bottom padding.
        float density = parent.getResources().getDisplayMetrics().density;
        TextView chip = new TextView(parent.getContext());
        chip.setSingleLine(true);
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setMaxWidth((int) (160 * density));
        int horizontal = (int) (12 * density);
        int vertical = (int) (6 * density);
        chip.setPadding(horizontal, vertical, horizontal, vertical);
        chip.setCompoundDrawablePadding(vertical);
        GradientDrawable background = new GradientDrawable();
        // GradientDrawable limits the radius to half the shorter side, so this large value rounds
        // the ends fully at any chip height.
        background.setCornerRadius(1000f);
        background.setColor(ContextCompat.getColor(parent.getContext(), R.color.mxGrey08));
        chip.setBackground(background);
        Drawable close = ContextCompat.getDrawable(parent.getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // Without the icon the chip still shows its title.
        if (close != null) {
            // The icon is a square as large as the text size, in pixels.
            int size = (int) chip.getTextSize();
            close.setBounds(0, 0, size, size);
            // setCompoundDrawables uses the bounds set just above, so the icon keeps that size.
            chip.setCompoundDrawables(null, null, close, null);
        }
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is no right margin, so neighbouring chips are parted by one left margin each.
        lp.setMargins(vertical, vertical, 0, vertical);
        chip.setLayoutParams(lp);
        return new ChipViewHolder(chip);
    }

    @Override
    public void onBindViewHolder(ChipViewHolder holder, int position) {
        UserBinder binder = mBinders.get(position);
        holder.titleView.setText(BinderUtil.getDisplayTitle(binder));
        // The click handler reads the binder back from this tag, so the tag must be set on every
        // bind.
        holder.itemView.setTag(binder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read back from the tag so a recycled chip removes the binder it now shows.
                UserBinder removed = (UserBinder) v.getTag();
                // remove() sends the removal notification, so by the time the listener hears of
                // the binder it is already gone from the list.
                remove(removed);
                if (mListener != null) {
                    mListener.onBinderRemoved(removed);
                }
            }
        });
    }

    static class ChipViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        ChipViewHolder(TextView itemView) {
            super(itemView);
            titleView = itemView;
        }
    }

    public interface BinderItemListener {
        void onBinderRemoved(UserBinder binder);
    }
}
