/*
 * Wraps a UserBinder as a Chat snapshot: the constructor reads its values from the binder once, so
 * the getters return the state at construction time and do not follow later binder changes.
 * Actions such as muting, favoriting, marking as read, moving to a category and fetching the cover
 * are passed to interactors or to the binder itself. Each error code on those paths is mapped to
 * an SDK code and message before it reaches the ApiCallback. Identity also comes from the binder:
 * equals and hashCode delegate to it, while contentEquals compares the revision captured at
 * construction. Parceling writes only the binder's two identifiers and rebuilds a new ChatImpl
 * from them.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ChatImpl implements Chat {
    private static final String TAG = "Chat";

    /**
     * Binder revision captured at construction; contentEquals compares only this value between two
     * ChatImpl objects.
     */
    private long revision;
    /**
     * Kept so that actions and equality can reach the wrapped binder; every other field is read
     * from it once in the constructor.
     */
    private final UserBinder binder;
    private final String binderId;
    private final boolean individualChat;
    private final String topic;
    private final boolean isOwner;
    private final long lastFeedTimestamp;
    private final int unreadFeedCount;
    private final String lastFeedContent;
    private final User lastFeedMember;

    private final Category category;
    private final int totalTodosCount;
    private final int openTodosCount;
    private final int assignToMeTodosCount;

    private final boolean favorite;
    private final boolean mute;
    private final boolean external;
    private final boolean accepted;

    private final User owner;
    private final long createdTime;

    private final long signFilesCount;
    private final long myTurnSignFilesCount;
    /**
     * Non-null only for a conversation with exactly two members; see buildIndividualPeerMember.
     */
    private final ChatMember individualPeerMember;

    /**
     * Expects a non-null binder, since every field is read from it here; buildIndividualPeerMember
     * runs last because it reads the binder field assigned above.
     */
    public ChatImpl(UserBinder binder) {
        this.revision = binder.getRevision();
        this.binder = binder;
        binderId = binder.getBinderId();
        individualChat = binder.isConversation();
        topic = BinderUtil.getDisplayTitle(binder);
        isOwner = binder.isOwner();
        long lastFeedAt = binder.getLastFeedTimestamp();
        // A timestamp of zero or less means there is no feed yet, so the creation time is used
        // instead: lastFeedAt 0 with createdTime 1000 gives 1000.
        lastFeedTimestamp = lastFeedAt <= 0 ? binder.getCreatedTime() : lastFeedAt;
        unreadFeedCount = binder.getUnreadFeedCount();
        lastFeedContent = BinderFeedUtil.getLastFeedContent(binder);
        lastFeedMember = DataMapper.getLastFeedMember(binder);
        category = DataMapper.getCategory(binder);
        totalTodosCount = binder.getTotalTodoCount();
        openTodosCount = binder.getOpenedTodoCount();
        assignToMeTodosCount = binder.getAssignedToMeTodoCount();
        favorite = binder.isFavorite();
        // Any non-zero notification level counts as muted; only level 0 is reported as unmuted.
        mute = binder.getNotificationLevel() != 0;
        external = binder.isExternal();
        // Only status 0 counts as accepted; every other status is reported as not accepted.
        accepted = binder.getStatus() == 0;
        // Builds a new UserImpl around the binder owner for each ChatImpl.
        owner = new UserImpl(binder.getOwner());
        createdTime = binder.getCreatedTime();
        signFilesCount = binder.getTotalSignaturesCount();
        myTurnSignFilesCount = binder.getWaitingSignaturesCount();
        individualPeerMember = buildIndividualPeerMember();
    }

    /**
     * Returns the first member that is not the current user, wrapped as a ChatMemberImpl, but only
     * for a conversation whose member count is exactly 2. Group chats, other member counts, a null
     * or empty member list, or a list holding only the current user all yield null.
     */
    private ChatMember buildIndividualPeerMember() {
        if (binder.isConversation() && binder.getMemberCount() == 2) {
            List<BinderMember> members = binder.getInnerBinder().getMembers();
            if (members != null && !members.isEmpty()) {
                for (BinderMember member : members) {
                    if (member.isMyself()) {
                        continue;
                    }
                    return new ChatMemberImpl(member);
                }
            }
        }
        return null;
    }

    @Override
    public String getId() {
        return binderId;
    }

    @Override
    public boolean isIndividualChat() {
        return individualChat;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public long getLastFeedTimeStamp() {
        return lastFeedTimestamp;
    }

    @Override
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    @Override
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    @Override
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    @Override
    public ChatMember getIndividualPeerMember() {
        return individualPeerMember;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    @Override
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    @Override
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    @Override
    public long getSignFilesCount() {
        return signFilesCount;
    }

    @Override
    public long getMyTurnSignFilesCount() {
        return myTurnSignFilesCount;
    }

    @Override
    public ChatDetail getChatDetail() {
        // Builds a new ChatDetailImpl on each call rather than caching one.
        return new ChatDetailImpl(this);
    }

    @Override
    public void markAsFavorite(boolean favorite, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "markAsFavorite() called with: isFavorite = {} apiCallback = {}", favorite, apiCallback);
        InteractorFactory
                .getInstance()
                .makeUserBindersInteractor()
                .markBinderAsFavorite(getUserBinder(), favorite, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "markAsFavorite() success!");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "markAsFavorite: onError() called with: errorCode = {}, message = {}", errorCode, message);
                        // The raw code is mapped to an SDK code first, and the message is then
                        // rebuilt from that mapped code, so the message received here is replaced
                        // by the SDK one.
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
    }

    @Override
    public void setMute(boolean mute, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "setMute() called with mute = {}, callback = {}.", mute, apiCallback);
        InteractorFactory
                .getInstance()
                .makeUserBindersInteractor()
                .mute(binder, mute, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "setMute() success!");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "setMute() success: errorCode = {}, message = {}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
    }

    /**
     * Sends the same request as markAsFavorite, passing the binder field directly; getUserBinder
     * returns that same object.
     */
    public void setFavorite(boolean favorite, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "setFavorite() called with favorite = {}, callback = {}.",
                favorite, apiCallback);
        InteractorFactory
                .getInstance()
                .makeUserBindersInteractor()
                .markBinderAsFavorite(binder, favorite, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "setFavorite() success!");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "setFavorite() success: errorCode = {}, message = {}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
    }


    @Override
    public void markAsRead(final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "markAsRead() called with: apiCallback = {}", apiCallback);
        getUserBinder().markAsRead(new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "markAsRead: success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "markAsRead: onError() called with: errorCode = {}, message = {}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Expects category to be a non-null CategoryImpl: its name is read for the log before any
     * request, and its wrapped UserCategory is what the interactor receives.
     */
    @Override
    public void moveToCategory(Category category, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "moveChatTo() called with chat = {}, category = {},  callback = {}", getTopic(), category.getName(), apiCallback);
        UserCategory userCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory
                .getInstance()
                .makeUserCategoriesInteractor()
                .assignToCategory(getUserBinder(), userCategory, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "moveToCategory() success.");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "moveToCategory() failed with errorCode = {}, errorMessage = {}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
    }

    @Override
    public void fetchCover(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "fetchCover() called with: apiCallback = {}", apiCallback);
        final EntityBase.OnDownloadListener onDownloadListener = new EntityBase.OnDownloadListener() {

            @Override
            public void onComplete(String objectId, String fileLocalPath) {
                Log.i(TAG, "fetchCover() completed with result = {}", fileLocalPath);
                // An empty local path triggers the default branding cover; if that download fails,
                // the empty original path is still passed to onCompleted rather than onError.
                if (TextUtils.isEmpty(fileLocalPath)) {
                    Branding.getInstance().getDefaultBrandingCoverPath(new EntityBase.OnDownloadListener() {

                        @Override
                        public void onComplete(String objectId, String filePath) {
                            apiCallback.onCompleted(filePath);
                        }

                        @Override
                        public void onError(String objectId, int errorCode, String errorMsg) {
                            apiCallback.onCompleted(fileLocalPath);
                        }

                        @Override
                        public void onProgressUpdate(String objectId, long done, long total) {
                        }
                    });
                } else {
                    apiCallback.onCompleted(fileLocalPath);
                }
            }

            @Override
            public void onError(String objectId, int errorCode, String errorMsg) {
                Log.e(TAG, "fetchCover() failed with errorCode = {}, error message = {}", errorCode, errorMsg);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }

            @Override
            public void onProgressUpdate(String objectId, long done, long total) {
            }
        };
        // Uses the same condition as buildIndividualPeerMember: only a conversation with exactly
        // two members tries the peer's avatar.
        if (getUserBinder().isConversation() && getUserBinder().getMemberCount() == 2) {
            Log.i(TAG, "fetchCover() for 1-1 chat with 2 members");
            List<BinderMember> members = getUserBinder().getInnerBinder().getMembers();
            boolean started = false;
            if (members != null) {
                for (BinderMember member : members) {
                    if (!member.isMyself()) {
                        UserAvatarUtil.downloadAvatar4x(member, onDownloadListener);
                        started = true;
                        break;
                    }
                }
            }
            // If the list was null or held only the current user, no avatar download started, so
            // the thumbnail download runs and the callback is still reached.
            if (!started) {
                getUserBinder().downloadThumbnailPath(onDownloadListener);
            }
        } else {
            Log.i(TAG, "fetchCover() for 1-1 chat with 1 members or for chat");
            getUserBinder().downloadThumbnailPath(onDownloadListener);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id and object id are written, so the parceled chat carries no other binder
        // state.
        dest.writeString(binder.getId());
        dest.writeString(binder.getObjectId());
    }

    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        public Chat createFromParcel(Parcel in) {
            String id = in.readString();
            String objectId = in.readString();
            // The rebuilt binder has just these two identifiers set, and the new ChatImpl reads
            // all its other fields from this bare UserBinder.
            UserBinder binder = new UserBinder();
            binder.setId(id);
            binder.setObjectId(objectId);
            return new ChatImpl(binder);
        }

        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    @Override
    public boolean contentEquals(Chat another) {
        // Only another ChatImpl can match; any other Chat implementation, or null, returns false.
        if (another instanceof ChatImpl) {
           return this.revision == ((ChatImpl) another).revision;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality and hashCode both delegate to the wrapped binder; revision is not compared
        // here, that is left to contentEquals.
        if (o == null || getClass() != o.getClass()) return false;
        ChatImpl chat = (ChatImpl) o;
        return binder.equals(chat.binder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(binder);
    }

    public UserBinder getUserBinder() {
        return binder;
    }

    @Override
    public String toString() {
        return "Chat{" +
                "mId='" + binderId + '\'' +
                ", mIsIndividualChat=" + individualChat +
                ", mTopic='" + topic + '\'' +
                ", mIsOwner=" + isOwner +
                ", mLastFeedTimeStamp=" + lastFeedTimestamp +
                ", mUnreadFeedCount=" + unreadFeedCount +
                ", mLastFeedContent='" + lastFeedContent + '\'' +
                ", mLastFeedMember=" + lastFeedMember +
                ", mCategory=" + category +
                ", mOpenTodosCount=" + openTodosCount +
                ", mAssignToMeTodosCount=" + assignToMeTodosCount +
                '}';
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public Map<String, String> getTags() {
        Log.i(TAG, "getTags() called.");
        Map<String, String> tagMap = new HashMap<>();
        for (BinderTag tag : binder.getTags()) {
            try {
                String name = tag.getName();
                if (name != null && name.startsWith("API_")) {
                    // startsWith guarantees that indexOf returns 0 here, so this is substring(4).
                    name = name.substring(name.indexOf("API_") + 4);
                }
                String value = tag.getValue();
                if (name != null && value != null) {
                    // On a duplicate key the later value wins: tags API_x and x both become key x,
                    // and whichever comes later in the list is kept.
                    tagMap.put(name, value);
                }
            } catch (NullPointerException e) {
                // A NullPointerException from one tag is logged and only that tag is skipped, so
                // the remaining tags are still collected.
                Log.e(TAG, e.toString());
            }
        }
        return tagMap;
    }
}
