/*
 * Fixed SDK view of a UserObject: profile fields are copied once at construction, and the
 * UserObject itself is kept for identity, avatar lookup and shared-chat queries. Two kinds of
 * equality coexist. equals and hashCode follow the wrapped UserObject, while contentEquals
 * compares only the revision number so callers can tell whether a user's data changed. Parceling
 * keeps only the id and object id, so a user read back from a Parcel carries just those two
 * values.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserImpl implements User {
    private static final String TAG = UserImpl.class.getSimpleName();
    /**
     * avatarUrl is overwritten with the cached value on each fetchAvatar call.
     */
    private String avatarUrl;
    private final String uniqueId;
    private final String orgId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String jobTitle;
    private final boolean myself;
    private final boolean online;
    private long revision;
    private final UserObject userObject;

    public UserImpl(UserObject userObj) {
        this.revision = userObj.getRevision();
        this.userObject = userObj;
        this.uniqueId = userObj.getUniqueId();
        this.orgId = userObj.getOrgId();
        this.firstName = userObj.getFirstName();
        this.lastName = userObj.getLastName();
        this.myself = userObj.isMyself();
        this.email = userObj.getEmail();
        this.jobTitle = userObj.getJobTitle();
        this.online = userObj.isOnline();
    }

    @Override
    public boolean contentEquals(User user) {
        // A RelationUserImpl passes this check, but RelationUserImpl overrides contentEquals to
        // require a RelationUser on the other side.
        if (!(user instanceof UserImpl)) {
            return false;
        }

        // Only the revision is compared: wrappers of the same user at revisions 3 and 4 differ,
        // and at revisions 4 and 4 they match.
        return ((UserImpl) user).revision == this.revision;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass check, a UserImpl never equals a RelationUserImpl, even one
        // wrapping the same UserObject.
        if (o == null || getClass() != o.getClass()) return false;

        UserImpl that = (UserImpl) o;

        return this.userObject.equals(that.userObject);
    }

    @Override
    public void fetchAvatar(final ApiCallback<String> callback) {
        // The cache is checked first. A non-empty URL completes synchronously on the caller's
        // thread; otherwise MethodWrapper fetches the avatar by object id and user id and reports
        // through the same callback.
        avatarUrl = UserAvatarUtil.getCachedAvatar(userObject);
        if (!TextUtils.isEmpty(avatarUrl)) {
            Log.i(TAG, "fetchAvatar(), fetch avatar directly.");
            callback.onCompleted(avatarUrl);
        } else {
            Log.i(TAG, "fetchAvatar(), fetch avatar from server.");
            MethodWrapper.fetchAvatar(userObject.getObjectId(), userObject.getId(), callback);
        }
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public void getSharedChats(final ApiCallback<List<Chat>> callback) {
        Log.i(TAG, "getSharedChats() called with callback = {}", callback);

        // A fresh interactor is created for each call and initialised with the binder SDK and this
        // user's object. Its cleanup runs in onCompleted before the results are built.
        final MemberProfileInteractor memberProfileInteractor = InteractorFactory.getInstance().makeMemberProfileInteractor();
        memberProfileInteractor.init(SdkFactory.getBinderSdk(), getUserObject());
        memberProfileInteractor.fetchSharedBinders(new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> userBinders) {
                Log.i(TAG, "getSharedChats() done with result size = {}", userBinders.size());
                memberProfileInteractor.cleanup();
                List<Chat> chats = new ArrayList<>();
                for (UserBinder userBinder : userBinders) {
                    // Null entries and meet binders are skipped, so the delivered list can be
                    // shorter than the size logged above.
                    if (userBinder != null && !userBinder.isMeet()) {
                        // Remove the meet binder from the shared binder list.
                        Chat chat = new ChatImpl(userBinder);
                        chats.add(chat);
                    }
                }
                callback.onCompleted(chats);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getSharedChats() called failed with errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, errorMessage);
            }
        });
    }

    @Override
    public String getTitle() {
        return jobTitle;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    public UserObject getUserObject() {
        return userObject;
    }

    @Override
    public int hashCode() {
        // Follows the wrapped object, matching equals.
        return this.userObject.hashCode();
    }

    @Override
    public boolean isMyself() {
        return myself;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        return "User{" +
                "mUniqueID='" + uniqueId + '\'' +
                ", mOrgID='" + orgId + '\'' +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mEmail='" + email + '\'' +
                ", mTitle='" + jobTitle + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mIsOnline='" + online + '\'' +
                ", isMyself='" + myself + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only two identifiers are written, and CREATOR reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userObject.getId());
        dest.writeString(userObject.getObjectId());
    }

    public static final Parcelable.Creator<UserImpl> CREATOR = new Parcelable.Creator<UserImpl>() {
        public UserImpl createFromParcel(Parcel in) {
            String id = in.readString();
            String objectID = in.readString();
            UserObject userObject = new UserObject();
            userObject.setId(id);
            userObject.setObjectId(objectID);
            return new UserImpl(userObject);
        }

        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };
}
