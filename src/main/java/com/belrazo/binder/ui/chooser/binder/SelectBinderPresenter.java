/*
 * Operations the binder chooser screen calls: load binders for an action id, create a binder by
 * name, hand off a selected binder with the screen's arguments, and fetch binders through a
 * callback.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {

    void loadBinders(int actionId);

    void onBoardSelected(UserBinder selectedBinder, Bundle args);

    void createBinder(String binderName);

    void retrieveBinders(Interactor.Callback<List<UserBinder>> callback);
}
