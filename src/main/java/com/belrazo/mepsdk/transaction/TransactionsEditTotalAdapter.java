/*
 * Shows one total row per key of an ordered map. setData copies the map's keys and values into two
 * parallel lists and redraws; each bind builds the label from the Total_Amount string and the key,
 * and formats the amount with two decimals.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionsEditTotalAdapter extends RecyclerView.Adapter<TransactionsEditTotalAdapter.TotalViewHolder> {
    /**
     * totals and amounts are parallel: index i of each comes from the same map entry, in the map's
     * iteration order.
     */
    private List<String> totals = new ArrayList<>();
    private List<Double> amounts = new ArrayList<>();

    public TransactionsEditTotalAdapter(Context context) {
    }

    @Override
    public int getItemCount() {
        return totals != null ? totals.size() : 0;
    }

    public void setData(LinkedHashMap<String, Double> map) {
        totals.clear();
        amounts.clear();
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            totals.add(entry.getKey());
            amounts.add(entry.getValue());
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TotalViewHolder holder, int position) {
        String total = totals.get(position);
        Double amount = amounts.get(position);
        // An empty key shows the plain label and hides usdLabel; otherwise the key is appended in
        // parentheses, e.g. key "X" gives the label followed by " (X)", and also shown in
        // usdLabel.
        if (TextUtils.isEmpty(total)) {
            holder.totalLabel.setText(R.string.Total_Amount);
            holder.usdLabel.setVisibility(View.GONE);
        } else {
            String label = ApplicationDelegate.getString(R.string.Total_Amount) + " (" + total + ")";
            holder.totalLabel.setText(label);
            holder.usdLabel.setVisibility(View.VISIBLE);
            holder.usdLabel.setText(total);
        }

        // "#0.00" keeps at least one integer digit and exactly two decimals without grouping, e.g.
        // 1234.5 becomes "1234.50" and 0.456 becomes "0.46".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        decimalFormat.setGroupingUsed(false);
        holder.totalAmount.setText(decimalFormat.format(amount));
    }

    @Override
    public TotalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transaction_edit_total, parent, false);
        return new TotalViewHolder(itemView);
    }

    class TotalViewHolder extends RecyclerView.ViewHolder {
        private TextView totalLabel;
        private TextView totalAmount;
        private TextView usdLabel;

        public TotalViewHolder(View itemView) {
            super(itemView);
            totalLabel = itemView.findViewById(R.id.tv_total);
            totalAmount = itemView.findViewById(R.id.tv_total_amount);
            usdLabel = itemView.findViewById(R.id.tv_usd);
        }
    }
}
