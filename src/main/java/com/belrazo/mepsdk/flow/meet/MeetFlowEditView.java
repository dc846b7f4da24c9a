/*
 * Screen contract that the edit presenter drives: closing, success toasts that may refer to a
 * whole recurring series, and refreshing the form from a binder. It also covers attendee list
 * updates with presence, plus alerts for the session user limit and general failures.
 */
package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface MeetFlowEditView extends MvpView {
    void onClose();

    void showSuccessToast(boolean recurringSeries);

    void updateUI(UserBinder binder, boolean isPrivateEnabled);

    void showAttendeeList(List<BinderMember> attendeeList);

    void showSessionUserMaxAlert();

    void notifyAttendeeItemsAdded(List<ContactInfo> contactInfos);

    void updateVideoTag(BinderObject binderObject);

    void updatePresenceStatus(List<ContactInfo> contactInfos);

    void showSomethingWentWrong();

    /**
     * A request of the edit failed.
     */
    void onError(int errorCode, String message);
}
