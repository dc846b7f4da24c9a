/*
 * Sends meeting operations for the current user to the binder SDK as JSON requests, each with a
 * fresh random request ID, and turns each response into a Callback result or error. Meets are
 * UserBinder objects, and those learned from list queries or the subscription are kept in the
 * binders map, keyed by binder ID. The subscription sends onExecute results to the caller's
 * callback as the whole cached list, and sends onResponse results as ADD, UPDATE and DELETE
 * changes to the callback set with setOnUserMeetCallback. unsubscribe drops the listeners, and
 * cleanup also empties the map.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state: one instance owns the meet cache and the subscription IDs, so only the instance
 * that subscribed can unregister those listeners through unsubscribe or cleanup.
 */
public class UserMeetsInteractorImpl implements UserMeetsInteractor {

    private static final String TAG = "UserMeetsInteractorImpl";

    /**
     * Fetched once from SdkFactory in the constructor. It carries every request and supplies the
     * current user ID that list, reminder and dismiss requests use as their object ID.
     */
    private MxBinderSdk binderSdk;
    /**
     * Gets per-change notifications from handleMeetsUpdate. While it is null, subscription updates
     * still change the cache, but no one is notified.
     */
    private OnUserMeetCallback onUserMeetCallback;
    /**
     * Meet cache keyed by binder ID. retrieveMeetList, fetchAllMeetsHasSameMeetTag, notifyMeetList
     * and ADD changes fill it, DELETE changes shrink it, and only cleanup empties it. A later put
     * with the same ID replaces the earlier object. scheduleMeet, updateMeet and deleteMeet leave
     * it untouched.
     */
    private Map<String, UserBinder> binders = new HashMap<>();
    /**
     * Holds one ID per subscribeMeets call, used both as the listener key and as the request ID.
     * The IDs accumulate until unsubscribe clears the list.
     */
    private List<String> subscriptionIds = new ArrayList<>();

