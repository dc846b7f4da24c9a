/*
 * Holds an id and an objectId as a Parcelable so they can travel in a Bundle or Intent; the parcel
 * constructor reads them back in the order writeToParcel writes them.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class CorePageVO implements Parcelable {

    /**
     * Reads must keep the order used by writeToParcel: id first, then objectId.
     */
    protected CorePageVO(Parcel in) {
        id = in.readString();
        objectId = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<CorePageVO> CREATOR = new Creator<CorePageVO>() {
        @Override
        public CorePageVO createFromParcel(Parcel in) {
            return new CorePageVO(in);
        }

        @Override
        public CorePageVO[] newArray(int size) {
            return new CorePageVO[size];
        }
    };

    public CorePageVO() {
    }

    public String getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    private String id;

    private String objectId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(objectId);
    }
}
