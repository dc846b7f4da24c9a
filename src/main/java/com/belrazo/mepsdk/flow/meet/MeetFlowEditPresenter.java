/*
 * Presenter contract for editing a meet: it is initialized with a UserBinder and bound to a
 * MeetFlowEditView. It updates or deletes either a single meet or a recurring one, and the
 * recurring variants take an operationType. It also answers the view's questions about members,
 * permissions, recording options and whether an edited MeetInfo differs.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetFlowEditPresenter extends MvpPresenter<MeetFlowEditView, UserBinder> {

    /**
     * The three lists carry attendee additions and removals alongside the edited MeetInfo.
     */
    void updateNormalMeetInfo(MeetInfo meetInfo, List<ContactInfo> attendeeList, List<ContactInfo> removeAttendeeList, List<BinderMember> removedFromTeamMembers);

    void updateRecurringMeetInfo(MeetInfo meetInfo, List<ContactInfo> attendeeList, List<ContactInfo> removeAttendeeList, List<BinderMember> removedFromTeamMembers, int operationType);

    void deleteNormalMeet();

    void deleteRecurringMeet(int operationType);

    List<ContactInfo> getFromTeamMembers(List<BinderMember> members);

    List<BinderMember> getAllMemberList();

    String getOriginalBinderName();

    boolean isPrivateMeetingEnabled();

    boolean canWrite();

    boolean isMeetInfoChanged(MeetInfo meetInfo);

    int findPositionInRecurringMeet();

    void queryPresenceStatus(List<ContactInfo> contactInfoList);

    boolean isMeetRecordingEnable();

    boolean isAutoRecordMeetEnable();
}
