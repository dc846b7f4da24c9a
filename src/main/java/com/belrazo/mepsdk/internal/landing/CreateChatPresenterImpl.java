/*
 * Creates a group chat for CreateChatActivity in two steps. It creates a binder with the topic,
 * then invites members if the converted invitee list is non-empty. initialize must run before
 * createGroupChat, because it builds the interactor. onViewDestroy sets the view to null, so
 * callbacks that arrive after that are dropped. Success reports openChat. A failure in either step
 * reports onCreateConversationFailed, and a failed invite also deletes the binder it just created.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.util.ConverterUtil;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.List;

public class CreateChatPresenterImpl implements CreateChatContract.Presenter {
    private CreateChatContract.View view;

    private UserBindersInteractor binderInteractor;

    @Override
    public void createGroupChat(final String topic, final List<ContactInfo> subItemList) {
        binderInteractor.createBinder(topic, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder userBinder) {
                Log.d("CreateChatPresenterImpl", "createGroupChat: success");
                InviteesVO inviteesVO = ConverterUtil.toInviteesVO(subItemList);
                // A null or empty invitee list skips the invite step. The bare binder is opened
                // after the progress indicator is hidden.
                if (inviteesVO != null && !inviteesVO.isEmpty()) {
                    binderInteractor.inviteMembers(userBinder, inviteesVO, 200, null, false, false, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.v("CreateChatPresenterImpl", "inviteMembers() onCompleted");
                            if (view != null) {
                                view.openChat(userBinder);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e("CreateChatPresenterImpl", "inviteMembers() onError, errorCode={}, message={}", errorCode, errorMsg);
                            // Deletes the new binder so that a failed invite does not leave a chat
                            // behind. The null callback means the result of the delete is ignored.
                            binderInteractor.deleteBinder(userBinder, null);
                            if (view != null) {
                                view.onCreateConversationFailed(errorCode, errorMsg);
                            }
                        }
                    });
                } else {
                    if (view != null) {
                        view.hideProgress();
                        view.openChat(userBinder);
                    }

                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("CreateChatPresenterImpl", "createGroupChat: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                if (view != null) {
                    view.onCreateConversationFailed(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void initialize(Void param) {
        // Creates the interactor that createGroupChat uses. Calling createGroupChat before this
        // would find the field still null.
        binderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
    }

    @Override
    public void onViewCreate(CreateChatContract.View view) {
        this.view = view;
    }
}
