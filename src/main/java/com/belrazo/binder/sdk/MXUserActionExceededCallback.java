/*
 * Adds the meeting-only limit callbacks to UserActionExceededCallback, each carrying the maximum
 * that was exceeded.
 */
package com.belrazo.binder.sdk;

/**
 * UserActionExceededCallback with the two limits met only by meetings: joining a full meeting and
 * scheduling one longer than allowed.
 */
public interface MXUserActionExceededCallback extends UserActionExceededCallback {

    void onNumberOfMeetMemberExceededWhenJoinMeet(String meetId, long max);

    void onSessionDurationExceededWhenSchedule(long max);
}
