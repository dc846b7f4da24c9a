/*
 * Holds the settings for starting a meeting and makes them Parcelable: invitee ids and emails, a
 * chat id, a topic, and five boolean switches for auto recording, auto video, auto audio, hiding
 * the recording control and instant calls. All switches start false, and the String and List
 * fields start null. writeToParcel and the private Parcel constructor must keep the same field
 * order, because the parcel stores values by position only. Android uses CREATOR to rebuild an
 * instance.
 */
package com.belrazo.mepsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MEPStartMeetOptions implements Parcelable {

    private List<String> mUniqueIDs;
    private List<String> mEmails;
    private String mChatID;
    private String mTopic;
    private boolean mAutoRecordingEnabled = false;
    private boolean mAutoStartVideo = false;
    /**
     * Has no explicit initializer but still starts false, as every boolean field does by default.
     */
    private boolean mAutoJoinAudio;
    private boolean mHideRecordingCtrl = false;
    private boolean mIsInstantCall = false;

    public MEPStartMeetOptions() {

    }

    public String getChatID() {
        return mChatID;
    }

    public List<String> getEmails() {
        return mEmails;
    }

    public String getTopic() {
        return mTopic;
    }

    public List<String> getUniqueIDs() {
        return mUniqueIDs;
    }

    public boolean isAutoRecordingEnabled() {
        return mAutoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
        this.mAutoRecordingEnabled = autoRecordingEnabled;
    }

    public boolean autoStartVideo() {
        return mAutoStartVideo;
    }

    public void setAutoStartVideo(boolean autoStartVideo) {
        this.mAutoStartVideo = autoStartVideo;
    }

    public boolean autoJoinAudio() {
        return mAutoJoinAudio;
    }

    public void setAutoJoinAudio(boolean autoJoinAudio) {
        this.mAutoJoinAudio = autoJoinAudio;
    }

    public boolean hideRecordingCtrl() {
        return mHideRecordingCtrl;
    }

    public void setHideRecordingCtrl(boolean hideRecordingCtrl) {
        this.mHideRecordingCtrl = hideRecordingCtrl;
    }

    /**
     * The getter and setter names differ: isIsInstantCall reads the flag that setInstantCall
     * writes.
     */
    public boolean isIsInstantCall() {
        return mIsInstantCall;
    }

    public void setInstantCall(boolean instantCall) {
        this.mIsInstantCall = instantCall;
    }

    public void setChatID(String chatID) {
        this.mChatID = chatID;
    }

    public void setEmails(List<String> emails) {
        this.mEmails = emails;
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
        dest.writeList(mUniqueIDs);
        dest.writeList(mEmails);
        dest.writeString(mChatID);
        dest.writeString(mTopic);
        // Booleans are written as the ints 1 or 0, in the order audio, video, recording, recording
        // control, instant call, which differs from the field declaration order; the constructor
        // reads them back in this same order.
        dest.writeInt(mAutoJoinAudio ? 1 : 0);
        dest.writeInt(mAutoStartVideo ? 1 : 0);
        dest.writeInt(mAutoRecordingEnabled ? 1 : 0);
        dest.writeInt(mHideRecordingCtrl ? 1 : 0);
        dest.writeInt(mIsInstantCall ? 1 : 0);
    }

    private MEPStartMeetOptions(Parcel in) {
        mUniqueIDs = in.readArrayList(null);
        mEmails = in.readArrayList(null);
        mChatID = in.readString();
        mTopic = in.readString();
        // Only the value 1 reads back as true; any other int gives false.
        mAutoJoinAudio = in.readInt() == 1;
        mAutoStartVideo = in.readInt() == 1;
        mAutoRecordingEnabled = in.readInt() == 1;
        mHideRecordingCtrl = in.readInt() == 1;
        mIsInstantCall = in.readInt() == 1;
    }

    /**
     * Android calls this static CREATOR to rebuild single instances and arrays from a parcel.
     */
    public static final Creator<MEPStartMeetOptions> CREATOR = new Creator<MEPStartMeetOptions>() {
        public MEPStartMeetOptions createFromParcel(Parcel source) {
            return new MEPStartMeetOptions(source);
        }

        public MEPStartMeetOptions[] newArray(int size) {
            return new MEPStartMeetOptions[size];
        }
    };

}
