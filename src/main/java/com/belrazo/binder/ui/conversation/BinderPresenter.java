/*
 * Declares what a presenter must provide as an MvpPresenter over BinderView and UserBinder:
 * meetings, invitations, calls, file and whiteboard creation, uploads, and reactions to bus
 * events. BinderEventListener holds the active implementation weakly and calls its ActionEvent
 * methods from its event switch.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {
    void startMeet(UserBinder binder);
    void joinMeet(UserBinder binder);
    boolean hasAddFile();
    boolean isMeetNowEnable();
    boolean isScheduleMeetEnable();
    boolean isPublicConversation();

    void openTodoFlowDetail(BinderTodo todo);

    boolean handleInviteMembers();
    void invite(InviteesVO inviteesVO);
    ArrayList<EntityVO> convertToInviteeList();
    List<BinderMember> preScheduleMeet();

    void startAudioCall();
    BinderMember getPeerMember();

    void uploadFileScanResource(BinderFolder parentFolder, String sourcePath, String fileName);
    void uploadResourceFile(BinderFolder parentFolder, String sourcePath, String fileName);

    /**
     * The final modifiers on these parameters do not bind implementations, which may declare them
     * either way.
     */
    void fetchEntityBySequence(final String id, final long sequence);

    boolean handleMoreBtnClick(Context context, final BinderFolder parentFolder);
    void createWhiteboardFile(BinderFolder folder, int width, int height, String name);
    void createWhiteboardFile(BinderFolder folder, int width, int height, String name, BinderPage cloneFromPage);
    void createLocationFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder folder, String fileNme);
    void createImageFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder folder);
    void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapInfos, BinderFolder folder);
    void createVideoFile(ImageProcessor.VideoInfo videoInfo, BinderFolder folder);
    void uploadFiles(List<Uri> uris, BinderFolder parentFolder);
    /**
     * BinderEventListener calls this for event id 162. It routes 215, 129, 165, 132, 136, 198,
     * 123, 145 and 128 to the methods that follow, in that order. It does so only while this
     * presenter is the active one and the event is not tagged REQUEST_FROM MEET.
     */
    void onChatVoiceButtonHold(ActionEvent event);
    void onSwitchToTabAction(ActionEvent event);
    void onSwitchToTodo(ActionEvent event);
    void onBinderCoverChangeSuccess(ActionEvent event);
    void onDeleteBinderSuccess(ActionEvent event);
    void onRenameBinderSuccess(ActionEvent event);
    void onBinderInitiateAudioCall(ActionEvent event);
    void onUploadResource(ActionEvent event);
    void onImportAgentFile(ActionEvent event);
    void onScrollToFeed(ActionEvent event);
}
