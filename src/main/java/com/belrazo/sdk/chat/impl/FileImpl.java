/*
 * Wraps a file entity and makes it Parcelable. The parcel carries only two strings, and CREATOR
 * rebuilds a new BinderFile from them, so a parceled copy holds just the id and object id of the
 * original.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.sdk.chat.model.File;

/**
 * Wraps a BinderFile. The name is copied when the object is built.
 */
public class FileImpl implements File {
    private final BinderFile binderFile;
    private final String name;

    public FileImpl(BinderFile binderFile) {
        this.binderFile = binderFile;
        // Read once here, so a later change to binderFile's name does not change getName; this
        // also runs for every parceled copy.
        this.name = binderFile.getName();
    }

    public BinderFile getBinderFile() {
        return binderFile;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Only the id and object id are written; createFromParcel reads them back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderFile.getId());
        dest.writeString(binderFile.getObjectId());
    }

    public static final Parcelable.Creator<FileImpl> CREATOR = new Parcelable.Creator<FileImpl>() {
        @Override
        public FileImpl createFromParcel(Parcel in) {
            BinderFile binderFile = new BinderFile();
            binderFile.setId(in.readString());
            binderFile.setObjectId(in.readString());
            return new FileImpl(binderFile);
        }

        @Override
        public FileImpl[] newArray(int size) {
            return new FileImpl[size];
        }
    };
}
