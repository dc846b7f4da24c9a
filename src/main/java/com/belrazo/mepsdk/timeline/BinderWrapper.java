/*
 * Holds the UserBinder behind a timeline entry and lets callers test whether another binder is the
 * same one by comparing both ids.
 */
package com.belrazo.mepsdk.timeline;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderUtil;

/**
 * One timeline entry, a chat or a meet, around its UserBinder. The title is read from the binder
 * each time.
 */
public abstract class BinderWrapper {

    public final UserBinder binder;

    protected BinderWrapper(UserBinder binder) {
        this.binder = binder;
    }

    public UserBinder userBinder() {
        return binder;
    }

    /**
     * True when other is the same user binder (same item and object id).
     */
    public boolean matches(UserBinder other) {
        // TextUtils.equals treats two nulls as equal, so binders that both lack an object id match
        // on id alone.
        return other != null && TextUtils.equals(binder.getId(), other.getId())
                && TextUtils.equals(binder.getObjectId(), other.getObjectId());
    }

    public String getTitle() {
        return BinderUtil.getDisplayTitle(binder);
    }

    public boolean isMeet() {
        return false;
    }
}
