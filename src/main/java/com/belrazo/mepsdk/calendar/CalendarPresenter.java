/*
 * Presenter contract paired with CalendarFragmentView, taking no init argument (Void). It handles
 * meet actions, such as accept, decline and join, date navigation, and a timer that is controlled
 * through startTimer and stopTimer.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.Date;

public interface CalendarPresenter extends MvpPresenter<CalendarFragmentView,Void> {
    void getTitle();
    long getShowEndTime();
    void loadPreviousMeets(boolean userload);

    void acceptMeet(UserBinder binder);
    void declineMeet(UserBinder binder, InviteesVO inviteesVO);
    void joinMeet(UserBinder binder);
    void joinAudioCall(UserBinder binder);
    void setCurrentDate(Date date);
    void switchToToday();

    Date getCurrentDate();

    void startScheduledMeet(UserBinder binder, boolean notify);

    void startTimer();

    void stopTimer();

    void startAdhocMeet();
}
