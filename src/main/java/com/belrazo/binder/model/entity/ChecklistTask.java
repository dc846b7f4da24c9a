/*
 * Exposes two stored properties as typed getters: the task name and its completed flag.
 */
package com.belrazo.binder.model.entity;

/**
 * One task of a BinderChecklist.
 */
public class ChecklistTask extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }

    public boolean isCompleted() {
        return super.getPropertyBoolValue("is_completed");
    }
}
