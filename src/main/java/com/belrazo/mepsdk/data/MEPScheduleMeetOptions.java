/*
 * Holds the settings for scheduling a meeting and makes them Parcelable: invitee ids and emails, a
 * chat id, start and end times, a reminder and a topic. writeToParcel and the private Parcel
 * constructor must list the fields in the same order, because the parcel stores values by position
 * only, with no field names. Android uses CREATOR to rebuild an instance.
 */
package com.belrazo.mepsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MEPScheduleMeetOptions implements Parcelable {

    private List<String> mUniqueIDs;
    private List<String> mEmails;
    private String mChatID;
    private long mStartTime;
    private long mEndTime;
    /**
     * Stays -1 when setRemindMeBeforeMinutes is never called, and this value survives a round trip
     * through a parcel.
     */
    private long mRemindMeBeforeMins = -1;
    private String mTopic;

    public String getChatID() {
        return mChatID;
    }

    public List<String> getEmails() {
        return mEmails;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getRemindMeBeforeMinutes() {
        return mRemindMeBeforeMins;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getTopic() {
        return mTopic;
    }

    public List<String> getUniqueIDs() {
        return mUniqueIDs;
    }

    public void setChatID(String chatID) {
        this.mChatID = chatID;
    }

    public void setEmails(List<String> emails) {
        this.mEmails = emails;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setRemindMeBeforeMinutes(long minutes) {
        this.mRemindMeBeforeMins = minutes;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setTopic(String topic) {
        this.mTopic = topic;
    }

    public void setUniqueIDs(List<String> uniqueIDs) {
        this.mUniqueIDs = uniqueIDs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is ids, emails, chat id, start, end, reminder, topic; a new field must go
        // at the same place in both this method and the Parcel constructor.
        dest.writeList(mUniqueIDs);
        dest.writeList(mEmails);
        dest.writeString(mChatID);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeLong(mRemindMeBeforeMins);
        dest.writeString(mTopic);
    }

    public MEPScheduleMeetOptions() {

    }


    private MEPScheduleMeetOptions(Parcel in) {
        // readArrayList with a null class loader rebuilds the lists that writeList wrote, and a
        // list written as null reads back as null.
        mUniqueIDs = in.readArrayList(null);
        mEmails = in.readArrayList(null);
        mChatID = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mRemindMeBeforeMins = in.readLong();
        mTopic = in.readString();
    }

    public static final Creator<MEPScheduleMeetOptions> CREATOR = new Creator<MEPScheduleMeetOptions>() {
        public MEPScheduleMeetOptions createFromParcel(Parcel source) {
            return new MEPScheduleMeetOptions(source);
        }

        public MEPScheduleMeetOptions[] newArray(int size) {
            return new MEPScheduleMeetOptions[size];
        }
    };

}
