/*
 * Declares how the member picker's presenter, initialized with a BinderObject, hands the view its
 * rows through setListItems and asks it to redraw them through notifyListItemsUpdate. Two setters
 * let the caller shape which members the list includes.
 */
package com.belrazo.mepsdk.chooser.selectmembers;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

/**
 * Contract between the SelectMembers view and its presenter.
 */
public interface SelectMembersContract {

    interface View extends MvpView {
        void notifyListItemsUpdate();

        /**
         * The fragment may remove entries from this list before showing it.
         */
        void setListItems(List<BinderMember> members);
    }

    /**
     * Presenter for the member picker. It is initialized with the BinderObject whose members are
     * listed.
     */
    interface Presenter extends MvpPresenter<View, BinderObject> {
        /**
         * The fragment passes only the rows currently on screen.
         */
        void queryPresenceStatus(List<BinderMember> members);

        /**
         * Decides whether bots are left out of the list.
         */
        void setExcludeBots(boolean excludeBots);

        void setRetrieveGroupMember(boolean retrieve);
    }

}
