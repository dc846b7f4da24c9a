package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UserMeetsInteractor {
    /**
     * Listener for meet changes, registered through setOnUserMeetCallback. Each call carries a
     * list of the affected binders.
     */
    interface OnUserMeetCallback {
        void onMeetsCreated(List<UserBinder> binders);
        void onMeetsUpdated(List<UserBinder> binders);
        void onMeetsDeleted(List<UserBinder> binders);
    }

    void subscribeMeets(Interactor.Callback<Collection<UserBinder>> callback);

    void subscribeMeets(long startTime, long endTime, final Interactor.Callback<Collection<UserBinder>> callback);

    void fetchAllMeetsHasSameMeetTag(String meetId, final Interactor.Callback<Collection<UserBinder>> callback);

    /**
     * Deprecated. The other scheduleMeet overloads also take a timezone and repeat settings.
     */
    @Deprecated
    void scheduleMeet(String title, long startTime, long endTime, String location, final Interactor.Callback<UserBinder> callback);

    /**
     * The fullest scheduling overload: it adds rrule, agenda, meetingWindowTime and a participants
     * map to the basic arguments.
     */
    void scheduleMeet(String title, long startTime, long endTime, String location, String timezone, String rrule, boolean repeatWeekly, String agenda, long meetingWindowTime, Map<String, String> participants, final Interactor.Callback<UserBinder> callback);

    void scheduleMeet(final String title, long startTime, final long endTime, String location, String timezone, boolean repeatWeekly, Interactor.Callback<UserBinder> callback);

    void updateMeet(final UserBinder entity, String title, long startTime, long endTime, String location, String timezone, boolean repeatWeekly, String rrule, String agenda, Long meetingWindowTime, Interactor.Callback<UserBinder> callback);

    /**
     * Widest update overload. allMeetsInSeries and notifyParticipants are passed separately from
     * the repeat settings.
     */
    void updateMeet(final UserBinder binder, String title, String agenda, long startTime, long endTime, String location, String encoder, boolean repeatWeekly, String rrule, String timezone, boolean notifyParticipants, boolean allowJoinBeforeStartTime, boolean autoRecord, boolean disableAudio, Long meetingWindowTime, boolean allMeetsInSeries, Interactor.Callback<UserBinder> callback);

    void inviteToMeet(UserBinder entity, String msg, InviteesVO invitees, Interactor.Callback<Void> callback);

    /**
     * Invite people to the meet with message
     *
     * @param entity meet instance
     * @param msg message
     * @param invitees people to be invite
     * @param notifyViaEmail deliver email
     * @param notifyViaSms deliver sms
     * @param message customized notification content
     * @param callback callback with result
     */
    void inviteToMeet(UserBinder entity, String msg, InviteesVO invitees, boolean notifyViaEmail, boolean notifyViaSms, String message, Interactor.Callback<Void> callback);

    void deleteMeet(UserBinder binder, Interactor.Callback<UserBinder> callback);

    void acceptMeet(UserBinder entity, Interactor.Callback<Void> callback);

    void acceptMeets(UserBinder entity, Interactor.Callback<Void> callback);

    void declineMeet(UserBinder entity, Interactor.Callback<Void> callback);

    void declineMeets(UserBinder entity, Interactor.Callback<Void> callback);

    void dismissMeet(UserBinder entity, Interactor.Callback<Void> callback);

    /**
     * Deprecated. dismissMeet remains for single meets.
     */
    @Deprecated
    void dismissMeets(UserBinder entity, Interactor.Callback<Void> callback);

    void updateRSVPStatus(String meetId, int status, long recurTime, long startTime, String startDate, Interactor.Callback<Void> callback);

    void updateAOSMStatus(String meetId, int status, Interactor.Callback<Void> callback);

    void unsubscribe();

    void cleanup();

    void setOnUserMeetCallback(OnUserMeetCallback callback);

    void createMeetReminder(final UserBinder binder, final long time, final Interactor.Callback<Void> callback);

    void updateMeetReminder(UserBinder binder, final long time, final Interactor.Callback<Void> callback);

    void deleteMeetReminder(final UserBinder binder, final Interactor.Callback<Void> callback);

    void updateDismissedTime(UserBinder binder, Interactor.Callback<Void> callback);

    /**
     * Retrieve a list of meet binders
     */
    void retrieveMeetList(long startTime, long endTime, Interactor.Callback<Collection<UserBinder>> callback);
}
