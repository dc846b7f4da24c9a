/*
 * Bean for a contact with name, invited flag, one phone number and email. LocalContact$$Parcelable
 * carries exactly those four properties through their getters and setters.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class LocalContact {
    private String mName;
    private boolean mIsInvited;
    private String mPhoneNum;
    private String mEmail;

    private List<PhonePair> mPhoneNums = new ArrayList<>();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public boolean isInvited() {
        return mIsInvited;
    }

    public void setInvited(boolean invited) {
        this.mIsInvited = invited;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
    }

    /**
     * Pairs a phone number string with an int type code. Both fields are public and non-final, set
     * by the constructor, and can be changed freely afterwards.
     */
    public static class PhonePair {
        public PhonePair(String phone, int type) {
            this.phone = phone;
            this.type = type;
        }

        public String phone;
        public int type;
    }

}
