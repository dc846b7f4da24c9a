package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

public interface BinderInteractor extends Interactor {

    // Board permission bit flags
    public static final int BOARD_DELETE_OTHERS_MSG = 1;
    /**
     * Each flag is a distinct power of two, so flags combine with bitwise OR and are tested with
     * AND. For example, BOARD_SEND_MSG | BOARD_UPLOAD_FILE is 128 | 512 = 640. (640 &
     * BOARD_UPLOAD_FILE) is non-zero, while (640 & BOARD_SIGN_FILE) is 0.
     */
    public static final int BOARD_DELETE_OTHERS_COMMENT = 1 << 1;
    public static final int BOARD_DELETE_OTHERS_FILE = 1 << 2;
    public static final int BOARD_DELETE_OTHERS_ANNOTATION = 1 << 3;
    public static final int BOARD_HISTORY_FROM_JOIN = 1 << 4;
    public static final int BOARD_INVITE_BOARD_MEMBER = 1 << 5;
    public static final int BOARD_SHARE_CONTENT = 1 << 6;

    /**
     * The fourteen flags use bits 0 through 13, so a mask with every permission set is (1 << 14) -
     * 1 = 16383. Any new flag must take bit 14 or higher so that it does not collide with an
     * existing one.
     */
    public static final int BOARD_SEND_MSG = 1 << 7;
    public static final int BOARD_ADD_COMMENT = 1 << 8;
    public static final int BOARD_UPLOAD_FILE = 1 << 9;
    public static final int BOARD_SIGN_FILE = 1 << 10;
    public static final int BOARD_ADD_ANNOTATION = 1 << 11;
    public static final int BOARD_COPY_TO_OTHER_BINDER = 1 << 12;
    public static final int BOARD_SAVE_TO_ALBUM = 1 << 13;

    /**
     * These are seven distinct lowercase string tags, one per object kind. No method in this
     * interface takes them as a parameter.
     */
    public static final String QUERY_OBJECT_PARAM_TYPE_FEED = "feed";
    public static final String QUERY_OBJECT_PARAM_TYPE_FILE = "file";
    public static final String QUERY_OBJECT_PARAM_TYPE_PAGE = "page";
    public static final String QUERY_OBJECT_PARAM_TYPE_SIGNATURE = "signature";
    public static final String QUERY_OBJECT_PARAM_TYPE_TODO = "todo";
    public static final String QUERY_OBJECT_PARAM_TYPE_TRANSACTION = "transaction";
    public static final String QUERY_OBJECT_PARAM_TYPE_FLOW = "flow";

    void setOnBinderTeamsCallback(OnBinderTeamCallback callback);

    void setOnTransactionCallback(OnTransactionCallback callback);

    void init(OnBinderCallback callback);

    /**
     * This second init form also registers an OnBinderTagCallback, which receives tag created,
     * updated and deleted batches. The first form takes only the main binder listener.
     */
    void init(OnBinderCallback callback, OnBinderTagCallback tagCallback);

    /**
     * A binder can be loaded either by its id string or by a UserBinder. The outcome comes back as
     * a Constants.BinderState, while isLoadSuccess answers synchronously.
     */
    void load(String binderId, Callback<Constants.BinderState> callback);

    void load(UserBinder binderId, Callback<Constants.BinderState> callback);

    boolean isLoadSuccess();

    void setOnRoomUserCallback(OnRoomUserCallback callback);

    BinderObject getBinder();

    UserBinder getUserBinder();

    boolean canWrite();

    BinderResource getMeetRecordResource(long downloadId);

    /**
     * The no-argument form is deprecated. The downloadId overload selects one recording resource,
     * and getAllMeetRecordResources returns every one as a list.
     */
    @Deprecated
    BinderResource getMeetRecordResource();

    List<BinderResource> getAllMeetRecordResources();

    boolean isMeetAutoRecordingEnabled();

    void retrieveMembers(Callback<List<BinderMember>> callback);

    /**
     * Members arrive asynchronously, and this overload lets the caller state whether cached data
     * is acceptable. retrieveDeletedUsers, by contrast, returns its list directly without a
     * callback.
     */
    void retrieveMembers(boolean useCache, Callback<List<BinderMember>> callback);

    List<BinderMember> retrieveDeletedUsers();

    void retrieveTeams(Callback<List<BinderMember>> callback);

    void copyResource(BinderResource source, UserBinder targetBinder, BinderFolder folder, String objectId, Callback<Void> callback);

