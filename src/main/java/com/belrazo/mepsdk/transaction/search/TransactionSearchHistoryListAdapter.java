/*
 * Lists past search keywords as rows and reports a tapped keyword to the listener given in the
 * constructor. setData replaces the whole list and refreshes every row. Each bound row carries its
 * keyword as the view tag, which the click handler reads back.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.mepsdk.R;

import java.util.List;

public class TransactionSearchHistoryListAdapter extends RecyclerView.Adapter<TransactionSearchHistoryListAdapter.ItemViewHolder> {

    private List<String> historyItems;

    private OnItemClickListener itemClickListener;

    public TransactionSearchHistoryListAdapter(Context context, OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so nothing is bound before setData.
        return historyItems != null ? historyItems.size() : 0;
    }

    public void setData(List<String> historyItems) {
        this.historyItems = historyItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        String historyItem = historyItems.get(position);
        holder.titleView.setText(historyItem);
        // The tag holds the keyword just bound, so a recycled row reports its current text rather
        // than one captured earlier.
        holder.itemView.setTag(historyItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = (String) view.getTag();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(keyword);
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_transaction_search_history_item, parent, false);
        return new ItemViewHolder(v);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Implemented by the search fragment, which fills the field with the tapped keyword and runs
     * the search.
     */
    interface OnItemClickListener {
        void onItemClick(String keyword);
    }
}
