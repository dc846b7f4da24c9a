/*
 * Defines the presenter contract behind CallNowFragment: it supplies member lists and the
 * private-meeting flag, queries contact presence, and starts a meet from the topic, binder, call
 * config and invitees.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.List;

public interface CallNowPresenter extends MvpPresenter<CallNowView, List<EntityVO>> {
    boolean isPrivateMeetingEnabled();

    List<UserObject> getAllMemberList();

    List<ContactInfo> getFromTeamMembers();

    void queryPresenceStatus(List<ContactInfo> contacts);

    void startMeet(String name, UserBinder binder, CallModel.CallConfig config, List<ContactInfo> members);
}
