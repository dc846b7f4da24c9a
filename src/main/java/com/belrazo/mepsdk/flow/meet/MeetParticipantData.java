/*
 * Wraps a user for the participant list, caching its display name and carrying a three-state
 * joined flag.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UserNameUtil;

public class MeetParticipantData<T extends UserObject> {

    private T userObject;
    private String displayName;
    /**
     * Null means the join state is unknown, and the adapter then shows the RSVP status instead of
     * Joined or Did not join.
     */
    private Boolean joined = null;

    public MeetParticipantData(T userObject) {
        this.userObject = userObject;
    }

    /**
     * Computes the name once and caches it, and a null user caches the empty string.
     */
    public String getDisplayName() {
        if (displayName != null) {
            return displayName;
        }
        if (null == userObject) {
            displayName = "";
            return displayName;
        }
        if (userObject instanceof UserObject) {
            UserObject userObject = (UserObject) this.userObject;
            displayName = UserNameUtil.getDisplayName(userObject);
        }

        return displayName;
    }

    /**
     * Returns null for null input or for anything that isn't a UserObject.
     */
    public static MeetParticipantData wrap(EntityBase base) {
        if (base == null) {
            return null;
        }

        if (base instanceof UserObject) {
            return wrap((UserObject) base);
        }

        return null;
    }

    public static MeetParticipantData<UserObject> wrap(UserObject user) {
        return new MeetParticipantData<>(user);
    }

    public T getUserObject() {
        return userObject;
    }

    public Boolean isJoined() {
        return joined;
    }

    public void setJoined(Boolean joined) {
        this.joined = joined;
    }

}
