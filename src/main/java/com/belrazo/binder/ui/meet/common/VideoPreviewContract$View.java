package com.belrazo.binder.ui.meet.common;

import android.os.Bundle;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk.meet.model.Meet;

/**
 * navigateToMeet and openAudioCall both finish the hosting activity after navigating.
 */
public interface VideoPreviewContract$View extends MvpView {

    void navigateToMeet(String meetId);

    void onMeetEnded();

    void showJoinError(int errorCode, String errorMessage);

    void showAlert(String message);

    void openAudioCall(Meet meet, Bundle extras);
}
