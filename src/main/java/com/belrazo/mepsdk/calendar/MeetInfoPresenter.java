/*
 * Presenter contract for a meeting details screen bound to a UserBinder: it checks for edits and
 * write permission, saves details and attendee changes, and deletes, starts, joins, accepts or
 * declines the meeting.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetInfoPresenter extends MvpPresenter<MeetInfoView, UserBinder> {
    boolean isMeetInfoChanged(MeetInfo meetInfo);
    boolean canWrite();
    /**
     * Saves the edited details together with the contacts to invite and the contacts and binder
     * members to remove.
     */
    void updateMeetInfo(MeetInfo meetInfo, List<ContactInfo> addedContacts, List<ContactInfo> removedContacts, List<BinderMember> removedBinderMembers);
    void deleteMeet();
    void startMeet();
    String getOriginalBinderName();
    void joinMeet();
    void acceptMeet();
    void declineMeet();
}
