/*
 * Lists out-of-office messages as a single-choice radio list. It keeps its own copy of the
 * messages and a selected position. setMessages replaces the data and tries to keep the previous
 * choice by matching title and content; a tap on a row moves the choice. Both paths report the old
 * and new positions to the listener. The listener also gets edit and delete requests from each
 * row's popup menu. getSelectedMessage reads the stored position, so it is only usable after
 * setMessages has given a non-empty list.
 */
package com.belrazo.mepsdk.profile.presence;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

class OOOMessageAdapter extends RecyclerView.Adapter<OOOMessageAdapter.OOOMessageViewHolder> {
    private final OOOMessageActionListener listener;
    private final List<PresenceMessage> messages = new ArrayList<>();
    /**
     * -1 means nothing chosen; setMessages clamps it into 0..size-1, which is still -1 when the
     * list is empty.
     */
    private int selectedPosition = -1;

    OOOMessageAdapter(OOOMessageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public OOOMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.mep_presence_edit_ooo_message_item, parent, false);
        OOOMessageViewHolder holder = new OOOMessageViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final OOOMessageViewHolder holder, final int position) {
        final PresenceMessage message = messages.get(position);
        // Hides the divider above the first row only.
        holder.topBorder.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.radioButton.setChecked(position == selectedPosition);
        holder.titleView.setText(message.title);
        holder.contentView.setText(message.content);
        // The action icon is hidden only for the entry whose index is 0.
        holder.actionView.setVisibility(message.index != 0 ? View.VISIBLE : View.GONE);
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_presence_customized_message_actions, popupMenu.getMenu());
                // Indexed entries can be edited from the menu but their delete item is hidden.
                if (message.isIndexed()) {
                    popupMenu.getMenu().findItem(R.id.ooo_msg_delete).setVisible(false);
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.ooo_msg_edit) {
                            listener.onEdit(message);
                        } else if (itemId == R.id.ooo_msg_delete) {
                            listener.onDelete(message);
                        }
                        return true;
                    }
                });
            }
        });
        holder.leftGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, not the one captured at bind, because rows can
                // shift after binding.
                int position = holder.getAdapterPosition();
                if (selectedPosition == position) {
                    return;
                }
                int oldSelectedPosition = selectedPosition;
                selectedPosition = position;
                // Rebinds both rows so the old radio button unchecks and the new one checks.
                notifyItemChanged(oldSelectedPosition);
                notifyItemChanged(selectedPosition);
                if (listener != null) {
                    listener.onSelectionChanged(oldSelectedPosition, selectedPosition);
                }
            }
        });
    }

    void setMessages(List<PresenceMessage> messages, int selectPosition) {
        PresenceMessage selectedMessage = null;
        // Keeps the previously chosen message before the list is replaced, so it can be found
        // again by title and content.
        if (this.selectedPosition >= 0) {
            selectedMessage = this.messages.get(this.selectedPosition);
        }
        int oldSelectedPosition = this.selectedPosition;
        this.messages.clear();
        this.messages.addAll(messages);
        // Order of choice: an explicit selectPosition, then a row with equal title and content,
        // then 0 when nothing was chosen before. Example: the old choice sits at 3 and is gone
        // from a new two-entry list, so the position stays 3 and is clamped to 1.
        if (selectPosition >= 0) {
            this.selectedPosition = selectPosition;
        } else if (selectedMessage != null) {
            int index = 0;
            for (PresenceMessage message : messages) {
                // Compares with equals on the new entry's title and content, so those must be
                // non-null.
                if (message.title.equals(selectedMessage.title) && message.content.equals(selectedMessage.content)) {
                    this.selectedPosition = index;
                    break;
                }
                index++;
            }
        } else {
            this.selectedPosition = 0;
        }
        // Keeps the position inside the new list; an empty list ends at -1.
        if (this.selectedPosition < 0) {
            this.selectedPosition = 0;
        } else if (this.selectedPosition >= messages.size()) {
            this.selectedPosition = messages.size() - 1;
        }
        notifyDataSetChanged();
        // Reported even when the position did not change, so the listener always learns the result
        // of a refresh.
        if (listener != null) {
            listener.onSelectionChanged(oldSelectedPosition, selectedPosition);
        }
    }

    PresenceMessage getSelectedMessage() {
        // Only valid while the position is within the list; at -1, ArrayList.get throws.
        return messages.get(selectedPosition);
    }

    class OOOMessageViewHolder extends RecyclerView.ViewHolder {
        private View topBorder;
        private View leftGroup;
        private RadioButton radioButton;
        private TextView titleView;
        private TextView contentView;
        private ImageView actionView;

        public OOOMessageViewHolder(View v) {
            super(v);
            topBorder = v.findViewById(R.id.ooo_msg_top_border);
            leftGroup = v.findViewById(R.id.ooo_msg_left_group);
            radioButton = (RadioButton) v.findViewById(R.id.ooo_msg_radio_button);
            titleView = (TextView) v.findViewById(R.id.ooo_msg_title);
            contentView = (TextView) v.findViewById(R.id.ooo_msg_content);
            actionView = (ImageView) v.findViewById(R.id.ooo_msg_action);
        }
    }

    interface OOOMessageActionListener {
        void onSelectionChanged(int oldPosition, int newPosition);

        void onDelete(PresenceMessage message);

        void onEdit(PresenceMessage message);
    }
}
