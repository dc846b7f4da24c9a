package com.belrazo.mepsdk.chooser.selectmembers;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Presenter for the member picker. It is initialized with the BinderObject whose members are
 * listed.
 */
public interface SelectMembersContract$Presenter extends MvpPresenter<SelectMembersContract$View, BinderObject> {

    /**
     * The fragment passes only the rows currently on screen.
     */
    void queryPresenceStatus(List<BinderMember> members);

    void setExcludeBots(boolean excludeBots);

    void setRetrieveGroupMember(boolean retrieve);
}
