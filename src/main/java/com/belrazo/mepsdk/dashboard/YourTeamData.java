/*
 * Mutable holder pairing an optional 1:1 chat with an optional relation for one team row; nothing
 * stops both from being null.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;

/**
 * One row of "your team": a relation with its 1:1 chat, or a chat alone. Either part may be null.
 */
public class YourTeamData {

    private UserBinder userBinder;
    private UserRelation relation;

    public UserBinder getUserBinder() {
        return userBinder;
    }

    public void setUserBinder(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserRelation getRelation() {
        return relation;
    }

    public void setRelation(UserRelation relation) {
        this.relation = relation;
    }
}
