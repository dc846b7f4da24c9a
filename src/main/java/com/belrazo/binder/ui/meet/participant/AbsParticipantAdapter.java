/*
 * ArrayAdapter base with no layout resource of its own; it stores a lock flag for the meet and
 * sorts with ParticipantListAdapter's comparator. The lock flag is only stored here, for
 * subclasses to read.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belrazo.binder.model.entity.SessionRoster;

/**
 * Array adapter of the meet's rosters, kept in the participant order (myself, hosts, presenters,
 * unmuted, then by name). Subclasses draw the rows.
 */
public abstract class AbsParticipantAdapter extends ArrayAdapter<SessionRoster> {

    private boolean meetIsLocked;

    public AbsParticipantAdapter(Context context) {
        // With resource 0 the base ArrayAdapter has no row layout to inflate, so subclasses supply
        // the row views.
        super(context, 0);
    }

    public boolean isMeetLocked() {
        return meetIsLocked;
    }

    public void setMeetIsLocked(boolean meetIsLocked) {
        this.meetIsLocked = meetIsLocked;
    }

    /**
     * Sorts the rosters into the participant order.
     */
    public void sort() {
        // ArrayAdapter.sort reorders in place and by default notifies observers afterwards.
        sort(ParticipantListAdapter::compareRosters);
    }

    /**
     * The first roster with this SSRC, or null.
     */
    public SessionRoster getRosterBySSRC(long ssrc) {
        int count = super.getCount();
        // Linear scan in the current order, so with duplicate SSRCs the roster that sorts first
        // wins.
        for (int i = 0; i < count; i++) {
            SessionRoster roster = super.getItem(i);
            if (roster != null && roster.getSsrc() == ssrc) {
                return roster;
            }
        }
        return null;
    }
}
