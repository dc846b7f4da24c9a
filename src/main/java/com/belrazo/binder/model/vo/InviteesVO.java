/*
 * Carries invitees grouped by kind (phone numbers, emails, user ids, team ids, unique ids,
 * Facebook ids and a map of org ids to lists) and passes them between Android components as a
 * Parcelable. The fields are written in a fixed order that the Parcel constructor reads back in
 * the same order, so the two must change together. isEmpty checks only five of the lists.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteesVO implements Parcelable {

    public static String NAME = "InviteesVO";

    private List<String> phoneNumbers;
    private List<String> emails;
    private List<String> userIds;
    private List<String> teamIds;
    private List<String> uniqueIds;
    private List<String> facebookIds;
    private Map<String, List<String>> orgIds;

    /**
     * Android locates this field by name to rebuild objects through the Parcel constructor and to
     * make typed arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public InviteesVO createFromParcel(final Parcel source) {
            return new InviteesVO(source);
        }

        @Override
        public InviteesVO[] newArray(final int size) {
            return new InviteesVO[size];
        }
    };

    public InviteesVO() {

    }

    public List<String> getEmails() {
        return emails;
    }

    public List<String> getFacebookIds() {
        return facebookIds;
    }

    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    /**
     * Facebook ids and org ids are not checked, so an object holding only those counts as empty; a
     * null list and an empty list are treated alike.
     */
    public boolean isEmpty() {
        if ((emails == null || emails.isEmpty())
                && (phoneNumbers == null || phoneNumbers.isEmpty())
                && (userIds == null || userIds.isEmpty())
                && (uniqueIds == null || uniqueIds.isEmpty())
                && (teamIds == null || teamIds.isEmpty())) {
            return true;
        }

        return false;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setFacebookIds(List<String> facebookIds) {
        this.facebookIds = facebookIds;
    }

    public void setOrgIds(Map<String, List<String>> orgIds) {
        this.orgIds = orgIds;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    @Override
    public String toString() {
        return "InviteesVO{" +
                "mPhoneNumbers=" + phoneNumbers +
                ", mEmails=" + emails +
                ", mUserIds=" + userIds +
                ", mTeamIds=" + teamIds +
                ", mUniqueIds=" + uniqueIds +
                ", mFacebookIds=" + facebookIds +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Because the reader fills freshly made lists, a list that was null when written comes
        // back as a non-null list.
        dest.writeStringList(phoneNumbers);
        dest.writeStringList(emails);
        dest.writeStringList(userIds);
        dest.writeStringList(teamIds);
        dest.writeStringList(uniqueIds);
        dest.writeStringList(facebookIds);
        dest.writeMap(orgIds);
    }

    /**
     * Each list is created empty first because readStringList fills an existing list in place
     * rather than returning a new one.
     */
    public InviteesVO(final Parcel in) {

        if (phoneNumbers == null) {
            phoneNumbers = new ArrayList<String>();
        }
        if (emails == null) {
            emails = new ArrayList<String>();
        }
        if (userIds == null) {
            userIds = new ArrayList<String>();
        }
        if (teamIds == null) {
            teamIds = new ArrayList<String>();
        }
        if (uniqueIds == null) {
            uniqueIds = new ArrayList<String>();
        }
        if (facebookIds == null) {
            facebookIds = new ArrayList<String>();
        }
        if (orgIds == null) {
            orgIds = new HashMap<String, List<String>>();
        }
        in.readStringList(phoneNumbers);
        in.readStringList(emails);
        in.readStringList(userIds);
        in.readStringList(teamIds);
        in.readStringList(uniqueIds);
        in.readStringList(facebookIds);
        // Read last to match writeMap being the last write; HashMap's own class loader is passed
        // to rebuild the map's values.
        orgIds = in.readHashMap(HashMap.class.getClassLoader());

    }
}
