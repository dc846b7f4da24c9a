/*
 * Bean holding a contact's name, email and invited flag, all null or false until set. The BEAN
 * annotation lets GoogleContact$$Parcelable copy it through exactly these getters and setters.
 */
package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class GoogleContact {
    private String mName;
    private String mEmail;
    private boolean mIsInvited;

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

}
