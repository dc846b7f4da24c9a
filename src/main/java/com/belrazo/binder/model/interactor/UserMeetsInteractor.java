package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UserMeetsInteractor extends Interactor {
    /**
     * Listener for meet changes, registered through setOnUserMeetCallback. Each call carries a
     * list of the affected binders.
     */
    interface OnUserMeetCallback {
        void onMeetsCreated(List<UserBinder> binders);
        void onMeetsUpdated(List<UserBinder> binders);
        void onMeetsDeleted(List<UserBinder> binders);
    }

    void subscribeMeets(Callback<Collection<UserBinder>> callback);

    void subscribeMeets(long from, long to, Callback<Collection<UserBinder>> callback);

    void fetchAllMeetsHasSameMeetTag(String sessionKey, Callback<Collection<UserBinder>> callback);

    /**
     * Deprecated. The other scheduleMeet overloads also take an agenda and repeat settings.
     */
    @Deprecated
    void scheduleMeet(String topic, long startTime, long endTime, String timeZone, Callback<UserBinder> callback);

    @Deprecated
    void scheduleMeet(String topic, long startTime, long endTime, String timeZone, String agenda, boolean autoRecord, Callback<UserBinder> callback);

    /**
     * The fullest scheduling overload: it adds the original board, rrule, reminder and a tags map
     * to the basic arguments.
     */
    void scheduleMeet(String topic, long startTime, long endTime, String timeZone, String originalBoardId, String agenda, boolean autoRecord, String rrule, long reminderInterval, Map<String, String> tags, Callback<UserBinder> callback);

    void updateMeet(UserBinder binder, String topic, long startTime, long endTime, String timeZone, String agenda, boolean autoRecord, String rrule, String exdate, Long reminderInterval, Callback<UserBinder> callback);

    /**
     * Widest update overload. resetMemberStatus and reschedule are passed separately from the
     * repeat settings.
     */
    void updateMeet(UserBinder binder, String originalBoardId, String topic, long startTime, long endTime, String timeZone, String agenda, boolean autoRecord, String rrule, String exdate, boolean resetMemberStatus, boolean reschedule, boolean hostVideoOn, boolean participantVideoOn, Long reminderInterval, boolean muteParticipants, Callback<UserBinder> callback);

    void inviteToMeet(UserBinder binder, String chatterId, InviteesVO invitees, Callback<Void> callback);

    /**
     * Invite people to the meet
     *
     * @param binder meet instance
     * @param chatterId chatter id
     * @param invitees people to be invite
     * @param inviteDirectly invite without notification
     * @param isSingleRecurrence only this occurrence of a recurring meet
     * @param originalBoardId the original recurring meet
     * @param callback callback with result
     */
    void inviteToMeet(UserBinder binder, String chatterId, InviteesVO invitees, boolean inviteDirectly, boolean isSingleRecurrence, String originalBoardId, Callback<Void> callback);

    void deleteMeet(UserBinder binder, Callback<UserBinder> callback);

    void acceptMeet(UserBinder binder, Callback<Void> callback);

    void acceptMeets(UserBinder binder, Callback<Void> callback);

    void declineMeet(UserBinder binder, Callback<Void> callback);

    void declineMeets(UserBinder binder, Callback<Void> callback);

    void dismissMeet(UserBinder binder, Callback<Void> callback);

    /**
     * Deprecated. dismissMeet remains for single meets.
     */
    @Deprecated
    void dismissMeets(UserBinder binder, Callback<Void> callback);

    void updateRSVPStatus(String binderId, int status, long dtstart, long dtend, String rrule, Callback<Void> callback);

    void updateAOSMStatus(String binderId, int status, Callback<Void> callback);

    void unsubscribe();

    void cleanup();

    void setOnUserMeetCallback(OnUserMeetCallback callback);

    void createMeetReminder(UserBinder binder, long interval, Callback<Void> callback);

    void updateMeetReminder(UserBinder binder, long interval, Callback<Void> callback);

    void deleteMeetReminder(UserBinder binder, Callback<Void> callback);

    void updateDismissedTime(UserBinder binder, Callback<Void> callback);

    /**
     * Retrieve a list of meet binders
     */
    void retrieveMeetList(long from, long to, Callback<Collection<UserBinder>> callback);
}
