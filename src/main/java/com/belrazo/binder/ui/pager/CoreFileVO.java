/*
 * Holds an id and an objectId as a Parcelable so they can travel in a Bundle or Intent; the parcel
 * constructor reads them back in the order writeToParcel writes them.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class CoreFileVO implements Parcelable {

    /**
     * Reads must keep the order used by writeToParcel: id first, then objectId.
     */
    protected CoreFileVO(Parcel in) {
        id = in.readString();
        objectId = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<CoreFileVO> CREATOR = new Creator<CoreFileVO>() {
        @Override
        public CoreFileVO createFromParcel(Parcel in) {
            return new CoreFileVO(in);
        }

        @Override
        public CoreFileVO[] newArray(int size) {
            return new CoreFileVO[size];
        }
    };

    public CoreFileVO() {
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
