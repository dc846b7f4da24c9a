/*
 * Wraps a binder folder as the SDK Folder type, copying its name, timestamps and parent when
 * built. It finds the owning chat on demand through the folder's object id. As a Parcelable it
 * carries only the folder id and object id across a parcel, so a restored instance wraps a new
 * BinderFolder that holds only those two values.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.impl.UserBinderUtils;

public class FolderImpl implements Folder {

    private final BinderFolder binderFolder;
    private final String name;
    private final long createdTime;
    private final long updatedTime;
    private final Folder parentFolder;

    public FolderImpl(BinderFolder binderFolder){
        this.name = binderFolder.getName();
        this.updatedTime = binderFolder.getUpdatedTime();
        this.createdTime = binderFolder.getCreatedTime();
        // Each ancestor is wrapped recursively at construction, so the whole parent chain up to a
        // folder with no parent is built eagerly.
        this.parentFolder = binderFolder.getParent() == null ? null : new FolderImpl(binderFolder.getParent());
        this.binderFolder = binderFolder;
    }

    public BinderFolder getBinderFolder() {
        return binderFolder;
    }

    @Override
    public Chat getChat() {
        // The chat is looked up by object id on each call. If no UserBinder matches, the result is
        // null; otherwise a new ChatImpl is returned every time.
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFolder.getObjectId());
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Folder getParentFolder() {
        return parentFolder;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public String toString() {
        return "Folder{" +
                ", mName=" + name +
                ", mCreatedTime=" + createdTime +
                ", mUpdatedTime=" + updatedTime +
                ", mParentFolder=" + (parentFolder == null ? null : parentFolder.getName()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads values back in this same order, first the id and then the object id, so
        // the two must stay in step.
        dest.writeString(binderFolder.getId());
        dest.writeString(binderFolder.getObjectId());
    }

    public static final Parcelable.Creator<FolderImpl> CREATOR = new Parcelable.Creator<FolderImpl>() {
        @Override
        public FolderImpl createFromParcel(Parcel in) {
            String id = in.readString();
            String objectId = in.readString();
            // Only the id and object id are set on the fresh BinderFolder, so the name, times and
            // parent copied by the constructor are whatever an unfilled BinderFolder returns.
            BinderFolder binderFolder = new BinderFolder();
            binderFolder.setId(id);
            binderFolder.setObjectId(objectId);
            return new FolderImpl(binderFolder);
        }

        @Override
        public FolderImpl[] newArray(int size) {
            return new FolderImpl[size];
        }
    };
}
