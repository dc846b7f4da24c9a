/*
 * Carries out ChatDetail operations for one chat by loading the chat's binder into a per-instance
 * BinderInteractor and then reading or changing it. Every public method first calls
 * UserBinderUtils.loadBinder with the chat's id. Only in that load's success callback does it read
 * binderInteractor.getBinder() or make the follow-up interactor call, so the interactor shared by
 * all methods is loaded before it is used. Errors from the load or from the follow-up call are
 * converted through ErrorCodeUtils before they reach the caller's ApiCallback, while local
 * argument and lookup failures report fixed codes directly. The two invite paths also fetch user
 * caps and, when the current user owns the chat, check the member limit before sending one
 * invitation request.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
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

public class ChatDetailImpl implements ChatDetail {
    /**
     * Created once per instance by InteractorFactory and shared by every method. Each method loads
     * the chat's binder into it and then reads getBinder() from it, so a method's result depends
     * on the latest load made through this object.
     */
    private final BinderInteractor binderInteractor;
    private final Chat chat;
    /**
     * Taken from the ChatImpl when the object is built and read only by the two invite paths. They
     * count existing members from its inner binder, not from the binder loaded into
     * binderInteractor. When it is null, or the current user is not its owner, the member-limit
     * check is skipped entirely.
     */
    private UserBinder userBinder;

    private static final String TAG = "ChatDetailImpl";

    public ChatDetailImpl(Chat chat) {
        this.chat = chat;
        this.binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        // The cast requires chat to be a ChatImpl; any other Chat implementation throws
        // ClassCastException here, before any request is made.
        this.userBinder = ((ChatImpl) chat).getUserBinder();
    }

    @Override
    public void cleanup() {
        // binderInteractor is final and set in the constructor, so this check only covers a null
        // returned by the factory.
        if (binderInteractor != null)
            binderInteractor.cleanup();
    }

    @Override
    public void declineSignFile(SignFile signFile, String reason, ApiCallback<Void> callback) {
        Log.i(TAG, "declineSignFile() called with new signFile = {}, reason = {}, callback = {}",
                signFile.getName(), reason, callback);

        // Each call loads the binder again, even if an earlier call on this instance already
        // loaded the same chat; the decline waits for this load to finish.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "declineSignFile() loadBinder() success!");
                // The SignFile must be a SignFileImpl, because its wrapped signature file is what
                // gets declined; otherwise the cast throws inside the load callback.
                binderInteractor.declineSignatureFile(((SignFileImpl) signFile).getSignatureFile(), reason, new com.belrazo.binder.model.interactor.Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "declineSignFile - onCompleted() called with: response = {}", response);
                        // The decline's response value is dropped, and the caller always receives
                        // null on success.
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "declineSignFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        // The interactor code is converted to an SDK code first, and the message
                        // is then derived from the converted code, not from errorMessage, which is
                        // only logged. Every error branch in this class follows this pattern.
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A load failure ends the operation, so declineSignatureFile is never reached.
                Log.e(TAG, "declineSignFile() loadBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void duplicateChat(final String name, final ApiCallback<Chat> callback) {
        Log.i(TAG, "duplicateChat() called with new new name = {}, callback = {}", name, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "duplicateChat() loadBinder() success!");
                // duplicateBinder is given only the new name and no binder id. It relies on the
                // interactor's loaded state, which is why it runs only inside the load's success
                // callback.
                binderInteractor.duplicateBinder(name, new com.belrazo.binder.model.interactor.Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder aBinder) {
                        Log.i(TAG, "duplicateChat() duplicateBinder() success!");
                        // The copy is wrapped in a new ChatImpl and handed to the caller; this
                        // instance keeps pointing at the original chat.
                        callback.onCompleted(new ChatImpl(aBinder));
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "duplicateChat() duplicateBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "duplicateChat() loadBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    /**
     * Works out the user's role by scanning the loaded binder's member list. Unlike the other
     * methods, it accepts a null apiCallback and then simply drops the result or error.
     */
    public void getAccessTypeForUser(final User user, final ApiCallback<Chat.MemberAccessType> apiCallback) {
        Log.i(TAG, "getAccessTypeForUser() called with: user = {}, apiCallback = {}", user, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "getAccessTypeForUser() load success.");
                List<BinderMember> binderMembers = binderInteractor.getBinder().getMembers();
                // NONE is returned both when no member matches and when the matching member is
                // neither owner, editor nor viewer.
                Chat.MemberAccessType memberAccessType = Chat.MemberAccessType.NONE;
                //check if user is the chat member
                for (BinderMember member :
                        binderMembers) {
                    // A member matches only when both orgId and uniqueId are equal. Objects.equals
                    // treats two nulls as equal, so a user with a null orgId matches a member
                    // whose orgId is also null.
                    if (Objects.equals(member.getOrgId(), user.getOrgId())
                            && Objects.equals(member.getUniqueId(), user.getUniqueId())) {
                        // Flags are tested in the order owner, editor, viewer, so the first true
                        // one wins. For example, a member reporting both isOwner and isEditor
                        // yields OWNER.
                        if (member.isOwner())
                            memberAccessType = Chat.MemberAccessType.OWNER;
                        else if (member.isEditor())
                            memberAccessType = Chat.MemberAccessType.EDITOR;
                        else if (member.isViewer())
                            memberAccessType = Chat.MemberAccessType.VIEWER;
                        // Stops at the first match, so a later duplicate entry for the same user
                        // is ignored.
                        break;
                    }
                }
                if (apiCallback != null)
                    apiCallback.onCompleted(memberAccessType);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getAccessTypeForUser: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                if (apiCallback != null)
                    apiCallback.onError(sdkErrorCode, message);
            }
        });

    }

    @Override
    public void getChatDescription(ApiCallback<String> callback) {
        Log.i(TAG, "getChatDescription() called with callback = {}", callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "getChatDescription() loadBinder() success!");
                // The description comes from the binder just loaded by this call, not from any
                // value cached on this instance.
                callback.onCompleted(binderInteractor.getBinder().getDescription());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void getChatEmailAddress(ApiCallback<String> callback) {
        Log.i(TAG, "getChatEmailAddress() called with callback = {}", callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "getChatEmailAddress() loadBinder() success!");
                // Same flow as getChatDescription, but it returns the loaded binder's email
                // address.
                callback.onCompleted(binderInteractor.getBinder().getEmailAddress());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getChatEmailAddress() loadBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void getMembers(ApiCallback<List<ChatMember>> apiCallback) {
        Log.i(TAG, "getMembers() called with: apiCallback = {}", apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "getMembers() load success.");
                // Members are wrapped one to one, keeping their list order; a binder with no
                // members yields an empty list rather than null.
                List<BinderMember> binderMembers = binderInteractor.getBinder().getMembers();
                List<ChatMember> chatMembers = new ArrayList<>();
                for (BinderMember member :
                        binderMembers) {
                    chatMembers.add(new ChatMemberImpl(member));
                }
                Log.i(TAG, "getMembers() with size = {}", chatMembers.size());
                apiCallback.onCompleted(chatMembers);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void inviteMembers(final List<User> users, final ApiCallback<Void> callback) {
        // users may be null here: the size is logged as 0, and the null is rejected later in
        // inviteWithUsers with code 7, after the binder load.
        Log.i(TAG, "inviteMembers called with user size = {}, callback = {}",
                users == null ? 0 : users.size(), callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "inviteMembers() load success.");
                // The users are validated only after the load succeeds, so a load failure is what
                // gets reported even when the list is empty.
                inviteWithUsers(users, callback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    /**
     * All validation, including the individual-chat and empty-list checks, runs in
     * inviteUsersWithOrgId after the binder loads.
     */
    @Override
    public void inviteMembers(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteMembers() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, apiCallback);
        // Unlike the User-based overload, every invitee here shares the single orgId passed in.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "inviteMembers() load success.");
                inviteUsersWithOrgId(orgId, uniqueIds, apiCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void removeMember(final String uniqueId, final String orgId, final ApiCallback<Void> callback) {
        Log.i(TAG, "removeMember() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId, orgId, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "removeMember() load success.");
                // Both uniqueId and orgId have equals called on them, so they must be non-null.
                // Unlike the Objects.equals lookups elsewhere in this class, this match is a plain
                // equals on the arguments.
                List<BinderMember> binderMembers = binderInteractor.getBinder().getMembers();
                //find the member by uniqueId and orgId
                for (BinderMember member :
                        binderMembers) {
                    if (uniqueId.equals(member.getUniqueId()) && orgId.equals(member.getOrgId())) {
                        // Only the first matching member is passed to removeMember; the callback
                        // reports the interactor's result for that one member.
                        binderInteractor.removeMember(member, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "removeMember: success");
                                callback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "removeMember: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                                callback.onError(sdkErrorCode, message);
                            }
                        });
                        // Returning inside the loop ensures the not-found error below is not also
                        // sent once a removal has started.
                        return;
                    }
                }

                //return error
                Log.e(TAG, "removeMember: Can't find the member with uniqueId = {} and orgId = {}", uniqueId, orgId);
                // Reached only when no member matched. Code 7 is passed as an SDK code directly,
                // without going through convertToSDKErrorCode.
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(7);
                callback.onError(7, message);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "removeMember: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void setTags(final Map<String, String> tags, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "setTags() called with: tags = {}, apiCallback = {}", tags, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "setTags() load success.");
                // Tags are written into a new map, leaving the caller's map unchanged. Every key
                // gets the same prefix, for example {"color": "red"} is sent as {"API_color":
                // "red"}, so distinct keys stay distinct after prefixing.
                Map<String, String> newTags = new HashMap<>();
                for (Map.Entry<String, String> tagPair :
                        tags.entrySet()) {
                    String key = tagPair.getKey();
                    String value = tagPair.getValue();
                    //add prefix for user customized tags
                    String newKey = "API_" + key;
                    newTags.put(newKey, value);
                }
                // All prefixed tags go out in one createUniqueTags request, so success or failure
                // is reported once for the whole map. An empty map still makes the request.
                binderInteractor.createUniqueTags(newTags, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "setTags() createTags success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "setTags() createTags onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "setTags: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void updateChatCover(final String filePath, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatCover() called with new filePath = {}, callback = {}", filePath, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "updateChatCover() loadBinder() success!");
                // The file path goes to updateThumbnail with null as its second argument; the
                // upload starts only after the load succeeds.
                binderInteractor.updateThumbnail(filePath, null, new com.belrazo.binder.model.interactor.Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "updateChatCover() updateChatCover() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateChatCover() updateChatCover() failed, errorCode={}, message={}", errorCode, errorMessage);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateChatCover() loadBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void updateChatDescription(final String description, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatDescription() called with new description = {}, callback = {}", description, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "updateChatDescription() loadBinder() success!");
                // On success, this method forwards the interactor's Void value rather than a
                // literal null as its sibling methods do.
                binderInteractor.updateDescription(description, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "updateChatDescription() updateDescription() success!");
                        callback.onCompleted(aVoid);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateChatDescription() updateDescription() failed, errorCode={}, message={}", errorCode, errorMessage);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void updateChatTopic(final String topic, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatTopic() called with new topic = {}, callback = {}", topic, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "updateChatTopic() loadBinder() success!");
                // The topic is applied through renameBinder, so changing the chat topic changes
                // the binder's name.
                binderInteractor.renameBinder(topic, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "updateChatTopic() renameBinder() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateChatTopic() renameBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateChatTopic() loadBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    @Override
    public void updateUserAccessType(
            final User user,
            final Chat.MemberAccessType type,
            final ApiCallback<Void> callback) {
        Log.i(TAG, "updateUserAccessType() called with new user = {}, type = {}, callback = {}", user, type, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                Log.i(TAG, "updateUserAccessType() loadBinder() success!");
                // Uses the same Objects.equals match on orgId and uniqueId as getAccessTypeForUser
                // and keeps the first matching member.
                List<BinderMember> members = binderInteractor.getBinder().getMembers();
                BinderMember memberFound = null;
                for (BinderMember member :
                        members) {
                    if (Objects.equals(member.getOrgId(), user.getOrgId())
                            && Objects.equals(member.getUniqueId(), user.getUniqueId())) {
                        memberFound = member;
                        break;
                    }
                }

                if (memberFound == null) {
                    Log.e(TAG, "updateUserAccessType() - the user is not found.");
                    // This not-found path passes code 7 with a literal message instead of calling
                    // ErrorCodeUtils, unlike removeMember's not-found path.
                    callback.onError(7, "Some object related with the request is invalid");
                    return;
                }

                // Turns the access type into the role number sent to changeMemberRole: OWNER gives
                // 300, EDITOR 200 and VIEWER 100. NONE, or any other value, leaves role at 0, and
                // that 0 is still sent.
                int role = 0;
                switch (type) {
                    case OWNER:
                        role = 300;
                        break;
                    case EDITOR:
                        role = 200;
                        break;
                    case VIEWER:
                        role = 100;
                        break;
                    default:
                        break;
                }
                // The role change targets the BinderMember object found in the loaded binder, not
                // the User the caller passed in.
                binderInteractor.changeMemberRole(memberFound, role, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "updateUserAccessType - onCompleted() called");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateUserAccessType() change member role - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateUserAccessType() loadBinder() failed, errorCode={}, message={}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    /**
     * Continues inviteMembers(List<User>, ...) inside the binder-load callback. It rejects an
     * empty list, fetches user caps, checks the member limit for owners, groups the users by org
     * and sends a single invitation request.
     */
    private void inviteWithUsers(final List<User> users, final ApiCallback<Void> callback) {
        Log.i(TAG, "inviteWithUsers called with user size = {}, callback = {}",
                users == null ? 0 : users.size(), callback);
        // A null list and an empty list both end here with code 7, before fetchUserCap is called.
        if (users == null || users.size() == 0) {
            Log.e(TAG, "inviteWithUsers invite members can not be null or empty!");
            callback.onError(7, ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        // The member limit is read only inside this fetch's completion callback, so it is read
        // after the fetch finishes. A failed fetch reports its converted error, and nobody is
        // invited.
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // Counts the current members who are not among the invitees. Adding users.size()
                // later therefore counts a member who is being re-invited only once.
                int willTotalMember = 0;

                //Get user count for max member check
                if (userBinder != null && userBinder.isOwner()) {
                    // Counts from userBinder's inner binder, the object taken from the chat in the
                    // constructor, not from binderInteractor.getBinder().
                    List<BinderMember> memberList = userBinder.getInnerBinder().getMembers();
                    for (BinderMember member :
                            memberList) {
                        boolean invited = false;
                        // Each member is checked against the whole user list, so the work grows
                        // with members times invitees.
                        for (User user :
                                users) {
                            if (Objects.equals(user.getOrgId(), member.getOrgId())
                                    && Objects.equals(user.getUniqueId(), member.getUniqueId())) {
                                invited = true;
                                break;
                            }
                        }
                        if (!invited)
                            willTotalMember++;
                    }

                    //Check max member count and cap here
                    long memberLimit = UserCapUtil.getBoardUsersMax();
                    // A limit of 0 or below turns the check off. Otherwise the total must not
                    // exceed memberLimit - 1. Example: with a limit of 10 and 6 members, one of
                    // whom is being re-invited, willTotalMember is 5. Inviting 4 gives 9, and 9 <
                    // 9 is false, so the invite goes ahead. Inviting 5 gives 10, which fails with
                    // code 4.
                    if (memberLimit > 0) {
                        if (memberLimit - 1 < users.size() + willTotalMember) {
                            Log.e(TAG, "inviteWithUsers: exceeded max user limit");
                            callback.onError(4, ErrorCodeUtils.convertToSDKErrorMessage(4));
                            return;
                        }
                    }
                }

                // Groups invitees by orgId, keeping input order within each org. For example,
                // (o1,a),(o1,b),(o2,c) becomes {o1:[a,b], o2:[c]}. A repeated user is added twice,
                // and a null orgId becomes a null key, which HashMap allows.
                Map<String, List<String>> orgIds = new HashMap<>();
                for (User user :
                        users) {
                    String orgId = user.getOrgId();
                    String uniqueId = user.getUniqueId();
                    if (orgIds.keySet().contains(orgId)) {
                        orgIds.get(orgId).add(uniqueId);
                    } else {
                        List<String> uniqueIds = new ArrayList<>();
                        uniqueIds.add(uniqueId);
                        orgIds.put(orgId, uniqueIds);
                    }
                }
                InviteesVO inviteesVO = new InviteesVO();
                inviteesVO.setOrgIds(orgIds);

                // Every user in this path is sent through setOrgIds, even those in the caller's
                // own org. The fixed arguments 200, null, true, true are the same as in
                // inviteUsersWithOrgId.
                binderInteractor.inviteMembers(inviteesVO, 200, null, true, true, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "inviteWithUsers success");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "inviteWithUsers: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteWithUsers: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    /**
     * Continues inviteMembers(orgId, uniqueIds, ...) after the binder loads. It follows the same
     * steps as inviteWithUsers (cap fetch, owner-only limit check, single invite), but for
     * invitees from one org.
     */
    private void inviteUsersWithOrgId(final String orgId,
                                       final List<String> uniqueIds,
                                       final ApiCallback<Void> callback) {
        Log.i(TAG, "inviteUsersWithOrgId() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, callback);
        // The individual-chat check runs before the list check, so an individual chat reports code
        // 9 even when uniqueIds is also empty.
        if (chat.isIndividualChat()) {
            Log.e(TAG, "inviteUsersWithOrgId: can't invite member for individual chat");
            callback.onError(9, ErrorCodeUtils.convertToSDKErrorMessage(9));
            return;
        }
        // A null list and an empty list both end here with code 7, before any cap fetch.
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            Log.e(TAG, "inviteUsersWithOrgId: no uniqueId specified.");
            callback.onError(7, ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                int willTotalMember = 0;

                //Get user count for max member check
                if (userBinder != null && userBinder.isOwner()) {
                    List<BinderMember> memberList = userBinder.getInnerBinder().getMembers();
                    for (BinderMember member :
                            memberList) {
                        // A member is counted unless its orgId equals orgId and its uniqueId is in
                        // the list. Objects.equals treats two nulls as equal, so a null orgId
                        // matches only members whose orgId is also null.
                        if (!Objects.equals(orgId, member.getOrgId())
                                || !uniqueIds.contains(member.getUniqueId()))
                            willTotalMember++;
                    }

                    long memberLimit = UserCapUtil.getBoardUsersMax();
                    if (memberLimit > 0) {
                        // Same arithmetic as inviteWithUsers. For example, with a limit of 5, 3
                        // counted members and 2 ids, 2 + 3 = 5 exceeds 4, so code 4 is reported.
                        if (memberLimit - 1 < uniqueIds.size() + willTotalMember) {
                            Log.e(TAG, "inviteUsersWithOrgId: exceeded max user limit");
                            callback.onError(4, ErrorCodeUtils.convertToSDKErrorMessage(4));
                            return;
                        }
                    }
                }

                InviteesVO inviteesVO = new InviteesVO();
                // TextUtils.isEmpty is true for both null and "", and either sends the ids through
                // setUniqueIds. Any other orgId sends a one-entry map holding the caller's own
                // list, since HashMap.put stores the reference it is given.
                if (!TextUtils.isEmpty(orgId)) {
                    //external users invite
                    HashMap<String, List<String>> orgIds = new HashMap<>();
                    orgIds.put(orgId, uniqueIds);
                    inviteesVO.setOrgIds(orgIds);
                } else {
                    //Same Org users invite
                    inviteesVO.setUniqueIds(uniqueIds);
                }

                // Sent with the same fixed arguments as in inviteWithUsers; on success the caller
                // receives null.
                binderInteractor.inviteMembers(inviteesVO, 200, null, true, true, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "inviteUsersWithOrgId success");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "inviteUsersWithOrgId: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteUsersWithOrgId: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                final String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }
}
