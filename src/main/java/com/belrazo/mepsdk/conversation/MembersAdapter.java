/*
 * Holds the picked ContactInfo entries in the order they were added and shows each one as an
 * avatar and a name. add and remove find entries by object identity or by a non-empty unique id,
 * so one contact is never listed twice, and every change redraws the whole list. Tapping an entry
 * unchecks it, removes it and then tells the optional controller so the contact list can follow.
 */
package com.belrazo.mepsdk.conversation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chooser.ISelectContactsController;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of contacts picked so far. Tapping one takes it out again and unchecks it in the
 * contact list.
 */
public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter and filled only through add and remove, in the order of the add calls.
     */
    private final List<ContactInfo> contacts = new ArrayList<>();
    private ISelectContactsController contactListController;

    public MembersAdapter(Context context) {
        this.context = context;
    }

    public void setContactListController(ISelectContactsController controller) {
        this.contactListController = controller;
    }

    /**
     * The number of people picked: a team counts with all its members.
     */
    public int getMembersCount() {
        // For example, entries whose getMemberCount returns 1 and 4 give 5.
        int count = 0;
        for (ContactInfo contact : contacts) {
            count += contact.getMemberCount();
        }
        return count;
    }

    /**
     * A contact already in the strip is not added twice.
     */
    public void add(ContactInfo contact) {
        if (indexOf(contact) >= 0) {
            return;
        }
        contacts.add(contact);
        notifyDataSetChanged();
    }

    public void remove(ContactInfo contact) {
        int index = indexOf(contact);
        if (index >= 0) {
            contacts.remove(index);
            notifyDataSetChanged();
        }
    }

    private int indexOf(ContactInfo contact) {
        for (int i = 0; i < contacts.size(); i++) {
            ContactInfo c = contacts.get(i);
            // Two entries match when they are the same object or share a non-empty unique id;
            // entries without an id match only themselves.
            if (c == contact || (!TextUtils.isEmpty(c.getUniqueId()) && TextUtils.equals(c.getUniqueId(), contact.getUniqueId()))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.mep_item_added_member, parent, false);
        return new MemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        final ContactInfo contact = contacts.get(position);
        holder.nameView.setText(contact.getDisplayName());
        Object user = contact.getUserObject();
        // Only a UserObject gets an avatar loaded; no avatar is loaded for other entries.
        if (user instanceof UserObject) {
            MXCoverViewHelper.loadAvatar(holder.avatarView, (UserObject) user, false);
        }
        holder.itemView.setOnClickListener(v -> {
            // The contact is unchecked and removed before the controller hears of it, so the
            // controller sees it already unchecked.
            contact.setChecked(false);
            remove(contact);
            // The controller is optional; without one, only this strip changes.
            if (contactListController != null) {
                contactListController.notifyItemRemoved(contact);
            }
        });
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        final MXCoverView avatarView;
        final TextView nameView;

        MemberViewHolder(View v) {
            super(v);
            avatarView = (MXCoverView) v.findViewById(R.id.iv_avatar);
            nameView = (TextView) v.findViewById(R.id.tv_name);
        }
    }
}
