/*
 * MVP contract for the quick link screen. The presenter is initialized with a binder id string,
 * imports an image file into a binder, opens chats and adds or removes pins. The view reports the
 * outcome: size or type rejection, sent success, or pin state.
 */
package com.belrazo.mepsdk.quicklink;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface QuickLinkContract {
    /**
     * Progress display comes from MvpView; the presenter calls showProgress and hideProgress
     * around image creation.
     */
    interface View extends MvpView {
        void showContentSizeNotAllowed();

        void showContentTypeNotAllowed();

        /**
         * May receive null; the presenter passes the binder only when it had to load one.
         */
        void showSentSuccess(BinderObject binderObject);

        void showPinMessage(boolean isPin);
    }

    interface Presenter extends MvpPresenter<View, String> {

        void createImageFile(
                UserBinder binder,
                BinderFolder folder,
                String name,
                String description,
                long nWidth,
                long nHeight,
                String userText,
                String image);

        void openChat(String chatId);

        /**
         * isAdd true creates a pin and false deletes it; pageId is used only when the presenter's
         * pin manager is first created.
         */
        void updatePinStatus(
                String binderId, String folderId, boolean isAdd, String pageId);
    }
}
