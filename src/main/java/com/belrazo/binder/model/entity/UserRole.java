package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONObject;

/**
 * Immutable set of privileges, built only through from(). Every field is final and the privilege
 * groups have no setters.
 */
public final class UserRole {

    private final boolean isDefault;
    private final int template;
    private final ConversationPrivilege conversationPrivilege;
    private final MeetPrivilege meetPrivilege;
    private final RelationPrivilege relationPrivilege;
    private final FilePrivilege filePrivilege;
    private final RoutingPrivilege routingPrivilege;
    private final ContactPrivilege contactPrivilege;

    private UserRole(boolean isDefault, int template, ConversationPrivilege conversationPrivilege, MeetPrivilege meetPrivilege,
                     RelationPrivilege relationPrivilege, FilePrivilege filePrivilege,
                     RoutingPrivilege routingPrivilege, ContactPrivilege contactPrivilege) {
        this.isDefault = isDefault;
        this.template = template;
        this.conversationPrivilege = conversationPrivilege;
        this.meetPrivilege = meetPrivilege;
        this.relationPrivilege = relationPrivilege;
        this.filePrivilege = filePrivilege;
        this.routingPrivilege = routingPrivilege;
        this.contactPrivilege = contactPrivilege;
    }

    /**
     * A present key wins even when its value is false. The default applies only when the key is
     * absent.
     */
    private static boolean readBoolean(JsonResponseData json, String key, boolean defaultValue) {
        if (json.hasKey(key)) {
            return json.boolValueWithKey(key);
        }
        return defaultValue;
    }

    /**
     * Builds a role from server data. A null json or a missing section is replaced by an empty
     * object, so every flag falls back to its default instead of failing. isRelation selects the
     * defaults for several flags and for the template.
     */
    public static UserRole from(JsonResponseData json, boolean isRelation) {
        // One empty object is reused for every missing section. It is only read, never written.
        JsonResponseData jsonObject = new JsonResponseData(new JSONObject());
        JsonResponseData _json = json == null ? jsonObject : json;
        JsonResponseData _jsonConversation = _json.dataWithKey("chat");
        if (_jsonConversation == null) {
            _jsonConversation = jsonObject;
        }
        JsonResponseData _jsonMeet = _json.dataWithKey("meet");
        if (_jsonMeet == null) {
            _jsonMeet = jsonObject;
        }
        JsonResponseData _jsonRelation = _json.dataWithKey("relation");
        if (_jsonRelation == null) {
            _jsonRelation = jsonObject;
        }
        JsonResponseData _jsonFile = _json.dataWithKey("file");
        if (_jsonFile == null) {
            _jsonFile = jsonObject;
        }
        JsonResponseData _jsonRouting = _json.dataWithKey("routing");
        if (_jsonRouting == null)
            _jsonRouting = jsonObject;
        JsonResponseData _jsonContact = _json.dataWithKey("contact");
        if (_jsonContact == null)
            _jsonContact = jsonObject;


        // Start chat, invite from contacts and show read receipt default to isRelation. Invite by
        // email defaults to false. Sending messages and owner removal default to true. Arguments
        // are positional booleans, so they must follow the constructor's order; a swap still
        // compiles.
        ConversationPrivilege conversationPrivilege = new ConversationPrivilege(
            readBoolean(_jsonConversation, "can_start_chat", isRelation),
            readBoolean(_jsonConversation, "can_invite_from_contact", isRelation),
            readBoolean(_jsonConversation, "can_invite_by_email", false),
            readBoolean(_jsonConversation, "can_send_message", true),
            readBoolean(_jsonConversation, "can_show_read_receipt", isRelation),
            readBoolean(_jsonConversation, "can_owner_remove_member", true));

        // Every meet action is allowed unless the data turns it off.
        MeetPrivilege meetPrivilege = new MeetPrivilege(
            readBoolean(_jsonMeet, "can_start_instant_meet", true),
            readBoolean(_jsonMeet, "can_schedule_meet", true),
            readBoolean(_jsonMeet, "can_share_screen", true),
            readBoolean(_jsonMeet, "can_share_file", true),
            readBoolean(_jsonMeet, "can_turn_on_camera", true));

        // Adding local users is allowed by default only for relation roles.
        RelationPrivilege relationPrivilege = new RelationPrivilege(
            readBoolean(_jsonRelation, "can_add_local_user", isRelation));

        // Most file actions default to true. Public links default to false, and creating
        // signatures defaults to isRelation. The order must match the FilePrivilege constructor.
        FilePrivilege filePrivilege = new FilePrivilege(
            readBoolean(_jsonFile, "can_add_file", true),
            readBoolean(_jsonFile, "can_create_clip", true),
            readBoolean(_jsonFile, "can_share_publiclink", false),
            readBoolean(_jsonFile, "can_share_internally", true),
            readBoolean(_jsonFile, "can_create_note", true),
            readBoolean(_jsonFile, "can_create_sign", isRelation),
            readBoolean(_jsonFile, "can_sign_files", true),
            readBoolean(_jsonFile, "can_create_location", true),
            readBoolean(_jsonFile, "can_download_file", true),
            readBoolean(_jsonFile, "can_create_whiteboard", true));

        RoutingPrivilege routingPrivilege = new RoutingPrivilege(readBoolean(_jsonRouting, "can_accept_acd", true));

        ContactPrivilege contactPrivilege = new ContactPrivilege(readBoolean(_jsonContact, "can_access_business_directory", true));

        // A role counts as default unless the data says otherwise.
        boolean isDefault = readBoolean(_json, "is_default", true);
        // Without a template value, relation roles get 0 (timeline) and others get 1 (dashboard).
        int template = isRelation ? 0 : 1;
        if (_json.hasKey("template")) {
            String templateStr = _json.stringValueWithKey("template");
            // An empty string keeps the default. A non-numeric value makes parseInt throw
            // NumberFormatException out of from().
            if (!TextUtils.isEmpty(templateStr)) {
                template = Integer.parseInt(templateStr);
            }
        }

        return new UserRole(isDefault, template, conversationPrivilege, meetPrivilege, relationPrivilege, filePrivilege, routingPrivilege, contactPrivilege);
    }

