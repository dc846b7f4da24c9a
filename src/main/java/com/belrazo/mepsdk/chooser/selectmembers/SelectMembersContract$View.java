package com.belrazo.mepsdk.chooser.selectmembers;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface SelectMembersContract$View extends MvpView {

    void notifyListItemsUpdate();

    /**
     * The fragment may remove entries from this list before showing it.
     */
    void setListItems(List<BinderMember> members);
}
