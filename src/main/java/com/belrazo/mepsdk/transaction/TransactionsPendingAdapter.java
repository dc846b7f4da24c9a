/*
 * Shows transactions as card rows, newest update first. setData sorts the given list in place and
 * redraws; each bind parses the row's card JSON with Gson into components, builds the card view
 * through CardsFactory, and shows the unread marker for new transactions. Tapping a row opens the
 * transaction's detail unless edit mode is on, in which case taps do nothing and the card is built
 * with its third argument false.
 */
package com.belrazo.mepsdk.transaction;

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

public class TransactionsPendingAdapter extends RecyclerView.Adapter<TransactionsPendingAdapter.PendingViewHolder> {

    private List<UserBinderTransaction> transactions;
    private Context context;
    /**
     * setEditMode only stores this; rows change once rebound, while the click handler reads it at
     * tap time.
     */
    private boolean editMode = false;

    public TransactionsPendingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return transactions != null ? transactions.size() : 0;
    }

    /**
     * The list must be non-null because it is sorted in place, which also reorders the caller's
     * list.
     */
    public void setData(List<UserBinderTransaction> transactions) {
        this.transactions = transactions;
        sortData();
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    private void sortData() {
        Collections.sort(transactions, updatedTimeComparator);
    }

    /**
     * Latest update first: times 300 and 100 compare to -1, so the 300 row leads; equal times
     * return 0.
     */
    private final Comparator<UserBinderTransaction> updatedTimeComparator =
            new Comparator<UserBinderTransaction>() {
                @Override
                public int compare(UserBinderTransaction lt, UserBinderTransaction rt) {
                    final long lv = lt.getUpdatedTime();
                    final long rv = rt.getUpdatedTime();
                    if (lv > rv) {
                        return -1;
                    } else if (lv == rv) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            };

    @Override
    public void onBindViewHolder(PendingViewHolder holder, int position) {
        UserBinderTransaction transaction = transactions.get(position);
        String jsonStr = transaction.getCardListView();
        // Missing or empty card JSON is treated as an empty array, giving no components.
        if (TextUtils.isEmpty(jsonStr)) jsonStr = "[]";
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(jsonStr).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<ComponentEntity> elements = new ArrayList<>();
        for (JsonElement jsonElem : jsonArray) {
            elements.add(gson.fromJson(jsonElem, ComponentEntity.class));
        }
        if (!elements.isEmpty()) {
            ComponentEntity basicElement = elements.get(0);
            // When the first component has this id, its label becomes the unread count as text,
            // e.g. 7 becomes "7".
            if (basicElement.getId().equals("BE4")) {
                basicElement.setLabel(String.valueOf(transaction.getUnreadCount()));
            }
        }
        // The third argument is the negation of editMode, so it is false while editing and true
        // otherwise.
        View v = CardsFactory.createItemView(context, elements, !editMode, null);
        // Recycled holders still carry the previous row's card, so it is removed before adding the
        // new one.
        holder.cardRoot.removeAllViews();
        holder.cardRoot.addView(v);

        if (holder.unreadView != null) {
            holder.unreadView.setVisibility(transaction.isNew() ? View.VISIBLE : View.GONE);
        }

        // The tag holds the bound position so the listener looks up the current item from
        // transactions at tap time.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) return;
                int pos = (Integer) v.getTag();
                UserBinderTransaction item = transactions.get(pos);
                MepTransactionUtil.navigateToTransactionV3Detail(context, item);
            }
        });
    }

    @Override
    public PendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_transaction_pending_item, parent, false);
        return new PendingViewHolder(itemView);
    }

    /**
     * Keeps the card container and the unread marker, which onBindViewHolder null-checks.
     */
    class PendingViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardRoot;
        private View unreadView;

        public PendingViewHolder(View itemView) {
            super(itemView);
            cardRoot = itemView.findViewById(R.id.layout_card_root);
            unreadView = itemView.findViewById(R.id.view_unread);
        }
    }
}
