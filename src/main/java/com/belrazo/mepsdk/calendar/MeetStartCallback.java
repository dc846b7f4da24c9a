/*
 * Handles the outcome of starting a live meeting from the call-now presenter. On success it sorts
 * the contacts into invitee lists and sends one invite whose result goes to InviteCallback,
 * queries the meet binder through QueryMeetCallback when topic is non-empty, then navigates the
 * view to the meeting and closes it without waiting for either request. On failure it dismisses
 * the HUD and hides progress, adding a generic error for code 413. Progress is hidden by
 * InviteCallback when invites are sent and directly here when there are no contacts.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

class MeetStartCallback implements LiveMeetManager.OnMeetStartCallback {
    final CallNowPresenterImpl presenter;
    /**
     * Raw list holding ContactInfo entries, cast back when iterating.
     */
    final List contacts;
    final String topic;
    final boolean recordOn;

    MeetStartCallback(CallNowPresenterImpl presenter, List contacts, String topic, boolean recordOn) {
        this.presenter = presenter;
        this.contacts = contacts;
        this.topic = topic;
        this.recordOn = recordOn;
    }

    @Override
    public void onMeetStartFailed(int errorCode, String message) {
        if (errorCode == 413 && presenter.view != null) {
            presenter.view.showSomethingWentWrong();
        }
        MXProgressHUD.dismiss();
        if (presenter.view != null)
            presenter.view.hideProgress();
    }

    @Override
    public void onMeetStarted(String meetId) {
        if (contacts != null && contacts.size() > 0) {
            List<String> userEmails = new ArrayList<String>();
            List<String> userPhoneNos = new ArrayList<String>();
            List<String> existUserIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            List<String> uniqueIds = new ArrayList<>();
            for (ContactInfo ci : (List<ContactInfo>) contacts) {
                if (ci == null) {
                    continue;
                }

                Object userObject = ci.getUserObject();
                // Teams are invited by team id; a team member whose team is null is dropped rather
                // than invited as a user.
                if (userObject instanceof UserTeam) {
                    teamIds.add(((UserTeam) userObject).getTeamId());
                    continue;
                } else if (userObject instanceof BinderMember) {
                    if(((BinderMember) userObject).isTeam()) {
                        UserTeam team = ((BinderMember) userObject).getTeam();
                        if(team != null) {
                            teamIds.add(team.getTeamId());
                        }
                        continue;
                    }
                }

                String email = ci.getEmail();
                String phoneNumber = ci.getPhoneNum();
                String userId = ci.getUserId();
                String uniqueId = ci.getUniqueId();
                // Each remaining contact lands in at most one list, by the first non-empty of user
                // id, unique id, email and phone: a contact with no user id but a unique id and an
                // email goes only to uniqueIds, and one with none of the four is skipped.
                if (!TextUtils.isEmpty(userId)) {
                    existUserIds.add(userId);
                } else if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueIds.add(uniqueId);
                } else if (!TextUtils.isEmpty(email)) {
                    userEmails.add(email);
                } else if (!TextUtils.isEmpty(phoneNumber)) {
                    userPhoneNos.add(phoneNumber);
                }
            }

            InviteesVO inviteesVO = new InviteesVO();
            inviteesVO.setEmails(userEmails);
            inviteesVO.setPhoneNumbers(userPhoneNos);
            inviteesVO.setUserIds(existUserIds);
            inviteesVO.setTeamIds(teamIds);
            inviteesVO.setUniqueIds(uniqueIds);

            LiveMeetManager.getInst().invite(inviteesVO, null, new InviteCallback(this));

        } else {
            if (presenter.view != null)
                presenter.view.hideProgress();
        }

        if (!TextUtils.isEmpty(topic)) {
            UserBindersInteractorImpl binderInteractor = new UserBindersInteractorImpl();
            binderInteractor.queryMeet(meetId, new QueryMeetCallback(this));
        }

        // Navigation and closing happen right away, so the invite and meet query finish after the
        // view may be gone, which is why their callbacks null-check it.
        if (presenter.view != null) {
            presenter.view.navigateToMeet();
            presenter.view.onClose();
        }
    }
}
