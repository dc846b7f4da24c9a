/*
 * Adapts an inner Chat to the MEPChat API. The constructor copies id and topic and derives type
 * and active state from the chat's UserBinder, so those values are a snapshot that does not follow
 * later binder changes. Feed, unread and cover queries pass straight through to the inner chat,
 * while tags, members and tag writes each load the binder afresh through their own
 * BinderInteractor and clean it up on both the success and error paths. Parceling stores only the
 * inner chat and rebuilds the rest on read, and equality depends on the chat id alone.
 */
package com.belrazo.mepsdk.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.data.MEPChatTag;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MEPChatImpl implements MEPChat {
    /**
     * Must be a ChatImpl, since type, active state and getUserBinder all cast to it.
     */
    private final Chat innerChat;
    private final String chatId;
    /**
     * Copied once at construction and not refreshed from innerChat afterwards.
     */
    private String topic;
    /**
     * Stays null when the binder is missing or fits none of the branches in assignType.
     */
    private MEPChatType chatType;
    private boolean active;

    /**
     * Required by Parcelable; pairs with writeToParcel, which writes only innerChat.
     */
    public static final Parcelable.Creator<MEPChatImpl> CREATOR = new Parcelable.Creator<MEPChatImpl>() {
        @Override
        public MEPChatImpl createFromParcel(Parcel in) {
            return new MEPChatImpl(in);
        }

        @Override
        public MEPChatImpl[] newArray(int size) {
            return new MEPChatImpl[size];
        }
    };

    public MEPChatImpl(Chat chat) {
        this.innerChat = chat;
        this.chatId = chat.getId();
        this.topic = chat.getTopic();
        assignType(chat);
        resolveActive(chat);
    }

    /**
     * A missing binder means inactive. Otherwise the binder must not be inactivated, and a social
     * conversation also needs channel status 0. Example: a social chat with channel status 1 is
     * inactive even on an active binder, while a non-social active binder is active whatever its
     * channel status.
     */
    private void resolveActive(Chat chat) {
        ChatImpl impl = (ChatImpl) chat;
        UserBinder binder = impl.getUserBinder();
        if (binder == null) {
            active = false;
        } else {
            active = !binder.isInactivated() && (!BinderUtil.isSocialConversation(binder)
                    || BinderUtil.getChannelStatus(binder) == 0);
        }
    }

    /**
     * Branch order sets precedence, so a social conversation is never typed as relation or private
     * even if those flags also hold; a social type other than 10 or 30 leaves chatType null.
     */
    private void assignType(Chat chat) {
        ChatImpl impl = (ChatImpl) chat;
        UserBinder binder = impl.getUserBinder();
        if (binder == null) {
            Log.w("MEPChat", "assignType: invalid chat object!");
            return;
        }

        if (BinderUtil.isSocialConversation(binder)) {
            if (binder.getSocialType() == 10) {
                this.chatType = MEPChatType.WeChat;
            } else if (binder.getSocialType() == 30) {
                this.chatType = MEPChatType.WhatsApp;
            }
        } else if (binder.isRelation()) {
            this.chatType = MEPChatType.RelationChat;
        } else if (binder.isConversation()) {
            this.chatType = MEPChatType.PrivateChat;
        } else if (binder.isProjectBinder()) {
            this.chatType = MEPChatType.GroupChat;
        }
    }

    /**
     * Compares the wrapped chats' contents rather than ids; any other MEPChat implementation
     * compares unequal.
     */
    @Override
    public boolean contentEquals(MEPChat other) {
        if (other instanceof MEPChatImpl) {
            return innerChat.contentEquals(((MEPChatImpl) other).innerChat);
        }

        return false;
    }

    @Override
    public void fetchCover(final ApiCallback<String> coverCallback) {
        innerChat.fetchCover(coverCallback);
    }

    /**
     * Each call makes its own interactor and loads the binder by chatId; a null result or tag list
     * yields an empty list, not an error, and cleanup runs after the callback on both paths.
     */
    @Override
    public void fetchTags(final ApiCallback<List<MEPChatTag>> tagsCallback) {
        final BinderInteractor binderInteractor =
                InteractorFactory.getInstance().makeBinderInteractor();
        UserBinderUtils.loadBinder(binderInteractor, chatId, new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                List<MEPChatTag> mChatTags = new ArrayList<>(3);
                if (result != null) {
                    List<BinderTag> tags = result.getTags();
                    if (tags != null) {
                        for (BinderTag tag : tags) {
                            mChatTags.add(new MEPChatTag(tag));
                        }
                    }
                }

                if (tagsCallback != null) {
                    tagsCallback.onCompleted(mChatTags);
                }
                binderInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (tagsCallback != null) {
                    // Raw interactor codes go through the SDK mapping, then the MEP mapping, as in
                    // the other fetch methods.
                    tagsCallback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode
                            (errorCode)), errorMsg);
                }

                binderInteractor.cleanup();
            }
        });
    }

    /**
     * Same load pattern as fetchTags; each BinderMember is wrapped in a ChatMemberImpl, keeping
     * list order.
     */
    @Override
    public void fetchMembers(final ApiCallback<List<ChatMember>> membersCallback) {
        final BinderInteractor binderInteractor =
                InteractorFactory.getInstance().makeBinderInteractor();
        UserBinderUtils.loadBinder(binderInteractor, chatId, new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i("MEPChat", "fetchMembers: completed");
                List<BinderMember> binderMembers = result.getMembers();
                List<ChatMember> chatMembers = new ArrayList<>();
                for (BinderMember member : binderMembers) {
                    ChatMemberImpl chatMember = new ChatMemberImpl(member);
                    chatMembers.add(chatMember);
                }

                if (membersCallback != null) {
                    membersCallback.onCompleted(chatMembers);
                }
                binderInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("MEPChat", "fetchMembers: errorCode = {}, message = {}", errorCode, errorMsg);
                if (membersCallback != null) {
                    membersCallback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode
                            (errorCode)), errorMsg);
                }
                binderInteractor.cleanup();
            }
        });
    }

    @Override
    public String getId() {
        return chatId;
    }

    public Chat getInnerChat() {
        return innerChat;
    }

    @Override
    public String getLastFeedContent() {
        return this.innerChat.getLastFeedContent();
    }

    @Override
    public User getLastFeedMember() {
        return this.innerChat.getLastFeedMember();
    }

    @Override
    public long getLastFeedTimeStamp() {
        return this.innerChat.getLastFeedTimeStamp();
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public MEPChatType getType() {
        return chatType;
    }

    @Override
    public int getUnreadFeedCount() {
        return this.innerChat.getUnreadFeedCount();
    }

    /**
     * Reads the binder live from innerChat, unlike the type and active snapshots taken at
     * construction.
     */
    public UserBinder getUserBinder() {
        return innerChat == null ? null : ((ChatImpl) innerChat).getUserBinder();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * An empty name or value fails at once with MEPPermissionError and makes no request. Otherwise
     * the binder is loaded first and the tag is written through the same interactor, which is
     * cleaned up once, after whichever step ends the chain.
     */
    @Override
    public void setTag(final String tagName, final String tagValue, final ApiCallback<Void> tagCallback) {
        if (TextUtils.isEmpty(tagName) || TextUtils.isEmpty(tagValue)) {
            if (tagCallback != null) {
                tagCallback.onError(MEPSDKError.MEPPermissionError.getCode(), MEPSDKError.MEPPermissionError.getMessage());
            }
            return;
        }

        final BinderInteractor binderInteractor =
                InteractorFactory.getInstance().makeBinderInteractor();
        UserBinderUtils.loadBinder(binderInteractor, chatId, new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                // createUniqueTags takes a map of tag names to values, so the single pair is
                // wrapped in a one-entry map.
                final Map<String, String> tags = new HashMap<>();
                tags.put(tagName, tagValue);
                binderInteractor.createUniqueTags(tags, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (tagCallback != null) {
                            tagCallback.onCompleted(null);
                        }
                        binderInteractor.cleanup();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (tagCallback != null) {
                            tagCallback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode
                                    (errorCode)), errorMsg);
                        }
                        binderInteractor.cleanup();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (tagCallback != null) {
                    tagCallback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode
                            (errorCode)), errorMsg);
                }

                binderInteractor.cleanup();
            }
        });
    }

    @Override
    public String toString() {
        return "MEPChat{" +
                "mId='" + chatId + '\'' +
                ", mType=" + chatType +
                ", mIsActive=" + active +
                '}';
    }

    /**
     * Nothing written holds file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only innerChat goes into the parcel; the reading constructor recomputes id, topic, type and
     * active state from it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(innerChat, flags);
    }

    /**
     * ChatImpl's class loader is passed so the framework can find that class's Parcelable creator
     * while reading.
     */
    MEPChatImpl(Parcel in) {
        innerChat = in.readParcelable(ChatImpl.class.getClassLoader());
        this.chatId = innerChat.getId();
        this.topic = innerChat.getTopic();
        assignType(innerChat);
        resolveActive(innerChat);
    }

    /**
     * Hash and equality both use only chatId, so two wrappers of the same chat with differing
     * snapshots count as one in hash-based collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(chatId);
    }

    /**
     * The getClass check means an instance of a subclass never equals an instance of this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MEPChatImpl that = (MEPChatImpl) obj;
        return Objects.equals(chatId, that.chatId);
    }
}