    /**
     * Can start a new conversation
     *
     * @return true if you can create a conversation
     */
    public boolean canCreateConversation() {
        return conversationPrivilege.canCreateConversation;
    }

    /**
     * Allow the user to start a meet
     *
     * @return true if the member can start a meet
     */
    public boolean canStartMeet() {
        return meetPrivilege.canStartMeet;
    }

    /**
     * Allow the user to schedule a meet
     *
     * @return true if the member can schedule a meet
     */
    public boolean canScheduleMeet() {
        return meetPrivilege.canScheduleMeet;
    }

    /**
     * Allow the user to turn on the camera during meet
     *
     * @return true means the user can turn on the camera
     */
    public boolean canTurnOnCamera() {
        return meetPrivilege.canTurnOnCamera;
    }

    /**
     * Allow the user to share screen to the participants in the meet
     *
     * @return true means the user can share screen
     */
    public boolean canShareScreen() {
        return meetPrivilege.canShareScreen;
    }


    /**
     * Allow the user to share files to the participants in the meet
     *
     * @return true means the user can share file
     */
    public boolean canShareFile() {
        return meetPrivilege.canShareFile;
    }

    /**
     * Can invite participants from contacts into a conversation
     *
     * @return true if you can use your contacts to invite others
     */
    public boolean canInviteContactFromConversation() {
        return conversationPrivilege.canInviteContactFromConversation;
    }

    /**
     * Can send chat message to the conversation
     *
     * @return true if you can send chat message to conversation
     */
    public boolean canSendChatMessage() {
        return conversationPrivilege.canSendChatMessage;
    }

    /**
     * Can add new file
     *
     * @return true if you can add file to binder
     */
    public boolean canAddFile() {
        return filePrivilege.canAddFile;
    }

    /**
     * Can create clip in the binder
     *
     * @return true if you can create a clip
     */
    public boolean canCreateClip() {
        return filePrivilege.canCreateClip;
    }

    /**
     * Can share file by public link
     *
     * @return true if you can share file by public link
     */
    public boolean canShareExternally() {
        return filePrivilege.canSharePublicLink;
    }

