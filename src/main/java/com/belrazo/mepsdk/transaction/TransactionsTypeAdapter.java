/*
 * Shows string options as selectable rows in single or multiple choice mode. Each tap updates
 * selectData, replacing it with the tapped item in single mode or toggling that item otherwise,
 * then passes the whole list to the SelectDataListener and rebinds every row. Selected rows show a
 * check icon over the branding color at 0.1 alpha; others are white and fully opaque.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionsTypeAdapter extends RecyclerView.Adapter<TransactionsTypeAdapter.TypeViewHolder> {
    interface SelectDataListener {
        void onSelectDataChange(List<String> data);
    }

    /**
     * Any mode string other than ARG_SINGLE_CHOICE_MODE acts as multiple choice, since the click
     * handler only tests for single.
     */
    public final static String ARG_SINGLE_CHOICE_MODE = "single_choiceMode";
    public final static String ARG_MULTIPLE_CHOICE_MODE = "multiple_choiceMode";

    private List<String> items;
    private Context context;
    private SelectDataListener listener;
    private String choiceMode = ARG_SINGLE_CHOICE_MODE;
    /**
     * Matched with contains and remove, so equal strings in items show as selected together.
     */
    private List<String> selectData = new ArrayList<>();

    public TransactionsTypeAdapter(Context context, SelectDataListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears and reports the now empty list but does not redraw rows.
     */
    public void clearSelectData() {
        if (selectData != null) selectData.clear();
        if (listener != null) {
            listener.onSelectDataChange(selectData);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns the live list, so the caller sees later taps and any change it makes affects the
     * adapter.
     */
    public List<String> getSelectData() {
        return selectData;
    }

    public void setChooseMode(String mode) {
        this.choiceMode = mode;
    }

    public void setData(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A null argument clears the current selection; otherwise the given list itself becomes
     * selectData, so later taps modify the caller's list. Rows are not redrawn here.
     */
    public void setSelectData(List<String> data) {
        if (data == null) {
            if (selectData != null) selectData.clear();
        } else {
            if (selectData != null) {
                selectData = data;
            }
        }
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        String item = items.get(position);
        holder.label.setText(item);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Single mode: tapping "B" with ["A"] selected leaves ["B"]. Multiple mode:
                // tapping "B" with ["A"] gives ["A", "B"], and tapping it again gives ["A"].
                if (TextUtils.equals(choiceMode, ARG_SINGLE_CHOICE_MODE)) {
                    selectData.clear();
                    selectData.add(items.get(pos));
                } else {
                    if (selectData.contains(items.get(pos))) {
                        selectData.remove(items.get(pos));
                    } else {
                        selectData.add(items.get(pos));
                    }
                }

                if (listener != null) {
                    listener.onSelectDataChange(selectData);
                }

                // Every row is rebound because in single mode the previously selected row
                // elsewhere must lose its highlight.
                notifyDataSetChanged();
            }
        });
        boolean isItemSelected = selectData.contains(items.get(position));
        holder.checkIcon.setVisibility(isItemSelected ? View.VISIBLE : View.GONE);
        // Alpha applies to the whole background view, so the branding color shows faintly behind
        // the row.
        if (isItemSelected) {
            holder.background.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            holder.background.setAlpha(0.1f);
        } else {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.background.setAlpha(1.0f);
        }
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_transaction_type_item, parent, false);
        return new TypeViewHolder(itemView);
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private ImageView checkIcon;
        private View background;

        public TypeViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_type);
            checkIcon = itemView.findViewById(R.id.iv_check);
            background = itemView.findViewById(R.id.layout_bg);
        }
    }
}
