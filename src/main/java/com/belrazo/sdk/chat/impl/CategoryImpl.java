/*
 * A thin wrapper: the name is read from the UserCategory on each call, and the wrapped entity
 * stays reachable for SDK code.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.model.Category;

/**
 * Wraps a UserCategory.
 */
public class CategoryImpl implements Category {
    private final UserCategory userCategory;

    public CategoryImpl(UserCategory userCategory) {
        this.userCategory = userCategory;
    }

    public UserCategory getUserCategory() {
        return userCategory;
    }

    @Override
    public String getName() {
        return userCategory.getName();
    }
}
