/*
 * Contract initialized with the binder's BinderObject; fetchReadReceipts takes the one feed whose
 * receipts are wanted.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter layer for the read receipts of one feed.
 */
public interface ReadReceiptsPresenter extends MvpPresenter<ReadReceiptsView, BinderObject> {

    void fetchReadReceipts(BinderFeed feed);
}
