/*
 * Extends a user with presence: a status, a status title and a status message, taken from the
 * UserObject when the object is built. contentEquals adds a comparison of these three presence
 * values on top of the revision check in UserImpl. subscribeUserStatus queries presence once and
 * broadcasts the result on the default EventBus as a UserStatusEvent instead of updating this
 * object. Its errors are only logged.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.sdk.common.model.RelationUser;
import com.belrazo.sdk.common.model.User;

import org.greenrobot.eventbus.EventBus;

public class RelationUserImpl extends UserImpl implements RelationUser {
    private UserStatus status;
    private String statusTitle;
    private String statusMessage;

    public RelationUserImpl(UserObject userObject) {
        super(userObject);
        // The status is mapped through DataMapper, while the title and the message stay null when
        // the object carries no presence data.
        this.status = DataMapper.toUserStatus(userObject.getPresenceStatus());
        PresenceInteractor.PresenceData presenceData = userObject.getPresenceData();
        if (presenceData != null) {
            statusTitle = presenceData.title;
            statusMessage = presenceData.message;
        }
    }

    @Override
    public boolean contentEquals(User user) {
        // Any value that is not a RelationUser never matches, even a UserImpl with the same
        // revision.
        if (!(user instanceof RelationUser)) {
            return false;
        }
        if (!super.contentEquals(user)) {
            return false;
        }

        // TextUtils.equals treats two nulls as equal, so two users without presence text still
        // match when their revision and status agree.
        return this.status == ((RelationUser) user).getStatus() &&
                TextUtils.equals(this.statusTitle, ((RelationUser) user).getStatusTitle()) &&
                TextUtils.equals(this.statusMessage, ((RelationUser) user).getStatusMessage());
    }

    @Override
    public UserStatus getStatus() {
        return status;
    }

    @Override
    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    @Override
    public void subscribeUserStatus() {
        Log.d("RelationUserImpl", "subscribeUserStatus: ");
        MEPCoreManager.getInstance().getPresenceManager().query(getUserObject(), new Interactor.Callback<PresenceInteractor.PresenceData>() {
            @Override
            public void onCompleted(PresenceInteractor.PresenceData presenceData) {
                Log.d("RelationUserImpl", "subscribeUserStatus: success");
                UserStatusEvent userStatusEvent = new UserStatusEvent(UserStatusEvent.USER_STATUS_SUBSCRIBED, presenceData);
                // Subscribers get the PresenceData inside the event, and this instance's status
                // fields are left unchanged.
                EventBus.getDefault().post(userStatusEvent);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d("RelationUserImpl", "subscribeUserStatus: errorCode=" + errorCode + ", message=" + errorMsg);
            }
        });
    }

    /**
     * Only the id and the object id are read back, in the order UserImpl.writeToParcel writes
     * them, so the rebuilt user has only what a new UserObject with those two values supplies.
     */
    public static final Parcelable.Creator<RelationUserImpl> CREATOR = new Parcelable.Creator<RelationUserImpl>() {
        public RelationUserImpl createFromParcel(Parcel in) {
            String id = in.readString();
            String objectID = in.readString();
            UserObject userObject = new UserObject();
            userObject.setId(id);
            userObject.setObjectId(objectID);
            return new RelationUserImpl(userObject);
        }

        public RelationUserImpl[] newArray(int size) {
            return new RelationUserImpl[size];
        }
    };
}
