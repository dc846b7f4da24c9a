/*
 * Single-choice list adapter in which each row shows a string and a radio button that is checked
 * only for the row at selectedPos. A click reads the position stored in the row's tag, moves the
 * selection there, rebinds every row so the old check clears, and then notifies the optional
 * listener. getSelectData reads the chosen string back.
 */
package com.belrazo.mepsdk.flow.meet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.branding.widget.BrandingMaterialRadioButton;
import com.belrazo.mepsdk.R;

import java.util.List;

public class DialogMenuAdapter extends RecyclerView.Adapter<DialogMenuAdapter.ItemViewHolder> {
    private List<String> items;
    /**
     * NO_POSITION is -1, the value getSelectData tests to detect that nothing is selected.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    private OnItemClickListener listener;

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns an empty string when there is no list or no selection. Otherwise it returns the item
     * at selectedPos, which must still lie inside the list.
     */
    public String getSelectData() {
        if (items == null || selectedPos == -1) {
            return "";
        }
        return items.get(selectedPos);
    }

    /**
     * Stores the list without notifying, so the caller must refresh the adapter.
     */
    public void setDataList(List<String> list) {
        this.items = list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Also sets the selection without rebinding the rows.
     */
    public void setSelectPos(int pos) {
        selectedPos = pos;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        String data = items.get(position);
        holder.checkBox.setChecked(position == selectedPos);
        holder.contentText.setText(data);
        // The tag carries the bound position to the click handler in ItemViewHolder.
        holder.itemView.setTag(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_meet_dialog_with_recycler_view, null);
        return new ItemViewHolder(v);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        BrandingMaterialRadioButton checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPos = (Integer) view.getTag();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemClick();
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