    /**
     * This short form names no target binder or folder. The longer overload above supplies both
     * explicitly.
     */
    void copyResource(BinderResource source, String objectId, Callback<Void> callback);

    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback callback);

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    /**
     * Each public-view-URL operation has one form that takes a BinderResource and one that does
     * not. The email variants send to a list of addresses along with a summary text.
     */
    void emailPublicViewUrl(BinderResource resource, List<String> to, String summary, Callback<Void> callback);

    void emailPublicViewUrl(List<String> to, String summary, Callback<Void> callback);

    void inviteMembers(InviteesVO invitees, int role, String sender, boolean notify, Callback<Void> callback);

    /**
     * The three inviteMembers overloads each add one boolean to the previous form, first sync and
     * then force. The shorter forms leave those two choices to the implementation.
     */
    void inviteMembers(InviteesVO invitees, int role, String sender, boolean notify, boolean sync, Callback<Void> callback);

    void inviteMembers(InviteesVO invitees, int role, String sender, boolean notify, boolean sync, boolean force, Callback<Void> callback);

    void changeMemberRole(BinderMember member, int role, Callback<Void> callback);

    void setMemberAsOwner(BinderMember member, Callback<Void> callback);

    boolean isOwnerDelegateEnabled();

    void setOwnerDelegateEnabled(boolean enabled, Callback<Void> callback);

    void setMemberAsDelegate(BinderMember member, boolean enabled, Callback<Void> callback);

    /**
     * Members can be removed in bulk by user ids and emails together, or one BinderMember at a
     * time through the overload below.
     */
    void removeMember(List<String> userIds, List<String> emails, Callback<Void> callback);

    void removeMember(BinderMember member, Callback<Void> callback);

    void renameBinder(String name, Callback<Void> callback);

    void updateThumbnail(String filePath, String url, Callback<Void> callback);

    void updateDescription(String description, Callback<Void> callback);

    void leaveWaitingRoom(SessionRoster roomUser, Callback<Void> callback);

    void retrieveMembersRSVPStatus(UserBinder userBinder, List<String> emails, boolean check_board_member, Callback<Map<String, Integer>> callback);

    void setRoomUserStatus(SessionRoster roomUser, Constants.WaitingStatus status, Callback<Void> callback);

    void createRoomUser(String userId, Callback<Void> callback);

    void subscribeMembers(Callback<List<BinderMember>> callback);

    void subscribeMembers(boolean useCache, Callback<List<BinderMember>> callback);

    /**
     * Teams are modelled as BinderMember lists here, in retrieveTeams and in OnBinderTeamCallback,
     * rather than as a separate type.
     */
    void subscribeTeams(Callback<List<BinderMember>> callback);

    void subscribeTags(Callback<List<BinderTag>> callback);

    void subscribeRoomUsers(Callback<List<SessionRoster>> callback);

    void subscribeTransactions(Callback<List<BinderTransaction>> callback);

    void sendTypingIndication(Callback<Void> callback);

    void updateACDRequest(int status, String requestId, String agent, Callback<Void> callback);

    void createSignatureFile(BinderFile binderFile, boolean required, String documentId, Callback<SignatureFile> callback);

    void updateSignatureFile(BinderFile file, String name, String message, boolean reviewRequired, Callback<Void> callback);

    void deleteSignatureFile(BinderFile binderFile, Callback<Void> callback);

    void reorderSignees(List<BinderSignee> signees, BinderFile binderFile, Callback<Void> callback);

    void submitSignatureFile(BinderFile binderFile, Callback<Void> callback);

    void finalizeSignatureFile(BinderFile binderFile, Callback<Void> callback);

    void declineSignatureFile(BinderFile binderFile, String reason, Callback<Void> callback);

    void duplicateBinder(String name, Callback<UserBinder> callback);

    void fetchFeedStatus(BinderFeed feed, Callback<List<ReadStatus>> callback);

    void setFeedUnread(BinderFeed feed, Callback<Void> callback);

    void createTags(Map<String, String> tags, Callback<Void> callback);

    void createUniqueTags(Map<String, String> tags, Callback<Void> callback);

    void fetchEntityBySequence(String objectId, long seq, Callback<EntityBase> callback);

    /**
     * This method takes four separate recipient lists plus a list of policy maps. It then takes
     * the same role, sender and notify values as inviteMembers, followed by autoJoin and isGroup
     * flags.
     */
    void sendInvite(List<String> userIds, List<String> emails, List<String> noHimIds, List<String> teamIds, List<Map<String, Object>> policies,
                    int role, String sender, boolean notify, boolean autoJoin, boolean isGroup, Callback<Void> callback);

    void decryptFile(BinderFile binderFile, String digest, Callback<Void> callback);

    void deleteBinder(Callback<Void> callback);

    void fetchFlow(EntityBase object, Callback<BinderFlow> callback);

    void createTodo(String name, String description, List<String> assignees, Callback<BinderFlow> callback);

    void deleteTodo(BinderFlow flow, Callback<Void> callback);

    void fetchOwnerCap(Callback<Map<String, Object>> callback);

    void fetchBots(Callback<List<Bot>> callback);

    void copyTodo(BinderFlow flow, UserBinder binderFile, Callback<Void> callback);

    void inCreaseUseCount(String type, String name, long count, Callback<Void> callback);

    /**
     * ReadStatus is a plain mutable holder with public fields. It is returned in fetchFeedStatus
     * lists and passed to onUserEnterBinder. A new instance has member null, timestamp 0 and
     * exacttime false until someone assigns them.
     */
    class ReadStatus {
        public BinderMember member;
        public long timestamp = 0;
        public boolean exacttime = false;
    }

    void cleanup();

    void setSendNotificationOff(boolean isSendNotifyOff);

    boolean isSendNotificationOff();

    String getBinderEmail();

    void mute(boolean mute, Callback<Void> callback);

    /**
     * The transaction, room-user, tag and team listeners all share one shape. Each has separate
     * calls for created, updated and deleted items, and each call receives the list of affected
     * entries.
     */
    interface OnTransactionCallback {
        void onBinderTransactionsCreated(List<BinderTransaction> transactions);

        void onBinderTransactionsUpdated(List<BinderTransaction> transactions);

        void onBinderTransactionsDeleted(List<BinderTransaction> transactions);
    }

    interface OnRoomUserCallback {
        void onRoomUsersCreated(List<SessionRoster> createdRoomUsers);

        void onRoomUsersUpdated(List<SessionRoster> updatedRoomUsers);

        void onRoomUsersDeleted(List<SessionRoster> deletedRoomUsers);
    }

    /**
     * Implementers must provide all fifteen methods: load and up-to-date outcomes with error
     * codes, binder changes, member batches, typing, thumbnail, routing, RSVP and user-entry
     * events. The two classes below supply empty bodies for every method.
     */
    interface OnBinderCallback {
        void onBinderLoadSuccess(boolean freshCopy);

        void onBinderLoadFailed(int errCode, String errMessage);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errCode, String errMessage);

        void onBinderLoadError(int errCode, String errMessage);

        void onBinderUpdated();

        void onBinderDeleted();

        void onBinderMembersCreated(List<BinderMember> createdList);

        void onBinderMembersUpdated(List<BinderMember> updatedList);

        void onBinderMembersDeleted(List<BinderMember> deletedList);

        void onBinderMemberTyping(BinderMember binderMember, long ts);

        void onBinderThumbnailUpdated();

        void onBinderRoutingStatusUpdated();

        void onBinderRSVPUpdated();

        void onUserEnterBinder(ReadStatus status);
    }

    interface OnBinderTagCallback {
        void onBinderTagsCreated(List<BinderTag> createdList);

        void onBinderTagsUpdated(List<BinderTag> updatedList);

        void onBinderTagsDeleted(List<BinderTag> deletedList);
    }

    interface OnBinderTeamCallback {
        void onBinderTeamsCreated(List<BinderMember> createdList);

        void onBinderTeamsUpdated(List<BinderMember> updatedList);

        void onBinderTeamsDeleted(List<BinderMember> deletedList);
    }

    /**
     * Implements every OnBinderCallback method as a no-op, so a subclass overrides only the events
     * it handles. Because it is a class nested in an interface, it is implicitly public and
     * static.
     */
    static class BinderCallbackAdapter implements OnBinderCallback {
        @Override
        public void onBinderLoadSuccess(boolean freshCopy) {
        }

        @Override
        public void onBinderLoadFailed(int errCode, String errMessage) {
        }

        @Override
        public void onBinderUpToDate() {
        }

        @Override
        public void onBinderUpToDateFailed(int errCode, String errMessage) {
        }

        @Override
        public void onBinderLoadError(int errCode, String errMessage) {
        }

        @Override
        public void onBinderUpdated() {
        }

        @Override
        public void onBinderDeleted() {
        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> createdList) {
        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> updatedList) {
        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> deletedList) {
        }

        @Override
        public void onBinderMemberTyping(BinderMember binderMember, long ts) {
        }

        @Override
        public void onBinderThumbnailUpdated() {
        }

        @Override
        public void onBinderRoutingStatusUpdated() {
        }

        @Override
        public void onBinderRSVPUpdated() {
        }

        @Override
        public void onUserEnterBinder(ReadStatus rs) {
        }
    }

    /**
     * Behaves exactly like BinderCallbackAdapter, with empty bodies for all fifteen methods, so it
     * can serve as a listener that ignores every event.
     */
    static class EmptyOnBinderCallback implements OnBinderCallback {

        @Override
        public void onBinderLoadSuccess(boolean freshCopy) {
        }

        @Override
        public void onBinderLoadFailed(int errCode, String errMessage) {
        }

        @Override
        public void onBinderUpToDate() {
        }

        @Override
        public void onBinderUpToDateFailed(int errCode, String errMessage) {
        }

        @Override
        public void onBinderLoadError(int errCode, String errMessage) {
        }

        @Override
        public void onBinderUpdated() {
        }

        @Override
        public void onBinderDeleted() {
        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> createdList) {
        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> updatedList) {
        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> deletedList) {
        }

        @Override
        public void onBinderMemberTyping(BinderMember binderMember, long ts) {
        }

        @Override
        public void onBinderThumbnailUpdated() {
        }

        @Override
        public void onBinderRoutingStatusUpdated() {
        }

        @Override
        public void onBinderRSVPUpdated() {
        }

        @Override
        public void onUserEnterBinder(ReadStatus rs) {
        }
    }
}
