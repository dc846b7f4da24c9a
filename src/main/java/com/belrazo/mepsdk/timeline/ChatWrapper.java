/*
 * Builds a chat row around a UserBinder, carrying the sort time, the inserted flag and the member
 * lists a search fills in, which the timeline and search adapters read to order, label and
 * subtitle the row.
 */
package com.belrazo.mepsdk.timeline;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat row of the timeline. The sort time is taken once, at creation, so an entry keeps its
 * place in a sorted set until it is removed and created again.
 */
public class ChatWrapper extends BinderWrapper {

    private final long sortTimestamp;
    private final boolean inserted;
    private List<BinderMember> members = new ArrayList<>();
    private List<BinderMember> filteredMembers = new ArrayList<>();

    private ChatWrapper(UserBinder binder, boolean inserted) {
        super(binder);
        this.inserted = inserted;
        // The sort time falls back from the last feed time to the updated time to the created
        // time, taking the first that is positive; with 0, 0 and 500 it is 500, and if all three
        // are zero or less the created time is kept anyway and the timeline row shows no date.
        long time = binder.getLastFeedTimestamp();
        if (time <= 0) {
            time = binder.getUpdatedTime();
        }
        if (time <= 0) {
            time = binder.getCreatedTime();
        }
        this.sortTimestamp = time;
    }

    /**
     * inserted marks a chat created or updated after the first load, so the list can scroll to
     * show it.
     */
    public static ChatWrapper create(UserBinder binder, boolean inserted) {
        return new ChatWrapper(binder, inserted);
    }

    public long getSortTimestamp() {
        return sortTimestamp;
    }

    public boolean isInserted() {
        return inserted;
    }

    public int getUnreadCount() {
        return binder.getUnreadFeedCount();
    }

    /**
     * The members a member search found in this chat.
     */
    public List<BinderMember> getMembers() {
        return members;
    }

    public void setMembers(List<BinderMember> members) {
        // A null list becomes an empty one, so getMembers never returns null and callers can
        // iterate it directly; a given list is kept as is, not copied.
        this.members = members != null ? members : new ArrayList<>();
    }

    /**
     * The teams a member search found in this chat.
     */
    public List<BinderMember> getFilteredMembers() {
        return filteredMembers;
    }

    public void setFilteredMembers(List<BinderMember> filteredMembers) {
        this.filteredMembers = filteredMembers != null ? filteredMembers : new ArrayList<>();
    }

    @Override
    public String toString() {
        return "ChatWrapper[id=" + binder.getBinderId() + ", name=" + getTitle() + "]";
    }
}
