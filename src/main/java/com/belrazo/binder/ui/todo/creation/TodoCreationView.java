/*
 * Callbacks for refreshing the creation bar's controls.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.ui.base.MvpView;

public interface TodoCreationView extends MvpView {
    void updateViews();
    void updateViewsAfterRoleChange();
}
