/*
 * setReadStatus delivers the whole list of BinderInteractor.ReadStatus entries, while
 * onUserEnterBinder delivers a single entry for one member.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View layer for the read receipts of one feed: who has read it, and members entering the binder.
 */
public interface ReadReceiptsView extends MvpView {

    void setReadStatus(List<BinderInteractor.ReadStatus> list);

    void onUserEnterBinder(BinderInteractor.ReadStatus readStatus);
}
