/*
 * Immutable value holding the name and id of an internal and of a client identity provider, all
 * four possibly null, that can be passed between Android components as a Parcelable.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class SsoOption implements Parcelable {
    public final String internalIdpName;
    public final String internalIdpId;
    public final String clientIdpName;
    public final String clientIdpId;

    /**
     * All four fields null.
     */
    public SsoOption() {
        this(null, null, null, null);
    }

    public SsoOption(String internalIdpName, String internalIdpId, String clientIdpName, String clientIdpId) {
        this.internalIdpName = internalIdpName;
        this.internalIdpId = internalIdpId;
        this.clientIdpName = clientIdpName;
        this.clientIdpId = clientIdpId;
    }

    /**
     * Lists the client fields before the internal ones, unlike the constructor and parcel order.
     */
    @Override
    public String toString() {
        return "SsoOption{" +
                "clientIdpName='" + clientIdpName + '\'' +
                ", clientIdpId='" + clientIdpId + '\'' +
                ", internalIdpName='" + internalIdpName + '\'' +
                ", internalIdpId='" + internalIdpId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in CREATOR; because all four are strings,
     * swapping two writes would silently swap their values rather than fail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(internalIdpName);
        dest.writeString(internalIdpId);
        dest.writeString(clientIdpName);
        dest.writeString(clientIdpId);
    }

    /**
     * Rebuilds through the four-argument constructor, so a parcelled option keeps null fields as
     * null.
     */
    public static final Creator<SsoOption> CREATOR = new Creator<SsoOption>() {
        @Override
        public SsoOption createFromParcel(Parcel source) {
            final String internalIdpName = source.readString();
            final String internalIdpId = source.readString();
            final String clientIdpName = source.readString();
            final String clientIdpId = source.readString();
            return new SsoOption(internalIdpName, internalIdpId, clientIdpName, clientIdpId);
        }

        @Override
        public SsoOption[] newArray(int size) {
            return new SsoOption[size];
        }
    };
}
