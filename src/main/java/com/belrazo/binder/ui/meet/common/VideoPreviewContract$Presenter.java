package com.belrazo.binder.ui.meet.common;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The five-argument joinMeet serves anonymous joins. joinAudioCall serves UC meets.
 */
public interface VideoPreviewContract$Presenter extends MvpPresenter<VideoPreviewContract$View, UserBinder> {
    void joinMeet(boolean videoOn);
    void setMeetId(String meetId);
    void joinMeet(String emailId,String userName,String password,String meetId,boolean videoOn);
    void joinAudioCall(boolean withVideo);
}
