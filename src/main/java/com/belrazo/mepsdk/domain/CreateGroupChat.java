/*
 * Creates a named group chat and, if the request carries members, invites them. Creation goes
 * through a user-binders interactor from InteractorFactory. Success and failure both reach the
 * inherited argument callback.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class CreateGroupChat extends UseCase<CreateGroupChatRequest, ApiCallback<UserBinder>> {

    private final static String logTag = "CreateGroupChat";

    public CreateGroupChat(ApiCallback<UserBinder> callback) {
        super(callback);
    }

    @Override
    public void execute(final CreateGroupChatRequest request) {
        InteractorFactory.getInstance().makeUserBindersInteractor().createBinder(request.getName(), new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.i(logTag, "createGroupChat: success");
                InviteesVO members = request.getMembers();
                if (members != null) {
                    // The invite call gets no callback, so its outcome is never awaited. The
                    // caller is told of success as soon as the chat exists, even if inviting later
                    // fails.
                    InteractorFactory.getInstance().makeUserBindersInteractor().inviteMembers(binder,
                            members, 200, null,
                            false,
                            false,
                            null);
                }
                if (argument != null) argument.onCompleted(binder);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "createGroupChat: onError() called with: errorCode = {}, message = {}", errorCode, message);
                // The raw error code is converted to an SDK code, then to a MEP code, before it
                // reaches the caller. The message passes through unchanged.
                if (argument != null) argument.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(errorCode)), message);
            }
        });
    }

    @Override
    public void dispose() {

    }
}
