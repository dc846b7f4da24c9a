/*
 * Holds a meeting's topic, agenda, start and end times, recurrence rule, excluded dates, reminder,
 * time zone and several on/off options, and passes them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor share a positional format with no field
 * names, so a field added to one must be added to the other at the same position. The no-argument
 * constructor leaves every field null, false or 0 for the setters to fill.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo implements Parcelable {
    private String topic;
    private String agenda;
    private Date startDate;
    private Date endDate;
    private String rRule;
    private long reminder;
    private String timeZone;
    private boolean addToCalendarEnabled;
    private boolean autoRecordingEnabled;
    private String exDates;

    private boolean hostVideoOn;
    private boolean participantVideoOn;
    private boolean hostMuteParticipantOn;

    public boolean isHostMuteParticipantOn() {
        return hostMuteParticipantOn;
    }

    public void setHostMuteParticipantOn(boolean hostMuteParticipantOn) {
        this.hostMuteParticipantOn = hostMuteParticipantOn;
    }

    public boolean isHostVideoOn() {
        return hostVideoOn;
    }

    public void setHostVideoOn(boolean hostVideoOn) {
        this.hostVideoOn = hostVideoOn;
    }

    public boolean isParticipantVideoOn() {
        return participantVideoOn;
    }

    public void setParticipantVideoOn(boolean participantVideoOn) {
        this.participantVideoOn = participantVideoOn;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRRule() {
        return rRule;
    }

    public void setRRule(String rRule) {
        this.rRule = rRule;
    }

    public long getReminder() {
        return reminder;
    }

    public void setReminder(long reminder) {
        this.reminder = reminder;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Returns null for a null zone. Otherwise it replaces each underscore with a space and each
     * slash with " - ", so "America/New_York" becomes "America - New York". The stored timeZone is
     * not changed.
     */
    public String getDisplayTimeZone() {
        return timeZone == null ? timeZone : timeZone.replace("_", " ").replace("/", " - ");
    }

    public boolean isAddToCalendarEnabled() {
        return addToCalendarEnabled;
    }

    public void setAddToCalendarEnabled(boolean addToCalendarEnabled) {
        this.addToCalendarEnabled = addToCalendarEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
        this.autoRecordingEnabled = autoRecordingEnabled;
    }

    public String getExDates() {
        return exDates;
    }

    public void setExDates(String exDates) {
        this.exDates = exDates;
    }

    /**
     * Booleans are written as 1 or 0 ints and dates as epoch milliseconds from getTime().
     * startDate and endDate must therefore be non-null here, or the call throws
     * NullPointerException. The string fields may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order is fixed: topic, agenda, rRule, start, end, two flags, exDates, then
        // three video and mute flags, then reminder and time zone.
        dest.writeString(topic);
        dest.writeString(agenda);
        dest.writeString(rRule);
        dest.writeLong(startDate.getTime());
        dest.writeLong(endDate.getTime());
        dest.writeInt(addToCalendarEnabled ? 1 : 0);
        dest.writeInt(autoRecordingEnabled ? 1 : 0);
        dest.writeString(exDates);

        dest.writeInt(hostVideoOn ? 1 : 0);
        dest.writeInt(participantVideoOn ? 1 : 0);
        dest.writeInt(hostMuteParticipantOn ? 1 : 0);
        // reminder is written as a long after the three flags; the constructor reads it back in
        // this same slot.
        dest.writeLong(reminder);
        dest.writeString(timeZone);
    }

    public static final Parcelable.Creator<MeetInfo> CREATOR = new Parcelable.Creator<MeetInfo>() {
        @Override
        public MeetInfo[] newArray(int size) {
            return new MeetInfo[size];
        }

        @Override
        public MeetInfo createFromParcel(Parcel source) {
            return new MeetInfo(source);
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Each flag is true for any
     * non-zero int, and each date is rebuilt from its millisecond value, so both dates always come
     * back non-null.
     */
    public MeetInfo(Parcel source) {
        topic = source.readString();
        agenda = source.readString();
        rRule = source.readString();
        startDate = new Date(source.readLong());
        endDate = new Date(source.readLong());
        int flag = source.readInt();
        addToCalendarEnabled = flag != 0;
        flag = source.readInt();
        autoRecordingEnabled = flag != 0;
        exDates = source.readString();

        flag = source.readInt();
        hostVideoOn = flag != 0;
        flag = source.readInt();
        participantVideoOn = flag != 0;
        flag = source.readInt();
        hostMuteParticipantOn = flag != 0;
        reminder = source.readLong();
        timeZone = source.readString();
    }

    public MeetInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
