/*
 * Callbacks that a meet details screen implements so its presenter can push state into it. They
 * cover the binder and dial-in numbers, the owner and participant lists, progress and error
 * dialogs, navigation into a meeting or a call, and the restart toggle. They also cover results
 * for the public view URL, the auto-recording state and the outcome of copying a board resource.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.flow.FlowDetailsView;

import java.util.List;

public interface MeetFlowDetailsView extends FlowDetailsView {
    void setBaseObject(UserBinder binder);

    void setTelConf(List<PhoneNumberInfo> phoneNumberInfos);

    void updateUI();

    void showErrorDialog();

    void updateMeetOwner(BinderMember owner);

    void showProgressWithMsg();

    void showMeetParticipant(List<UserObject> binderMemberList);

    void navigateToMeet(String msg);

    void navigateToCall(BinderMember originalOwner);

    void showCallFailedAlert();

    void updateRestart(boolean enable);

    void onPublicViewUrlSuccess(String url);

    void onPublicViewUrlFailed();

    void showSuccessToast();

    void showMeetErrorDialog();

    void updateAutoRecordingState(List<BinderResource> binderResources, boolean isPrivateMeeting);

    void onCopyBoardResourceSuccess();

    void onCopyBoardResourceFailed(int code, String msg);
}
