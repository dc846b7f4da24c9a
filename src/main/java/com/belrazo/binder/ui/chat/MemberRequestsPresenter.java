/*
 * Contract the member requests screen calls into, initialized with a UserBinderVO. Each request is
 * a BinderFeed, and the bulk methods take the list of feeds to act on.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

/**
 * Presenter layer for the pending member requests of a binder: approve or deny one request or all.
 */
public interface MemberRequestsPresenter extends MvpPresenter<MemberRequestsView, UserBinderVO> {

    void approveAllRequests(List<BinderFeed> feeds);

    void approveInviteRequest(BinderFeed feed);

    void denyAllRequests(List<BinderFeed> feeds);

    void denyInviteRequest(BinderFeed feed);

    BinderObject getBinder();
}
