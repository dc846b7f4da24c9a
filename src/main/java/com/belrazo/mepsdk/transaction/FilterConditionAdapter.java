/*
 * Shows filter conditions as chips in a RecyclerView, with a header at position 0 that holds the
 * condition count and each later position mapped to items[position - 1]. setData keeps the
 * caller's list by reference, so remove edits that same list. Tapping a chip's close icon only
 * reports the condition to OnActionListener. getItemCount, getItemViewType and onBindViewHolder
 * all depend on the one-slot header offset, so a change to that offset must be made in all three.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterData;

import java.util.Iterator;
import java.util.List;

public class FilterConditionAdapter extends RecyclerView.Adapter<FilterConditionAdapter.ConditionViewHolder> {
    /**
     * These constants are only compared with each other in onCreateViewHolder, so any two distinct
     * values select the two layouts.
     */
    private static final int VIEW_TYPE_HEADER = 1001;
    private static final int VIEW_TYPE_ITEM = 1002;
    private Context context;
    private OnActionListener listener;
    private List<TransactionFilterData> items;

    /**
     * Receives the condition whose close icon was tapped; the adapter does not remove anything by
     * itself when this fires.
     */
    public interface OnActionListener {
        void onCloseButtonClick(TransactionFilterData data);
    }

    public FilterConditionAdapter(Context context, OnActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<TransactionFilterData> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows no rows at all, not even the header; otherwise one extra row
        // is added for the header, so 3 conditions give 4 rows.
        return items == null || items.isEmpty() ? 0 : items.size() + 1;
    }

    /**
     * Removal uses element equality on the stored list, and a null list is ignored.
     */
    public void remove(TransactionFilterData data) {
        if (items != null) {
            items.remove(data);
            // Removing a type 105 condition also drops the first type 104 condition
            if (data.getFilterType() == 105) {
                Iterator<TransactionFilterData> iterator = items.iterator();
                while (iterator.hasNext()) {
                    // Only the first matching condition is dropped, and the break stops the loop
                    // before the iterator is used again.
                    if (iterator.next().getFilterType() == 104) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    public void setData(List<TransactionFilterData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ConditionViewHolder holder, int position) {
        if (position == 0) {
            if (holder.countView != null) {
                // The header shows the number of conditions, not the number of rows, so 3
                // conditions display 3 even though there are 4 rows.
                holder.countView.setText(String.valueOf(items.size()));
            }
        } else {
            // Positions are shifted down by one because the header takes position 0.
            TransactionFilterData data = items.get(position -1);
            if (holder.conditionView != null) {
                holder.conditionView.setText(data.getCondition());
            }
            if (holder.closeView != null) {
                // The list index is stored on the close view's tag so the click handler reads it
                // when the click happens; for example, the chip at position 2 carries tag 1.
                holder.closeView.setTag(position -1);
                holder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        // The condition is looked up in the current list at click time rather than
                        // being captured during binding.
                        TransactionFilterData data = items.get(index);
                        if (listener != null) {
                            listener.onCloseButtonClick(data);
                        }
                    }
                });
            }
        }
        // Margins are set on every bind because holders are recycled. The header gets a large
        // start margin, and the last chip gets a large end margin. With 3 conditions, chips sit at
        // positions 1 to 3, so position 3 equals items.size() and is treated as the last chip.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            params.setMarginEnd(0);
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_larger));
        } else if (position == items.size()) {
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_normal));
            params.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.space_larger));
        } else {
            params.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.space_normal));
            params.setMarginEnd(0);
        }
    }

    @NonNull
    @Override
    public ConditionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The header and the condition chips inflate different layouts, so a holder's views depend
        // on its view type.
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_filter_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_filter_condition_item, parent, false);
        }
        return new ConditionViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Views are looked up once per holder, and findViewById returns null for an id that the
     * inflated layout lacks, which is why every bind checks each view for null.
     */
    class ConditionViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;
        private TextView conditionView;
        private ImageView closeView;

        public ConditionViewHolder(@NonNull View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_count);
            conditionView = itemView.findViewById(R.id.tv_condition);
            closeView = itemView.findViewById(R.id.iv_close);
        }
    }
}
