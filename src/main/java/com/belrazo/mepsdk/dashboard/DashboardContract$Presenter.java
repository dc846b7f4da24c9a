package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for the dashboard screen. It drives a DashboardContract$View and takes no initial
 * argument (Void).
 */
public interface DashboardContract$Presenter extends MvpPresenter<DashboardContract$View, Void> {
    void startTimer();

    void stopTimer();

    void retry();

    void registerConnectionStatus();

    void unregisterConnectionStatus();

    void joinMeet(UserBinder meet);

    void startScheduledMeet(UserBinder meet);

    void startAudioCall(UserBinder relation, UserRelation userRelation);

    void joinAudioCall(UserBinder audioCallBinder);

    void createACD();

    void dismissAllOngoingMeet();
}
