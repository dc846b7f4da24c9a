/*
 * Groups the MVP contract of the global-search filter: the presenter fills the view's "shared by"
 * choices through updateSharedBy.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface GlobalSearchFilterContract {

    /**
     * Nested as View, this type hides android.view.View in any code that uses the contract's short
     * names.
     */
    interface View extends MvpView {
        /**
         * Hands the view the contacts to offer as "shared by" choices.
         */
        void updateSharedBy(List<ContactInfo> user);
    }

    /**
     * Presenter for the filter view. It adds no methods to MvpPresenter.
     */
    interface Presenter extends MvpPresenter<View, Void> {
    }
}
