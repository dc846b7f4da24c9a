package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;

public interface BinderView extends MvpView {

    void onBinderLoaded();

    void onBinderFileCreatedSuccess(BinderFile f);

    /**
     * Failure counterpart of onBinderFileCreatedSuccess, carrying a numeric code and a text
     * message instead of the created file.
     */
    void onBinderFileCreatedFailed(int errCode, String errMsg);

    void onBinderUpToDate();

    void onBinderDeleted();

    void onBinderClosed();

    void initView();

    void setTitle(String title);

    void setBinderCover(String path);

    void updateMembersCount(int count);

    void updateViews();

    void scrollToFeed(BinderFeed feed);

    void navigateToMeet(String topic);

    void navigateToMeet(ArrayList<EntityVO> members);

    void showBinderPage(BinderPage page);

    void showSignature(SignatureFile signature);

    void showBidnerFile(BinderFile file);

    void showDetailFlow(BinderFlow flow);

    void switchToTodo(BinderTodo todo);

    void showStartMeetProgress();

    void showAudioCallProgress();

    void switchToChatTab();

    void showBinderSetting(boolean leaveOnly);

    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    void showUploadFileErrorDialog(int errCode, String errMessage);

    void showTodoDetail(AbsTodo todo);

    void openFlowDetail(BinderFlow flow);

    void showCallFailedAlert();

    void updateCallButton(boolean isCallSupported);

    void navigateToAudioCall(BinderMember member);

    void onInviteSentSuccess();

    void onInviteSentFailed(int errCode, String errMessage);

    void showPendingInviteTip();

    void setViewPagerScrollEnable(boolean enable);

    void onSwitchToTabAction();

    /**
     * Addresses a feed by object id and a long sequence value, the same sequence type that
     * notifyFeedNotFound carries.
     */
    void fetchFeedBySequece(String objectId, long sequence);

    void notifyFeedNotFound(long sequence);

    void notifyOwnerCapUpdated(boolean isOwnerBinder);
}
