/*
 * Contract of the select-conversation screen. The presenter takes no start argument (Void) and
 * hands the view the conversations it can choose from.
 */
package com.belrazo.binder.ui.search.selectchannel;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

public interface SelectChannelContract {

    interface View extends MvpView {
        /**
         * The conversations to choose from.
         */
        void setListItems(Collection<UserBinder> data);
    }

    interface Presenter extends MvpPresenter<View, Void> {
    }
}
