/*
 * Presenter retries and refreshes processing state; view shows total, current and failed counts.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface TransactionListActivityContract {
    interface Presenter extends MvpPresenter<View, Void> {
        void retry();

        void checkProcessInfo();
    }

    interface View extends MvpView {
        void updateProcessView(int total, int current, int failed);
    }
}
