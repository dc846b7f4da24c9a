/*
 * Shows presence statuses with a radio button. The checked row comes from the current presence
 * data, not from taps. A tap only reports the message to the listener; the check moves once the
 * caller passes new data to setPresenceData. setMessages and setPresenceData both call
 * updateSelection. It keeps the current position if that row still matches, otherwise it takes the
 * first matching row. Rows are dimmed and cannot be picked when there is no data, when the user is
 * out of office, or when the status is 200 without a customized message. Customized rows offer
 * edit and delete in a popup menu, and built-in rows hide that action.
 */
package com.belrazo.mepsdk.profile.presence;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPresenceImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

class PresenceStatusAdapter extends RecyclerView.Adapter<PresenceStatusAdapter.PresenceStatusViewHolder> {
    private final List<PresenceMessage> messages = new ArrayList<>();
    private final PresenceStatusActionListener listener;
    /**
     * -1 means no row is checked: no data yet, out of office, or no row matches.
     */
    private int selectedPosition = -1;
    private PresenceInteractor.PresenceData presenceData;

    PresenceStatusAdapter(PresenceStatusActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public PresenceStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.mep_presence_edit_status_item, parent, false);
        PresenceStatusViewHolder holder = new PresenceStatusViewHolder(v);
        // Holders are not reused, so each bound row starts from a freshly inflated view.
        holder.setIsRecyclable(false);
        return holder;
    }

    void setPresenceData(PresenceInteractor.PresenceData data) {
        this.presenceData = data;
        updateSelection();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final PresenceStatusViewHolder holder, int position) {
        final PresenceMessage message = messages.get(position);
        // Depends only on presenceData, so it is the same for every row in one pass.
        final boolean canSelect = canSelect(presenceData);
        holder.radioButton.setChecked(selectedPosition == position);
        holder.radioButton.setEnabled(canSelect(presenceData));
        holder.iconView.setStatus(message.status);
        // 0xff is fully opaque; 0x33 (51 of 255) dims the icon when rows cannot be picked.
        holder.iconView.setAlpha(canSelect ? 0xff : 0x33);
        // Uses the single title view when there is no content or the type is "away"; otherwise the
        // content is shown quoted under the title.
        if (TextUtils.isEmpty(message.content) || "away".equals(message.type)) {
            holder.titleOnlyView.setVisibility(View.VISIBLE);
            holder.titleOnlyView.setText(message.title);
            holder.titleOnlyView.setTextColor(ApplicationDelegate.getColor(canSelect ? R.color.mxGrey90 : R.color.mxGrey20));
            holder.titleView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(message.title);
            holder.titleView.setTextColor(ApplicationDelegate.getColor(canSelect ? R.color.mxGrey90 : R.color.mxGrey20));
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(ApplicationDelegate.getString(R.string.double_quotation, message.content));
            holder.messageView.setTextColor(ApplicationDelegate.getColor(canSelect ? R.color.mxGrey60 : R.color.mxGrey20));
            holder.titleOnlyView.setVisibility(View.GONE);
        }
        // With no click listener a disabled row ignores taps.
        holder.leftGroup.setOnClickListener(canSelect ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (selectedPosition == position) {
                    return;
                }
                // Does not move selectedPosition; the check follows once new presence data arrives
                // through setPresenceData.
                listener.onSelect(message);
            }
        } : null);
        // The action is shown only for customized rows, so the menu needs no delete filter.
        holder.actionView.setVisibility(message.isIndexed() ? View.GONE : View.VISIBLE);
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_presence_customized_message_actions, popupMenu.getMenu());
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
    }

    void setMessages(List<PresenceMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        updateSelection();
        notifyDataSetChanged();
    }


    private void updateSelection() {
        // Nothing is checked while the presence is unknown or out of office.
        if (presenceData == null) {
            selectedPosition = -1;
            return;
        }
        if (presenceData.isOOO()) {
            selectedPosition = -1;
            return;
        }
        // Keeps the current row if it still matches, so among several matching rows the one
        // already checked wins.
        if (selectedPosition >= 0 && selectedPosition < messages.size() && isMatch(messages.get(selectedPosition))) {
            return;
        }
        selectedPosition = -1;
        int position = 0;
        // Otherwise the first matching row in list order is checked, or none.
        for (PresenceMessage message : messages) {
            if (isMatch(message)) {
                selectedPosition = position;
                return;
            }
            position++;
        }
    }

    private boolean isMatch(PresenceMessage message) {
        Log.v("PresenceStatusAdapter", "isMatch() Current presence ={}, status={}", presenceData, message);
        // The status values must be equal before anything else is compared.
        if (message.status != presenceData.status) {
            return false;
        }
        // When neither side has a type, a presence that is not customized, or customized with
        // empty title and message, matches only built-in rows. Otherwise only a customized row
        // with equal title and content matches. Example: customized title "Lunch" with message ""
        // matches a customized row "Lunch" with content "", not a built-in row of the same status.
        if (TextUtils.isEmpty(presenceData.type) && TextUtils.isEmpty(message.type)) {
            if (!presenceData.isCustomized || (TextUtils.isEmpty(presenceData.title) && TextUtils.isEmpty(presenceData.message))) {
                return message.isIndexed();
            } else {
                if (message.isIndexed()) {
                    return false;
                } else if (!message.title.equals(presenceData.title)) {
                    return false;
                } else if (!message.content.equals(presenceData.message)) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            // If either side has a type, only the types are compared, so a presence of type "away"
            // matches the "away" row whatever its title.
            return TextUtils.equals(message.type, presenceData.type);
        }
    }

    private static boolean canSelect(PresenceInteractor.PresenceData presenceData) {
        if (presenceData == null) {
            return false;
        }
        if (presenceData.isOOO()) {
            return false;
        }
        // Status 200 can be picked only when the presence is customized; any other status can
        // always be picked outside OOO.
        return presenceData.status != 200 || presenceData.isCustomized;
    }

    static class PresenceStatusViewHolder extends RecyclerView.ViewHolder {
        private View leftGroup;
        private RadioButton radioButton;
        private MXPresenceImageView iconView;
        private TextView titleOnlyView;
        private TextView titleView;
        private TextView messageView;
        private ImageView actionView;

        public PresenceStatusViewHolder(View v) {
            super(v);
            leftGroup = v.findViewById(R.id.presence_status_item_left_group);
            radioButton = (RadioButton) v.findViewById(R.id.presence_status_item_radio_button);
            iconView = (MXPresenceImageView) v.findViewById(R.id.presence_status_item_icon);
            titleOnlyView = (TextView) v.findViewById(R.id.presence_status_item_title_only);
            titleView = (TextView) v.findViewById(R.id.presence_status_item_title);
            messageView = (TextView) v.findViewById(R.id.presence_status_item_msg);
            actionView = (ImageView) v.findViewById(R.id.presence_status_item_action);
        }
    }

    interface PresenceStatusActionListener {
        void onDelete(PresenceMessage message);

        void onEdit(PresenceMessage message);

        void onSelect(PresenceMessage message);
    }
}
