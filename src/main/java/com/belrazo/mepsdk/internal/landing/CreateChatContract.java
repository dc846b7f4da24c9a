/*
 * Contract between the create-chat screen and its presenter. The presenter builds a group chat
 * from a topic and invitees, and reports back through the view either the chat to open or a
 * failure code.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface CreateChatContract {
    interface Presenter extends MvpPresenter<View, Void> {
        void createGroupChat(String topic, List<ContactInfo> subItemList);
    }

    interface View extends MvpView {
        void onCreateConversationFailed(int errorCode, String errorMsg);

        void openChat(UserBinder userBinder);
    }

}
