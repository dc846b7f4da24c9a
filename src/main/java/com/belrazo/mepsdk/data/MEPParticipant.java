/*
 * Presents a session roster entry as a user and keeps the roster, so that it can supply the
 * participant id and, for entries without a user id, the roster name as the first name.
 */
package com.belrazo.mepsdk.data;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.common.impl.UserImpl;

public class MEPParticipant extends UserImpl {

    private final SessionRoster roster;

    public MEPParticipant(SessionRoster roster) {
        super(roster);
        this.roster = roster;
    }

    @Override
    public String getFirstName() {
        if (TextUtils.isEmpty(roster.getUserId())) {
            return roster.getName();
        }
        return super.getFirstName();
    }

    public String getParticipantId() {
        return roster.getParticipantId();
    }

}
