/*
 * Shows transactions as card rows in a RecyclerView, keeping its own copy of the data sorted by
 * updated time. setData copies the caller's list, sorts it newest-updated first and redraws every
 * row. onBindViewHolder parses each transaction's card-list JSON into component entities and lets
 * CardsFactory build the row view. The showUnread flag, fixed at construction, decides whether the
 * unread mark may appear, and each row click hands its bound transaction to MepTransactionUtil.
 */
package com.belrazo.mepsdk.transaction.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MepTransactionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Read-only list of transactions (the closed ones, or search results), newest-updated first, each
 * drawn from its list card. Taps open the detail screen.
 */
public class TransactionClosedListAdapter extends RecyclerView.Adapter<TransactionClosedListAdapter.ClosedViewHolder> {

    private final Context context;
    /**
     * Search results may hold open transactions too, so they show the unread mark.
     */
    private final boolean showUnread;
    /**
     * The adapter owns this list and setData replaces its contents, so later adds or removals on
     * the caller's list do not reach the adapter.
     */
    private final List<UserBinderTransaction> transactions = new ArrayList<>();

    public TransactionClosedListAdapter(Context context, boolean showUnread) {
        this.context = context;
        this.showUnread = showUnread;
    }

    public void setData(List<UserBinderTransaction> data) {
        // Clearing first means a null argument leaves an empty list rather than the old rows.
        transactions.clear();
        if (data != null) {
            transactions.addAll(data);
        }
        // Sorting happens on every set, so callers need not pre-sort. notifyDataSetChanged then
        // rebinds every row, because no finer change set is computed.
        Collections.sort(transactions, updatedTimeComparator);
        notifyDataSetChanged();
    }

    private final Comparator<UserBinderTransaction> updatedTimeComparator = new Comparator<UserBinderTransaction>() {
        @Override
        public int compare(UserBinderTransaction lt, UserBinderTransaction rt) {
            // The arguments are swapped so the larger time comes first: with times 200 and 100 the
            // 200 item compares as smaller and is placed ahead. Long.compare also avoids the
            // overflow a subtraction cast to int could hit.
            return Long.compare(rt.getUpdatedTime(), lt.getUpdatedTime());
        }
    };

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public ClosedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_transaction_pending_item, parent, false);
        return new ClosedViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ClosedViewHolder holder, int position) {
        final UserBinderTransaction transaction = transactions.get(position);
        // Holders are recycled, so the previous transaction's card must be removed first; without
        // this, cards would stack up in one row.
        holder.cardRoot.removeAllViews();
        String jsonStr = transaction.getCardListView();
        // With no card JSON, the row shows no card and only the unread mark can appear.
        if (!TextUtils.isEmpty(jsonStr)) {
            // The text must be a JSON array: Gson throws if it is malformed or if it holds an
            // object or a single value.
            JsonArray jsonArray = new JsonParser().parse(jsonStr).getAsJsonArray();
            Gson gson = new Gson();
            ArrayList<ComponentEntity> elements = new ArrayList<>();
            for (JsonElement jsonElem : jsonArray) {
                elements.add(gson.fromJson(jsonElem, ComponentEntity.class));
            }
            holder.cardRoot.addView(CardsFactory.createItemView(context, elements, true, null));
        }
        // The inflated layout may have no unread view, in which case the lookup gave null and this
        // step is skipped.
        if (holder.unreadView != null) {
            holder.unreadView.setVisibility(showUnread && transaction.isNew() ? View.VISIBLE : View.GONE);
        }
        // The listener is set again on every bind, so a recycled row opens the transaction it now
        // shows rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MepTransactionUtil.navigateToTransactionV3Detail(context, transaction);
            }
        });
    }

    static class ClosedViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout cardRoot;
        private final View unreadView;

        ClosedViewHolder(View itemView) {
            super(itemView);
            cardRoot = itemView.findViewById(R.id.layout_card_root);
            unreadView = itemView.findViewById(R.id.view_unread);
        }
    }
}