    /**
     * Can share file internally
     *
     * @return true if you can share file internally
     */
    public boolean canShareInternally() {
        return filePrivilege.canShareInternally;
    }

    /**
     * You can create note in this binder
     *
     * @return true if you can create a note
     */
    public boolean canCreateNote() {
        return filePrivilege.canCreateNote;
    }

    /**
     * Can create sign
     *
     * @return true if you can create a sign
     */
    public boolean canCreateSign() {
        return filePrivilege.canCreateSign;
    }

    /**
     * Whether the owner can remove members
     *
     * @return true if the owner can remove members
     */
    public boolean canOwnerRemoveMember() {
        return conversationPrivilege.canOwnerRemoveMember;
    }

    /**
     * You can sign files
     *
     * @return true if you can sign a file
     */
    public boolean canSignFile() {
        return filePrivilege.canSignFile;
    }

    /**
     * You can create location in this binder
     *
     * @return true if you can create location
     */
    public boolean canCreateLocation() {
        return filePrivilege.canCreateLocation;
    }

    /**
     * create the whiteboard
     *
     * @return true means you can create whiteboard
     */
    public boolean canCreateWhiteboard() {
        return filePrivilege.canCreateWhiteboard;
    }

    /**
     * Is the read receipt needed to show
     *
     * @return true means need to show the read receipt
     */
    public boolean isReadReceiptShown() {
        return conversationPrivilege.isReadReceiptShown;
    }

    /**
     * Any template other than 0 or 1 makes both showTimeline and showDashboard false.
     */
    public boolean showTimeline() {
        return template == 0;
    }

    public boolean showDashboard() {
        return template == 1;
    }

    /**
     * Create relationship
     *
     * @return true if you can create relationship
     */
    public boolean canCreateRelation() {
        return relationPrivilege.canCreate;
    }

