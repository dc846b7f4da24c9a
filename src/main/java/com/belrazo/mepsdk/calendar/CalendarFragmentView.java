/*
 * MVP view contract for a calendar screen. The presenter uses it to push meet and calendar list
 * items, with separate set and insert calls for each list. It also passes binder add, delete and
 * update batches, progress and failure prompts, and requests to navigate to calls, meets or flows.
 * The view reports back the date it shows through getCurrentDate.
 */
package com.belrazo.mepsdk.calendar;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.CalendarListItem;
import com.belrazo.binder.ui.vo.MeetListChildItem;

import java.util.Date;
import java.util.List;

public interface CalendarFragmentView extends MvpView {
    void stopRefresh();
    void setTitle(String title);
    void setMeetListItems(List<MeetListChildItem> items, int type);
    void insertMeetListItems(List<MeetListChildItem> items, int type);
    void setCalendarListItems(List<CalendarListItem> items, int insertPosition);
    void insertCalendarListItems(List<CalendarListItem> items, int insertPosition);
    void navigateToAudioCall(UserBinder binder);
    void navigateToCall(BinderMember member);
    void navigateToMeet(String binderId);

    void scrollToDate(Date date);

    void refreshMeetList();
    Date getCurrentDate();

    void showStartMeetProgress();
    void showAudioCallProgress();
    void showCallFailedAlert();

    void notifyItemsAdded(List<UserBinder> updatedBinders);
    void notifyItemsDeleted(List<UserBinder> updatedBinders);
    void notifyItemsUpdated(List<UserBinder> updatedBinders);
    void onDeclineMeetSuccess(InviteesVO vo);

    void navigateToFlow(BinderFlow binderFlow, Bundle args);

    void openNewMeetDetail(UserBinder binder);

    void showScheduleError(int errorCode);
}
