/*
 * Parcelable read-only contract for a meet: its ID, URL, topic, agenda, password, tags, actual and
 * scheduled start and end times, status flags, detail, members, host and recording. contentEquals
 * compares it with another Meet and is declared separately from equals.
 */
package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

public interface Meet extends Parcelable {

    boolean contentEquals(Meet other);

    String getID();

    String getMeetUrl();

    String getTopic();

    String getAgenda();

    String getPassword();

    boolean hasPassword();

    Map<String ,String> getTags();

    long getStartTime();

    long getEndTime();

    long getScheduleStartTime();

    long getScheduleEndTime();

    boolean isRecurrentMeet();

    boolean isUCMeet();

    boolean isAccepted();

    boolean isMissed();

    MeetDetail getMeetDetail();

    List<User> getMembers();

    User getHost();

    boolean isInProgress();

    String getMeetRecordingUrl();

    String getMeetRecordingName();
}