    /**
     * if you can download file
     *
     * @return true if you can download
     */
    public boolean canDownloadFile() {
        return filePrivilege.canDownloadFile;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Can accept ACD routing
     *
     * @return true if you can accept ACD
     */
    public boolean canAcceptACD() {
        return routingPrivilege.canAcceptACD;
    }

    /**
     * Is this user can access the businessDirectory
     *
     * @return true if the user can access the businessDirectory
     */
    public boolean canAccessBusinessDirectory() {
        return contactPrivilege.canAccessBusinessDirectory;
    }

    @Override
    public String toString() {
        return "UserRole{" +
            "mIsDefault=" + isDefault +
            ", mTemplate=" + template +
            ", mConversationPrivilege=" + conversationPrivilege +
            ", mMeetPrivilege=" + meetPrivilege +
            ", mRelationPrivilege=" + relationPrivilege +
            ", mFilePrivilege=" + filePrivilege +
            '}';
    }

    /**
     * Chat flags, fixed at construction.
     */
    private final static class ConversationPrivilege {
        final boolean canCreateConversation;
        final boolean canInviteContactFromConversation;
        final boolean canInviteByEmail;
        final boolean canSendChatMessage;
        final boolean isReadReceiptShown;
        final boolean canOwnerRemoveMember;

        ConversationPrivilege(boolean canCreateConversation,
                              boolean canInviteContactFromConversation, boolean canInviteByEmail,
                              boolean canSendChatMessage,
                              boolean isReadReceiptShown,
                              boolean canOwnerRemoveMember) {
            this.canCreateConversation = canCreateConversation;
            this.canInviteContactFromConversation = canInviteContactFromConversation;
            this.canInviteByEmail = canInviteByEmail;
            this.canSendChatMessage = canSendChatMessage;
            this.isReadReceiptShown = isReadReceiptShown;
            this.canOwnerRemoveMember = canOwnerRemoveMember;
        }

        @Override
        public String toString() {
            return "ConversationPrivilege{" +
                "mCanCreate=" + canCreateConversation +
                ", mCanInviteFromContact=" + canInviteContactFromConversation +
                ", mCanInviteByEmail=" + canInviteByEmail +
                ", mCanSendMessage=" + canSendChatMessage +
                ", mShowReadReceipt=" + isReadReceiptShown +
                ", mCanOwnerRemoveMember=" + canOwnerRemoveMember +
                '}';
        }
    }

    /**
     * Meet flags, fixed at construction.
     */
    private final static class MeetPrivilege {
        final boolean canStartMeet;
        final boolean canScheduleMeet;
        final boolean canShareScreen;
        final boolean canShareFile;
        final boolean canTurnOnCamera;

        MeetPrivilege(boolean canStartMeet, boolean canScheduleMeet,
                      boolean canShareScreen,
                      boolean canShareFile, boolean canTurnOnCamera) {
            this.canStartMeet = canStartMeet;
            this.canScheduleMeet = canScheduleMeet;
            this.canShareScreen = canShareScreen;
            this.canShareFile = canShareFile;
            this.canTurnOnCamera = canTurnOnCamera;
        }

        @Override
        public String toString() {
            return "MeetPrivilege{" +
                "mCanStart=" + canStartMeet +
                ", mCanSchedule=" + canScheduleMeet +
                ", mCanShareScreen=" + canShareScreen +
                ", mCanShareFile=" + canShareFile +
                ", mCanTurnOnCamera=" + canTurnOnCamera +
                '}';
        }
    }

    private final static class RelationPrivilege {
        final boolean canCreate;

        RelationPrivilege(boolean canCreate) {
            this.canCreate = canCreate;
        }

        @Override
        public String toString() {
            return "RelationPrivilege{" +
                "mCanCreate=" + canCreate +
                '}';
        }
    }

    /**
     * File flags, fixed at construction. The ten constructor arguments are all booleans, so the
     * compiler cannot catch a swapped pair.
     */
    private final static class FilePrivilege {
        final boolean canAddFile;
        final boolean canCreateClip;
        final boolean canSharePublicLink;
        final boolean canShareInternally;
        final boolean canCreateNote;
        final boolean canCreateSign;

        final boolean canSignFile;
        final boolean canCreateLocation;
        final boolean canDownloadFile;

        final boolean canCreateWhiteboard;

        FilePrivilege(boolean canAddFile, boolean canCreateClip, boolean canSharePublicLink,
                      boolean canShareInternally, boolean canCreateNote, boolean canCreateSign,
                      boolean canSignFile, boolean canCreateLocation, boolean canDownloadFile, boolean canCreateWhiteboard) {
            this.canAddFile = canAddFile;
            this.canCreateClip = canCreateClip;
            this.canSharePublicLink = canSharePublicLink;
            this.canShareInternally = canShareInternally;
            this.canCreateNote = canCreateNote;
            this.canCreateSign = canCreateSign;
            this.canSignFile = canSignFile;
            this.canCreateLocation = canCreateLocation;
            this.canDownloadFile = canDownloadFile;
            this.canCreateWhiteboard = canCreateWhiteboard;
        }

        @Override
        public String toString() {
            return new StringBuffer("FilePrivilege{")
                .append("mCanAddFile=").append(canAddFile)
                .append(", mCanCreateClip=").append(canCreateClip)
                .append(", mCanSharePublicLink=").append(canSharePublicLink)
                .append(", mCanShareInternally=").append(canShareInternally)
                .append(", mCanCreateNote=").append(canCreateNote)
                .append(", mCanCreateSign=").append(canCreateSign)
                .append(", mCanSignFile=").append(canSignFile)
                .append(", mCanCreateLocation=").append(canCreateLocation)
                .append(", mCanDownloadFile=").append(canDownloadFile)
                .append(", mCanCreateWhiteboard").append(canCreateWhiteboard)
                .append('}').toString();

        }
    }

    private final static class RoutingPrivilege {
        final boolean canAcceptACD;

        RoutingPrivilege(boolean canAcceptACD) {
            this.canAcceptACD = canAcceptACD;
        }

        @Override
        public String toString() {
            return "RoutingPrivilege{" +
                "mCanAcceptACD=" + canAcceptACD +
                '}';
        }
    }

    private final static class ContactPrivilege {
        final boolean canAccessBusinessDirectory;

        ContactPrivilege(boolean canAccessBusinessDirectory) {
            this.canAccessBusinessDirectory = canAccessBusinessDirectory;
        }

        @Override
        public String toString() {
            return "ContactPrivilege{" +
                "canAccessBusinessDirectory=" + canAccessBusinessDirectory +
                '}';
        }
    }
}
