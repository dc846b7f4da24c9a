/*
 * Reads a checklist template's name, task list and creator from its properties through the
 * EntityBase getters.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.List;

public class ChecklistTemplate extends EntityBase {

    public BinderMember getCreator() {
        // An empty or missing creator id gives null; otherwise the member shares this template's
        // object id.
        String creatorId = super.getProperty("checklist_creator");
        BinderMember creator = null;
        if (!StringUtils.isEmpty(creatorId)) {
            creator = new BinderMember();
            creator.setId(creatorId);
            creator.setObjectId(mObjectId);
        }
        return creator;
    }

    public String getName() {
        return super.getProperty("name");
    }

    public List<String> getTasks() {
        return super.getPropertyStringArrayValue("tasks");
    }

}
