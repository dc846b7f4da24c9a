/*
 * Callbacks the select-binder presenter uses to show the binder list and report the outcome of
 * creating a binder.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

/**
 * MVP view handler
 */
public interface SelectBinderView extends MvpView {
    void setListItems(Collection<UserBinder> binders);

    void onNewBinderCreateFailed(int errorCode, String err_msg);

    void onNewBinderCreateSuccess(UserBinder binder);
}
