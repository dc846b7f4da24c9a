/*
 * Backs a RecyclerView list of UserBinder rows, each showing a display title and a remove button.
 * The adapter owns a mutable list; add, addAll and remove change it and then refresh every row.
 * Tapping a row's remove button reads the binder stored in that button's tag during bind, tells
 * the registered listener if there is one, and then removes that binder from the list.
 */
package com.belrazo.mepsdk.chooser.selectmembers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class SelectMembersAdapter extends RecyclerView.Adapter<SelectMembersAdapter.ViewHolder> {

    private List<UserBinder> binders = new ArrayList<>();
    private OnBinderItemListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.select_channel_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(binders.get(position));
    }

    @Override
    public int getItemCount() {
        return binders.size();
    }

    public void add(UserBinder binder) {
        binders.add(binder);
        notifyDataSetChanged();
    }

    public void addAll(List<UserBinder> binders) {
        this.binders.addAll(binders);
        notifyDataSetChanged();
    }

    public void remove(UserBinder userBinder) {
        // List.remove matches by UserBinder equality and drops only the first match; if nothing
        // matches, the list is unchanged but every row is still refreshed.
        binders.remove(userBinder);
        notifyDataSetChanged();
    }

    public void setOnBinderItemListener(OnBinderItemListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private ImageView removeButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            removeButton = itemView.findViewById(R.id.btn_remove);
            removeButton.setOnClickListener(this);
        }

        public void bind(UserBinder binder) {
            titleView.setText(BinderUtil.getDisplayTitle(binder));
            // The tag carries the bound binder so the one click handler knows which item to drop.
            // Recycled holders get a fresh tag on each bind, so a reused row never reports its
            // previous binder.
            removeButton.setTag(binder);
        }

        @Override
        public void onClick(View v) {
            UserBinder binder = (UserBinder) v.getTag();
            if (listener != null) {
                listener.onBinderItemClick(binder);
            }
            // The listener runs first, so it sees the binder while it is still in this adapter's
            // list.
            remove(binder);
        }
    }

    interface OnBinderItemListener {
        void onBinderItemClick(UserBinder binder);
    }
}
