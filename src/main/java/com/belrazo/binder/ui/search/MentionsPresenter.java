package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Lists the feeds that mention the user: those of one binder when initialized with a
 * BinderObject, all of the user's otherwise.
 */
public interface MentionsPresenter extends MvpPresenter<MentionsView, EntityBase> {
}
