/*
 * Contract for the meeting-scheduling presenter tied to a ScheduleMeetView: it queries attendee
 * presence, schedules a meeting for contacts in a binder with added members, and reports the
 * recording and private-meeting switches.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface ScheduleMeetPresenter extends MvpPresenter<ScheduleMeetView, Long> {

    void queryPresenceStatus(List<ContactInfo> memberList);

    void schedule(MeetInfo meetInfo, List<ContactInfo> list, UserBinder userBinder, List<BinderMember> addedBinderMembers);

    boolean isAutoRecordMeetEnable();

    boolean isMeetRecordingEnable();
    boolean isPrivateMeetingEnabled();
}
