/*
 * Groups the preview screen's view and presenter contracts; the presenter, bound to a UserBinder,
 * joins by video or audio and reports back through the view's navigation, end and error calls.
 */
package com.belrazo.binder.ui.meet.common;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk.meet.model.Meet;

/**
 * The video preview shown before joining a meet.
 */
public interface VideoPreviewContract {

    /**
     * navigateToMeet and openAudioCall both finish the hosting activity after navigating.
     */
    interface View extends MvpView {

        void navigateToMeet(String meetId);

        void onMeetEnded();

        /**
         * Carries the error code and message of a failed join.
         */
        void showJoinError(int errorCode, String errorMessage);

        void showAlert(String message);

        void openAudioCall(Meet meet, Bundle extras);
    }

    /**
     * The five-argument joinMeet serves anonymous joins. joinAudioCall serves UC meets.
     */
    interface Presenter extends MvpPresenter<View, UserBinder> {
        /**
         * The flag is the preview's video on or off choice at join time.
         */
        void joinMeet(boolean videoOn);
        void setMeetId(String meetId);
        void joinMeet(String emailId,String userName,String password,String meetId,boolean videoOn);
        void joinAudioCall(boolean withVideo);
    }
}
