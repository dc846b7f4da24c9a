/*
 * Shows transactions as card rows, newest update first, and in edit mode lets the user tick rows
 * into a shared selection. setData sorts the given list in place and redraws. Each bind parses the
 * row's card JSON with Gson, builds the card view, and wires the checkbox and row taps that toggle
 * entries in selectList and call the SelectChangeListener. While editing, rows whose current
 * action step TransactionProcessor reports as processing are disabled, and getSelectList and
 * getSelectAllCount leave such transactions out. Outside edit mode a row tap opens the transaction
 * detail.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionProcessor;
import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MepTransactionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransactionsActionAdapter extends RecyclerView.Adapter<TransactionsActionAdapter.ActionViewHolder> {

    /**
     * Called after every checkbox or row toggle so the host can refresh counts or buttons.
     */
    interface SelectChangeListener {
        void onItemSelectChange();
    }

    private List<UserBinderTransaction> transactions;
    private Context context;
    private SelectChangeListener selectChangeListener;
    /**
     * Transactions the user has ticked; they stay across rebinds and are found with contains and
     * remove, so matching uses the entity's equals.
     */
    private List<UserBinderTransaction> selectList = new ArrayList<>();
    /**
     * Read on each bind and at tap time; setEditMode only changes this flag, so rows show the new
     * mode once they are next bound.
     */
    private boolean editMode = false;

    public TransactionsActionAdapter(Context context, SelectChangeListener listener) {
        this.context = context;
        this.selectChangeListener = listener;
    }

    public void clearSelectList() {
        if (selectList == null) selectList = new ArrayList<>();
        selectList.clear();
    }

    @Override
    public int getItemCount() {
        return transactions != null ? transactions.size() : 0;
    }

    /**
     * Counts transactions that could be selected, skipping those whose current action step is
     * processing; e.g. 5 transactions with 2 processing gives 3. Returns 0 when no data has been
     * set.
     */
    public int getSelectAllCount() {
        if (transactions == null) return 0;
        List<UserBinderTransaction> selectAllList = new ArrayList<>();
        for (UserBinderTransaction t : transactions) {
            BinderTransaction.Step stepUUID = MepTransactionUtil.getMyCurrentActionStep(t);
            if (!TransactionProcessor.getInstance().isProcessing(t, stepUUID)) {
                selectAllList.add(t);
            }
        }
        return selectAllList.size();
    }

    /**
     * Builds a new list filtered the same way as getSelectAllCount, so a transaction ticked before
     * its step started processing is left out of the result but still kept in selectList.
     */
    public List<UserBinderTransaction> getSelectList() {
        if (selectList == null) selectList = new ArrayList<>();
        List<UserBinderTransaction> list = new ArrayList<>();
        for (UserBinderTransaction t : selectList) {
            BinderTransaction.Step stepUUID = MepTransactionUtil.getMyCurrentActionStep(t);
            if (!TransactionProcessor.getInstance().isProcessing(t, stepUUID)) {
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Adds every transaction, including ones being processed; getSelectList drops those later and
     * bind shows them unchecked while editing. No rows are redrawn here.
     */
    public void selectAll() {
        if (selectList == null) selectList = new ArrayList<>();
        selectList.clear();
        if (transactions != null) {
            selectList.addAll(transactions);
        }
    }

    /**
     * The list must be non-null because it is sorted in place, which also reorders the caller's
     * list; positions stored in row tags refer to this sorted order.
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
     * Orders by updated time, latest first: 200 against 100 returns -1, so the 200 row comes
     * first; equal times return 0 and keep their relative order because Collections.sort is
     * stable.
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
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        final UserBinderTransaction transaction = transactions.get(position);
        String jsonStr = transaction.getCardListView();
        // Missing or empty card JSON becomes an empty array, so no components are parsed and an
        // empty card is built.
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
            // When the first component has this id, its label is replaced by the transaction's
            // unread count as text, e.g. 3 becomes "3".
            if (basicElement.getId().equals("BE4")) {
                basicElement.setLabel(String.valueOf(transaction.getUnreadCount()));
            }
        }

        View v = CardsFactory.createItemView(context, elements, true, null);
        // Recycled holders still carry the previous row's card, so it is removed before the new
        // one is added.
        holder.layoutCardRoot.removeAllViews();
        holder.layoutCardRoot.addView(v);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The position tag lets the click handler look up the current item in transactions at tap
        // time.
        holder.checkBox.setTag(position);
        if (editMode) {
            BinderTransaction.Step stepUUID = MepTransactionUtil.getMyCurrentActionStep(transaction);
            // A transaction being processed cannot be ticked: the row and checkbox are disabled
            // and the box is forced unchecked even if it sits in selectList.
            if (TransactionProcessor.getInstance().isProcessing(transaction, stepUUID)) {
                holder.itemView.setEnabled(false);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setChecked(false);
            } else {
                holder.itemView.setEnabled(true);
                holder.checkBox.setEnabled(true);
                if (selectList.contains(transaction)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        } else {
            // Recycled holders may have been disabled by an earlier edit-mode bind, so the row is
            // re-enabled here.
            holder.itemView.setEnabled(true);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the item in selectList; the CheckBox has already flipped its own checked
                // state, so no rebind is requested.
                int pos = (Integer) v.getTag();
                UserBinderTransaction item = transactions.get(pos);
                if (selectList.contains(item)) {
                    selectList.remove(item);
                } else {
                    selectList.add(item);
                }

                if(selectChangeListener != null){
                    selectChangeListener.onItemSelectChange();
                }
            }
        });
        if (holder.unreadView != null) {
            holder.unreadView.setVisibility(transaction.isNew() ? View.VISIBLE : View.GONE);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                UserBinderTransaction item = transactions.get(pos);
                // In edit mode a row tap toggles selection like the checkbox and rebinds the row
                // so the box matches; otherwise it opens the detail screen.
                if (editMode) {
                    if (selectList.contains(item)) {
                        selectList.remove(item);
                    } else {
                        selectList.add(item);
                    }

                    if(selectChangeListener != null){
                        selectChangeListener.onItemSelectChange();
                    }

                    notifyItemChanged(pos);
                } else {
                    MepTransactionUtil.navigateToTransactionV3Detail(context, item);
                }
            }
        });
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_transaction_actions_item, parent, false);
        return new ActionViewHolder(itemView);
    }

    /**
     * Holds the card container, the edit-mode checkbox and the unread marker, which
     * onBindViewHolder null-checks before use.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutCardRoot;
        private CheckBox checkBox;
        private View unreadView;

        public ActionViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            layoutCardRoot = itemView.findViewById(R.id.layout_card_root);
            unreadView = itemView.findViewById(R.id.view_unread);
        }
    }
}
