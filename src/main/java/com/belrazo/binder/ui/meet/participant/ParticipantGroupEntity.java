/*
 * Pairs a group title with its rosters for the grouped participant list. Both are held as given,
 * so the list returned by getChildren is the very list passed in, and changes made to it show
 * through.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;

import java.util.List;

/**
 * One titled group of the participant list (waiting, joined or invited) and its rosters.
 */
public class ParticipantGroupEntity {
    private final String title;
    private final List<SessionRoster> children;

    public ParticipantGroupEntity(String title, List<SessionRoster> children) {
        this.title = title;
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public List<SessionRoster> getChildren() {
        return children;
    }
}