    /**
     * The SDK is taken from SdkFactory here, so the factory must already be able to supply it when
     * this interactor is built.
     */
    public UserMeetsInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Loads the user's meets, optionally within a time window. Each returned entry becomes a bare
     * UserBinder holding only its "id" and the user ID, and it is added both to the result and to
     * the cache. A success without a "meets" list yields an empty collection. There is no check
     * that from comes before to.
     */
    @Override
    public void retrieveMeetList(long from, long to, Callback<Collection<UserBinder>> callback) {
        JsonRequest request = new JsonRequest("USER_LOAD_DURATION_MEETINGS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // The window is sent only when both bounds are positive. For example, from=1000 and to=0
        // sends neither timestamp.
        if (from > 0 && to > 0) {
            request.addDataItem("from_timestamp", from);
            request.addDataItem("to_timestamp", to);
        }

        Log.d(TAG, "retrieveMeetList(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Only the SUCCESS code type counts. Any other type goes to onError with the
                // response's own error code and description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> result = new ArrayList<>();
                    List<JsonResponseData> meets = response.getDatas().datasWithKey("meets");
                    if (meets != null) {
                        for (JsonResponseData data : meets) {
                            String binderId = data.stringValueWithKey("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(binderId);
                            userBinder.setObjectId(binderSdk.getUserId());
                            result.add(userBinder);
                            // If the same ID appears twice in one response, the result gets two
                            // entries and the cache keeps the later object.
                            binders.put(binderId, userBinder);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Queries meets that share the given original session key. The key is sent as given, whether
     * null or empty. Results are built and cached as in retrieveMeetList.
     */
    @Override
    public void fetchAllMeetsHasSameMeetTag(String sessionKey, Callback<Collection<UserBinder>> callback) {
        JsonRequest request = new JsonRequest("QUERY_MEET_BY_ORIGINAL_SESSION_KEY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("original_session_key", sessionKey);

        Log.d(TAG, "fetchAllMeetsHasSameMeetTag(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "fetchAllMeetsHasSameMeetTag(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> result = new ArrayList<>();
                    List<JsonResponseData> meets = response.getDatas().datasWithKey("meets");
                    if (meets != null) {
                        for (JsonResponseData data : meets) {
                            // Unlike retrieveMeetList, each entry's ID is read from "userboard_id"
                            // rather than "id".
                            String binderId = data.stringValueWithKey("userboard_id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(binderId);
                            userBinder.setObjectId(binderSdk.getUserId());
                            result.add(userBinder);
                            binders.put(binderId, userBinder);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Schedules a meet at the server side
     *
     */
    @Override
    @Deprecated
    public void scheduleMeet(String topic, long startTime, long endTime, String timeZone, Callback<UserBinder> callback) {
        // Passes no agenda and turns auto recording off, then goes through the second deprecated
        // overload.
        scheduleMeet(topic, startTime, endTime, timeZone, null, false, callback);
    }

    /**
     * Schedules a meet at the server side
     *
     */
    @Override
    @Deprecated
    public void scheduleMeet(String topic, long startTime, long endTime, String timeZone, String agenda, boolean autoRecord, Callback<UserBinder> callback) {
        // Passes no original board ID, no recurrence rule, no tags and a reminder interval of 0.
        // The 0 is still sent, because sendScheduleMeetRequest always includes reminder_interval.
        scheduleMeet(topic, startTime, endTime, timeZone, null, agenda, autoRecord, null, 0, null, callback);
    }

    /**
     * The argument check in sendScheduleMeetRequest runs before anything is sent. An empty topic
     * or a zero start or end time therefore throws IllegalArgumentException out of this call, and
     * the callback is never invoked.
     */
    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String timeZone, String originalBoardId, String agenda, boolean autoRecord, String rrule, long reminderInterval, Map<String, String> tags, Callback<UserBinder> callback) {
        sendScheduleMeetRequest(topic, startTime, endTime, timeZone, originalBoardId, agenda, autoRecord, rrule, reminderInterval, tags, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleScheduleMeetResponse(response, callback);
            }
        });
    }

    private void sendScheduleMeetRequest(String topic, long startTime, long endTime, String timeZone, String originalBoardId, String agenda, boolean autoRecord, String rrule, long reminderInterval, Map<String, String> tags, MxBinderSdk.OnResponseListener listener) {
        // Only zero is rejected. A negative time passes here but is then left out by the positive
        // checks below. For example, startTime=-1 and endTime=5000 sends only scheduled_end_time.
        if (StringUtils.isEmpty(topic) || startTime == 0 || endTime == 0) {
            throw new IllegalArgumentException("<topic>, <startTime> or <endTime> must be specified");
        }

        // Unlike the other requests in this class, SCHEDULE_MEET gets no object ID.
        JsonRequest request = new JsonRequest("SCHEDULE_MEET");
        // Set the request ID
        request.setRequestId(UUID.randomUUID().toString());

        request.addDataItem("topic", topic);
        request.addDataItem("timezone", timeZone);
        // A null or empty board ID or agenda is sent as an empty string, so both keys are always
        // present.
        request.addDataItem("original_board_id", StringUtils.isEmpty(originalBoardId) ? "" : originalBoardId);
        request.addDataItem("agenda", StringUtils.isEmpty(agenda) ? "" : agenda);
        request.addDataItem("is_flexible", true);  // 是否为灵活时间预约会

        if (startTime > 0) {
            request.addDataItem("scheduled_start_time", startTime);
        }

        if (endTime > 0) {
            request.addDataItem("scheduled_end_time", endTime);
        }

        // The reminder interval and the auto-recording flag ("1" or "0") are always included, even
        // when the deprecated overloads pass 0 and false.
        request.addDataItem("reminder_interval", reminderInterval);
        request.addDataItem("auto_recording", autoRecord ? "1" : "0");

        if (!StringUtils.isEmpty(rrule)) {
            request.addDataItem("rrule", rrule);
        }

        // Each tag becomes an object with "key" and "value", and entries with an empty key or
        // value are skipped. For example, {"a":"1", "":"2"} yields one tag. A map whose entries
        // are all skipped still sends an empty "tags" list. If put throws, the loop stops and the
        // tags built so far are sent.
        if (tags != null && !tags.isEmpty()) {
            List<JSONObject> tagList = new ArrayList<>();
            try {
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey())
                            && !TextUtils.isEmpty(entry.getValue())) {
                        JSONObject tag = new JSONObject();
                        tag.put("key", entry.getKey());
                        tag.put("value", entry.getValue());
                        tagList.add(tag);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.addDataItem("tags", tagList);
        }

        Log.d(TAG, "sendScheduleMeetRequest(), request={}", request);
        binderSdk.sendRequest(request, listener);
    }

    /**
     * On success, builds a bare UserBinder from the response "id" with the user ID as its object
     * ID. It goes to the callback but is not added to the binders cache.
     */
    private void handleScheduleMeetResponse(JsonResponse response, Callback<UserBinder> callback) {
        Log.d(TAG, "scheduleMeet(), response={}", response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            String binderId = response.getDatas().stringValueWithKey("id");
            UserBinder result = new UserBinder();
            result.setId(binderId);
            result.setObjectId(binderSdk.getUserId());
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    public void updateMeet(UserBinder binder, String topic, long startTime, long endTime, String timeZone, String agenda, boolean autoRecord, String rrule, String exdate, Long reminderInterval, Callback<UserBinder> callback) {
        // Passes no original board ID and sets resetMemberStatus, reschedule, host video,
        // participant video and muting to false. Those false values are still sent, because
        // sendUpdateMeetRequest includes them unconditionally.
        updateMeet(binder, null, topic, startTime, endTime, timeZone, agenda, autoRecord, rrule, exdate, false, false, false, false, reminderInterval, false, callback);
    }

    /**
     * On success the callback receives the binder argument itself. Nothing is read from the
     * response data.
     */
    @Override
    public void updateMeet(UserBinder binder, String originalBoardId, String topic, long startTime, long endTime, String timeZone, String agenda, boolean autoRecord, String rrule, String exdate, boolean resetMemberStatus, boolean reschedule, boolean hostVideoOn, boolean participantVideoOn, Long reminderInterval,boolean muteParticipants, Callback<UserBinder> callback) {
        sendUpdateMeetRequest(binder, originalBoardId, topic, startTime, endTime, timeZone, agenda, autoRecord, rrule, exdate, resetMemberStatus, reschedule, hostVideoOn, participantVideoOn, reminderInterval, muteParticipants, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "updateMeet(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    private void sendUpdateMeetRequest(UserBinder binder, String originalBoardId, String topic, long startTime, long endTime, String timeZone, String agenda, boolean autoRecord, String rrule, String exdate, boolean resetMemberStatus, boolean reschedule, boolean hostVideoOn, boolean participantVideoOn, Long reminderInterval, boolean muteParticipants, MxBinderSdk.OnResponseListener listener) {
        JsonRequest request = new JsonRequest("UPDATE_MEET");
        // Set the request ID
        request.setRequestId(UUID.randomUUID().toString());
        // Addresses the meet binder through getBinderId, whereas deleteMeet uses getObjectId.
        request.setObjectId(binder.getBinderId());

        // When the SDK reports notifications off for this binder, the whole request is marked
        // silent. This is separate from the "silent" option that reschedule sets further down.
        if (binderSdk.isSendNotificationOff(binder.getBinderId())) {
            request.setSilent(true);
        }

        request.addDataItem("original_board_id", StringUtils.isEmpty(originalBoardId) ? "" : originalBoardId);

        // Topic and time zone are sent only when non-empty, so null leaves them out. Agenda is
        // always sent, and a null or empty agenda goes out as an empty string.
        if(!StringUtils.isEmpty(topic)){
            request.addDataItem("topic", topic);
        }

        if(!StringUtils.isEmpty(timeZone)){
            request.addDataItem("timezone", timeZone);
        }

        request.addDataItem("agenda", StringUtils.isEmpty(agenda) ? "" : agenda);

        // Start and end times are left out when zero or negative.
        if (startTime > 0) {
            request.addDataItem("scheduled_start_time", startTime);
        }

        // Rule and excluded dates are sent only when they differ from the binder's current values.
        // StringUtils.equals treats two nulls as equal, so null against null sends nothing, while
        // null against an existing rule sends "rrule" with a null value.
        if(!StringUtils.equals(binder.getRRule(), rrule)) {
            request.addDataItem("rrule", rrule);
        }

        if(!StringUtils.equals(binder.getMeetExDate(), exdate)) {
            request.addDataItem("exdate", exdate);
        }

        if(endTime > 0) {
            request.addDataItem("scheduled_end_time", endTime);
        }

        // If the ACL's autoRecordMeet is off, the flag is always sent. If it is on,
        // autoRecord=true sends "1" and autoRecord=false leaves the key out.
        if (!MEPCoreManager.getInstance().getACLManager().autoRecordMeet() || autoRecord) {
            request.addDataItem("auto_recording", autoRecord ? "1" : "0");
        }

        // A null reminderInterval leaves the key out. Any other value is sent, 0 included.
        if (reminderInterval != null) {
            request.addDataItem("reminder_interval", reminderInterval);
        }

        // Reset and silent are request options, while the video and mute flags are data items. All
        // five are sent every time, and reschedule is what feeds the "silent" option.
        request.addOptionItem("reset_member_status", resetMemberStatus);
        request.addOptionItem("silent", reschedule);
        request.addDataItem("host_video_on", hostVideoOn);
        request.addDataItem("participant_video_on", participantVideoOn);
        request.addDataItem("mute_participants_upon_entry", muteParticipants);

        Log.d(TAG, "sendUpdateMeetRequest(), request={}", request);
        binderSdk.sendRequest(request, listener);
    }
    /**
     * Delete a meet at the server side
     *
     * <ul>
     *     <li>EVENT: DELETE_USERBOARD</li>
     *     <li>OBJECT_ID: The object ID of the meet binder</li>
     *     <li>"userboard_id": String, the user board ID</li>
     * </ul>
     *
     * @param binder   The meet binder.
     * @param callback The Callback<Interactor.Callback> implementation
     */
    @Override
    public void deleteMeet(UserBinder binder, Callback<UserBinder> callback) {
        JsonRequest request = new JsonRequest("DELETE_USERBOARD");
        // Set the request ID
        request.setRequestId(UUID.randomUUID().toString());
        // Uses getObjectId and getId. For entries built in this class these are the user ID and
        // the meet ID. The cache entry is not removed here; only a DELETE change arriving over the
        // subscription removes it.
        request.setObjectId(binder.getObjectId());
        request.addDataItem("userboard_id", binder.getId());

        Log.d(TAG, "deleteMeet(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(binder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * <ul>
     *     <li>EVENT: CREATE_MEET_REMINDER</li>
     *     <li>OBJECT_ID: Current user ID</li>
     *     <li>"board_id": String, the meet board ID</li>
     *     <li>"reminder_interval": Long, the reminder interval</li>
     * </ul>
     */
    @Override
    public void createMeetReminder(UserBinder binder, long interval, Callback<Void> callback) {
        // Addressed to the current user, with the meet named by board_id. createMeetReminder and
        // updateMeetReminder differ only in the event name.
        JsonRequest request = new JsonRequest("CREATE_MEET_REMINDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("board_id", binder.getBinderId());
        request.addDataItem("reminder_interval", interval);

        Log.d(TAG, "createMeetReminder(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "createMeetReminder(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // The callback is typed Void, so success is reported with null.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * <ul>
     *     <li>EVENT: UPDATE_MEET_REMINDER</li>
     *     <li>OBJECT_ID: Current user ID</li>
     *     <li>"board_id": String, the meet board ID</li>
     *     <li>"reminder_interval": Long, the reminder interval</li>
     * </ul>
     */
    @Override
    public void updateMeetReminder(UserBinder binder, long interval, Callback<Void> callback) {
        // Sends the same fields as createMeetReminder. This class keeps no record of reminders, so
        // the caller decides which of the two to call.
        JsonRequest request = new JsonRequest("UPDATE_MEET_REMINDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("board_id", binder.getBinderId());
        request.addDataItem("reminder_interval", interval);

        Log.d(TAG, "updateMeetReminder(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "updateMeetReminder(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * <ul>
     *     <li>EVENT: DELETE_MEET_REMINDER</li>
     *     <li>OBJECT_ID: Current user ID</li>
     *     <li>"board_id": String, the meet board ID</li>
     * </ul>
     */
    @Override
    public void deleteMeetReminder(UserBinder binder, Callback<Void> callback) {
        JsonRequest request = new JsonRequest("DELETE_MEET_REMINDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // Sends only the board ID and no interval.
        request.addDataItem("board_id", binder.getBinderId());

        Log.d(TAG, "deleteMeetReminder(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "deleteMeetReminder(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * <ul>
     *     <li>EVENT: DISMISS_MEET</li>
     *     <li>OBJECT_ID: Current user ID</li>
     *     <li>"board_id": String, the meet board ID</li>
     *     <li>"dismissed_time": Long, dismiss time</li>
     * </ul>
     */
    @Override
    public void updateDismissedTime(UserBinder binder, Callback<Void> callback) {
        JsonRequest request = new JsonRequest("DISMISS_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("board_id", binder.getBinderId());
        // The dismissed time is always 0. The binder contributes only its board ID.
        request.addDataItem("dismissed_time", 0L);

        Log.d(TAG, "updateDismissedTime(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "updateDismissedTime(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void inviteToMeet(UserBinder binder, String chatterId, InviteesVO invitees, Callback<Void> callback) {
        // Passes inviteDirectly=false, isSingleRecurrence=false and no original board ID.
        inviteToMeet(binder, chatterId, invitees, false, false, null, callback);
    }

    @Override
    public void inviteToMeet(UserBinder binder, String chatterId, InviteesVO invitees, boolean inviteDirectly, boolean isSingleRecurrence, String originalBoardId, Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_INVITE");
        // Set the request ID
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getBinderId());

        if (binderSdk.isSendNotificationOff(binder.getBinderId())) {
            request.setSilent(true);
        }

        // invitees must be non-null, because all five lists are read from it here. Each list is
        // added exactly as returned, without filtering.
        List<String> emails = invitees.getEmails();
        List<String> userIds = invitees.getUserIds();
        List<String> teamIds = invitees.getTeamIds();
        List<String> phoneNumbers = invitees.getPhoneNumbers();
        List<String> uniqueIds = invitees.getUniqueIds();

        // A null or empty original board ID is sent as an empty string.
        request.addDataItem("original_board_id", TextUtils.isEmpty(originalBoardId) ? "" : originalBoardId);
        request.addDataItem("emails", emails);
        request.addDataItem("user_ids", userIds);
        request.addDataItem("team_ids", teamIds);
        request.addDataItem("phone_nums", phoneNumbers);
        request.addDataItem("unique_ids", uniqueIds);

        // isSingleRecurrence drives the "silent" option, independently of the request-level silent
        // flag set above.
        request.addOptionItem("invite_directly", inviteDirectly);
        request.addOptionItem("silent", isSingleRecurrence);

        Log.d(TAG, "inviteToMeet(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * acceptMeet uses status 10 and declineMeet 20, the same codes as acceptMeets and
     * declineMeets. The singular forms send no rule. The plural forms pass the binder's rule,
     * which updateRSVPStatus drops when it is empty, so for a binder without a rule both forms
     * send the same request.
     */
    @Override
    public void acceptMeet(UserBinder binder, Callback<Void> callback) {
        updateRSVPStatus(binder.getBinderId(), 10, binder.getScheduledStartTime(), binder.getScheduledEndTime(), null, callback);
    }

    @Override
    public void declineMeet(UserBinder binder, Callback<Void> callback) {
        updateRSVPStatus(binder.getBinderId(), 20, binder.getScheduledStartTime(), binder.getScheduledEndTime(), null, callback);
    }

    /**
     * Takes the window from getMeetStartTime and getMeetEndTime, whereas dismissMeets sends the
     * scheduled start and end along with status 30.
     */
    @Override
    public void dismissMeet(UserBinder binder, Callback<Void> callback) {
        updateRSVPStatus(binder.getBinderId(), 30, binder.getMeetStartTime(), binder.getMeetEndTime(), null, callback);
    }

    @Override
    public void acceptMeets(UserBinder binder, Callback<Void> callback) {
        // Same status as acceptMeet, with the binder's recurrence rule added.
        updateRSVPStatus(binder.getBinderId(), 10, binder.getScheduledStartTime(), binder.getScheduledEndTime(), binder.getRRule(), callback);
    }

    @Override
    public void declineMeets(UserBinder binder, Callback<Void> callback) {
        updateRSVPStatus(binder.getBinderId(), 20, binder.getScheduledStartTime(), binder.getScheduledEndTime(), binder.getRRule(), callback);
    }

    @Override
    public void dismissMeets(UserBinder binder, Callback<Void> callback) {
        // Unlike dismissMeet, this uses the scheduled times.
        updateRSVPStatus(binder.getBinderId(), 30, binder.getScheduledStartTime(), binder.getScheduledEndTime(), binder.getRRule(), callback);
    }

    /**
     * Sends UPDATE_RSVP_STATUS to the given binder with is_aosm true and the status code exactly
     * as passed, but with no time window and no rule. Success is judged by isRequestSuccess rather
     * than the code-type check used by most other methods.
     */
    @Override
    public void updateAOSMStatus(String binderId, int status, Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_RSVP_STATUS");
        // set request id
        request.setRequestId(UUID.randomUUID().toString());
        // set object id
        request.setObjectId(binderId);
        // set AOSM flag
        request.addDataItem("is_aosm", true);
        // set RSVP status
        request.addDataItem("rsvp_status", status);

        Log.d(TAG, "updateAOSMStatus(), request={}", request);
        binderSdk.sendRequest(request, (response, requestId) -> {
            Log.d(TAG, "updateAOSMStatus(), response={}", response);
            // The response is logged before this null check, so it is recorded even when no
            // callback was given.
            if (callback == null) return;

            if (response.isRequestSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        });
    }

    /**
     * dtstart and dtend are always sent as given, zero included. rrule is added only when
     * non-empty.
     */
    @Override
    public void updateRSVPStatus(String binderId, int status, long dtstart, long dtend, String rrule, Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_RSVP_STATUS");
        // Set the request ID
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        request.addDataItem("is_aosm", false);
        request.addDataItem("rsvp_status", status);
        request.addDataItem("dtstart", dtstart);
        request.addDataItem("dtend", dtend);
        if (!TextUtils.isEmpty(rrule)) {
            request.addDataItem("rrule", rrule);
        }

        Log.d(TAG, "updateRSVPStatus(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "updateRSVPStatus(), response={}", response);
                if (callback == null) return;

                // Like updateAOSMStatus, this tests isRequestSuccess instead of comparing the code
                // type to SUCCESS.
                if (response.isRequestSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * There is a single listener slot, so a second call replaces the first. Passing null stops
     * change notifications but leaves cache maintenance in handleMeetsUpdate running.
     */
    @Override
    public void setOnUserMeetCallback(OnUserMeetCallback callback) {
        this.onUserMeetCallback = callback;
    }

    @Override
    public void subscribeMeets(Callback<Collection<UserBinder>> callback) {
        // 0 and 0 pass the range check, and because neither bound is positive, no time window is
        // sent.
        subscribeMeets(0, 0, callback);
    }

    @Override
    public void subscribeMeets(long from, long to, Callback<Collection<UserBinder>> callback) {
        // The range check runs before anything is registered, so a throw leaves no listener or
        // stored ID behind. For example, from=500 and to=0 throws, while from=0 and to=500 passes
        // but sends no window, because both bounds must be positive.
        if (from > to) {
            throw new IllegalArgumentException("subscribeMeets(), <startTime> is greater than <endTime>");
        }
        // This one UUID is the stored subscription ID, the listener key and the request ID. The
        // listener is registered under it before the request goes out.
        final String subscriberId = UUID.randomUUID().toString();
        subscriptionIds.add(subscriberId);
        // Register the subscribe listener
        binderSdk.registerSubscribeListener(subscriberId, new MxBinderSdk.OnSubscribeListener() {
            // onExecute results go through notifyMeetList to this call's callback. onResponse
            // results go through handleMeetsUpdate to onUserMeetCallback instead.
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                notifyMeetList(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMeetsUpdate(response);
            }
        });

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(subscriberId);
        request.setSubscribe(true);
        // Set object ID
        request.setObjectId(binderSdk.getUserId());
        // Set the property name
        request.addDataItem("property", "meets");

        // Here the window is sent as options, whereas retrieveMeetList sends it as data items.
        if (from > 0 && to > 0) {
            request.addOptionItem("from_timestamp", from);
            request.addOptionItem("to_timestamp", to);
        }

        Log.d(TAG, "subscribeMeets(), request={}", request);
        // Send this event to server
        binderSdk.sendLongRequest(request);
    }

    /**
     * Merges each listed meet into the cache, then hands the callback binders.values(). The
     * callback therefore gets every cached meet, including those from earlier calls or other
     * queries. Being a HashMap view, that collection follows later cache changes.
     */
    private void notifyMeetList(JsonResponse response, Callback<Collection<UserBinder>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<JsonResponseData> meets = response.getDatas().datasWithKey("meets");
            if (meets != null) {
                for (JsonResponseData data : meets) {
                    String binderId = data.stringValueWithKey("id");
                    UserBinder userBinder = new UserBinder();
                    userBinder.setId(binderId);
                    userBinder.setObjectId(binderSdk.getUserId());
                    binders.put(binderId, userBinder);
                }
            }
            // Call the callback
            if (callback != null) {
                callback.onCompleted(binders.values());
            }
        } else {
            if (callback != null) {
                // Unlike the other failure paths, this one reports code 0 and uses the whole
                // response text as the description.
                callback.onError(0, response.toString());
            }
        }
    }

    /**
     * Sorts each listed change by its "operation" field and skips any other value or a missing
     * one. ADD reuses the cached object or caches a new one. UPDATE reuses the cached object or
     * builds one without caching it, then calls clearCache on it. DELETE removes the entry from
     * the map and builds a bare object if none was there.
     */
    private void handleMeetsUpdate(JsonResponse response) {
        Log.d(TAG, "handleMeetsUpdate response = {}", response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<JsonResponseData> meets = response.getDatas().datasWithKey("meets");
            if (meets != null) {
                // The three lists are created lazily, so a kind with no entries stays null and its
                // callback is skipped.
                List<UserBinder> created = null;
                List<UserBinder> updated = null;
                List<UserBinder> deleted = null;
                for (JsonResponseData data : meets) {
                    String binderId = data.stringValueWithKey("id");
                    String operation = data.stringValueWithKey("operation");
                    if ("ADD".equals(operation)) {
                        UserBinder userBinder = binders.get(binderId);
                        if (userBinder == null) {
                            userBinder = new UserBinder();
                            userBinder.setId(binderId);
                            userBinder.setObjectId(binderSdk.getUserId());
                            binders.put(binderId, userBinder);
                        }

                        if (created == null) {
                            created = new ArrayList<>();
                        }
                        created.add(userBinder);
                    } else if ("UPDATE".equals(operation)) {
                        UserBinder userBinder = binders.get(binderId);
                        if (userBinder == null) {
                            userBinder = new UserBinder();
                            userBinder.setId(binderId);
                            userBinder.setObjectId(binderSdk.getUserId());
                        }
                        if (updated == null) {
                            updated = new ArrayList<>();
                        }
                        userBinder.clearCache();
                        updated.add(userBinder);
                    } else if ("DELETE".equals(operation)) {
                        UserBinder userBinder = binders.remove(binderId);
                        if (userBinder == null) {
                            userBinder = new UserBinder();
                            userBinder.setId(binderId);
                            userBinder.setObjectId(binderSdk.getUserId());
                        }
                        if (deleted == null) {
                            deleted = new ArrayList<>();
                        }
                        deleted.add(userBinder);
                    }
                }

                // Call the callback
                if (onUserMeetCallback != null) {
                    // Each non-empty list is delivered once per response, in the fixed order
                    // created, updated, deleted, whatever order the entries arrived in.
                    if (created != null && !created.isEmpty()) {
                        onUserMeetCallback.onMeetsCreated(created);
                    }

                    if (updated != null && !updated.isEmpty()) {
                        onUserMeetCallback.onMeetsUpdated(updated);
                    }

                    if (deleted != null && !deleted.isEmpty()) {
                        onUserMeetCallback.onMeetsDeleted(deleted);
                    }
                }
            }
        }
    }

    @Override
    public void unsubscribe() {
        // Unregisters each listener this instance registered and then forgets their IDs. The cache
        // is kept, so a later subscribeMeets merges into it.
        Log.d(TAG, "unsubscribe: ");
        // Unregister the subscribe listener
        if (subscriptionIds != null) {
            for (String subscriberId : subscriptionIds) {
                binderSdk.unregisterSubscribeListener(subscriberId);
            }
            subscriptionIds.clear();
        }
    }

    @Override
    public void cleanup() {
        // Unregisters the listeners first, then empties the cache. Any collection earlier handed
        // out by notifyMeetList is a view of this map and becomes empty too.
        unsubscribe();
        binders.clear();
    }
}
