/*
 * Second step of handleLink: once the group is retrieved, it looks up the group member for the
 * host and token and passes the result, together with the group, to GroupMemberCallback. If the
 * group cannot be retrieved, it hides progress and shows the generic error.
 */
package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

class GroupObjectCallback implements Interactor.Callback<GroupObject> {

    final GroupJoinLinkHandler handler;
    final String host;
    final String token;

    GroupObjectCallback(GroupJoinLinkHandler handler, String host, String token) {
        this.handler = handler;
        this.host = host;
        this.token = token;
    }

    @Override
    public void onCompleted(GroupObject groupObject) {
        final BizGroupInteractorImpl interactor = new BizGroupInteractorImpl();
        interactor.retrieveGroupMember(
                this.host,
                this.token,
                new GroupMemberCallback(this, groupObject));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        handler.callback.hideProgress();
        handler.callback.showGenericError();
    }
}
