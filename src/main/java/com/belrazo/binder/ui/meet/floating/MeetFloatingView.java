/*
 * Callbacks the floating indicator presenter uses to draw meeting state: one main message among
 * meet id, peer avatar, sharing message and sharing page, plus side details.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

public interface MeetFloatingView extends MvpView {

    void showMeetId(String meetId);

    void showPeerAvatar(SessionRoster participant);

    void showSharingPage(BinderPage page);

    void showFrameBorder(boolean borderEnable);

    void showSharingMessage(int resId);

    void showAudioStatus(SessionRoster myRoster);

    void setOrgId(String orgId);

    void setChatBadge(int unreadMessageCount);

    void setRecordingState(MxSession.RecordingStatus status);

    void onMeetEnd();
}
