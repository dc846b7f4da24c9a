/*
 * Defines integer action codes, each EVENT_BASE plus an offset, and a mutable event object that
 * carries one code with an optional sender, a free-form tag and a Bundle of arguments. Receivers
 * read the code through getId() and compare it with these constants. The source is set only in the
 * constructor. The tag and arguments are attached afterwards through setters and stay null until
 * then.
 */
package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

public class ActionEvent {
    /**
     * Every code below is this base plus an offset, so all values fall between 101 and 216, well
     * apart from CoreEvent's 501 to 514 and MessageEvent's 5001.
     */
    public final static int EVENT_BASE = 100;

    /**
     * Offsets are not declared in numeric order. Checked across the whole class, every value is
     * distinct. Offsets 16, 18, 33, 34, 57, 58, 59 and anything above 116 are unused, so a new
     * code should take one of those to avoid matching an existing case.
     */
    public final static int ACTION_SLIDING_MENU_BUTTON_CLICKED = EVENT_BASE + 1;
    public final static int ACTION_INVITEE_STATE_CHANGED = EVENT_BASE + 4;
    /**
     * Offsets 2, 3 and 4 are declared out of order. Only the numeric value matters to a receiver
     * comparing ids.
     */
    public final static int ACTION_REMOVE_INVITEE = EVENT_BASE + 3;
    public static final int ACTION_ADD_INVITEE = EVENT_BASE + 2;
    public final static int ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET = EVENT_BASE + 5;
    public static final int ACTION_GLOBAL_SEARCH = EVENT_BASE + 6;

    public static final int ACTION_COPY_RECORD_TO = EVENT_BASE + 7;
    public static final int ACTION_OPEN_TODO_DETAIL = EVENT_BASE + 8;
    public static final int ACTION_CLOSE_TODO_DETAIL = EVENT_BASE + 9;

    public static final int ACTION_TODO_COPY_MOVE = EVENT_BASE + 10;
    public static final int ACTION_BINDER_SELECTED = EVENT_BASE + 11;
    public final static int ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK = EVENT_BASE
            + 12;

    public static final int ACTION_TODO_ADD_ATTACHMENT = EVENT_BASE + 13;

    public static final int ACTION_COPY_CHAT_TO = EVENT_BASE + 14;
    public static final int ACTION_COPY_TODO_TO = EVENT_BASE + 15;
    public static final int ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET = EVENT_BASE + 17;
    public final static int ACTION_ADD_BUTTON_CLICKED = EVENT_BASE + 20;
    public static final int ACTION_IMPORT_BINDER_PAGES = EVENT_BASE + 21;
    /**
     * Offset 116 (value 216) is the highest in the class, even though it is declared among the low
     * offsets, so scanning only the nearby lines gives the wrong idea of what is free.
     */
    public static final int ACTION_NEW_ACTION_IMPORT_BINDER_PAGES = EVENT_BASE + 116;
    public final static int ACTION_ON_WEBCLIP_CREATED = EVENT_BASE + 22;
    public final static int ACTION_ON_UPLOAD_RESOURCE = EVENT_BASE + 23;
    public static final int ACTION_COPY_FILE_TO = EVENT_BASE + 24;
    public static final int ACTION_COPY_FILE_FROM_FILES_TO = EVENT_BASE + 25;

    public final static int ACTION_MOVE_FILE_FROM_FILES_TO = EVENT_BASE + 26;
    public static final int ACTION_BINDER_SEARCH = EVENT_BASE + 27;
    public static final int ACTION_CATEGORY_SELECTED = EVENT_BASE + 30;
    public final static int ACTION_SCROLL_TO_FEED = EVENT_BASE + 28;
    public static final int ACTION_CURRENT_CATEGORY_CHANGED = EVENT_BASE + 31;
    public static final int ACTION_DELETE_BINDER_SUCCESS = EVENT_BASE + 32;
    public final static int ACTION_ON_RENAME_BINDER_SUCCESS = EVENT_BASE + 36;

    /**
     * Offset 35 is declared after 36. Offsets 33 and 34 are never used.
     */
    public final static int ACTION_ON_BINDER_DELETED = EVENT_BASE + 35;

    public static final int ACTION_INVITEE_MEMBER_TO_LIVE_MEET = EVENT_BASE + 37;
    public static final int ACTION_INVITEE_MEMBERS_TO_ORG = EVENT_BASE + 38;
    public static final int ACTION_INVITEE_MEMBERS_TO_TEAM = EVENT_BASE + 44;

    /**
     * Offset 19 (value 119) is declared here, far from its numeric neighbours 17 and 20.
     */
    public static final int ACTION_COPY_FEED_RESOURCE_TO = EVENT_BASE + 19;
    public final static int ACTION_ASSIGN_FIELD_LABEL_CHANGED = EVENT_BASE
            + 64;

    public static final int ACTION_INVITEE_MEMBER_TO_CALL = EVENT_BASE + 61;

    public static final int ACTION_CHAT_VOICE_BUTTON_HOLD = EVENT_BASE + 62;
    public static final int ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD = EVENT_BASE
            + 63;

    public static final int ACTION_ON_BINDER_COVER_CHANGE_SUCCESS = EVENT_BASE + 65;

    public static final int ACTION_JUMP_TO_PAGE = EVENT_BASE + 69;

    public static final int ACTION_PROXY_CHANGE = EVENT_BASE + 67;

    public static final int ACTION_HIDE_PAGE_COMMENT_VIEW = EVENT_BASE + 68;

    public static final int ACTION_LOGOUT = EVENT_BASE + 70;
    public static final int ACTION_TODO_DELETED = EVENT_BASE + 71;
    public static final int ACTION_BINDER_CREATE = EVENT_BASE + 73;
    public static final int ACTION_BINDER_ADDFILL = EVENT_BASE + 72;
    public static final int ACTION_ACCEPT_BINDER_COPYFILL = EVENT_BASE + 77;
    public static final int ACTION_JOIN_BINDER = EVENT_BASE + 74;
    public static final int ACTION_JOIN_ORG = EVENT_BASE + 75;
    public static final int ACTION_OPEN_BINDER = EVENT_BASE + 76;
    public static final int ACTION_BINDER_TODO_COPY_MOVE = EVENT_BASE + 80;
    public static final int ACTION_FLOW_COPY_CHAT_TO = EVENT_BASE + 79;
    public static final int ACTION_ACCEPT_BINDER_OPEN = EVENT_BASE + 78;
    public static final int ACTION_TODO_FLOW_DETAIL_ADD_ATTACHMENT = EVENT_BASE + 81;
    public static final int ACTION_INVITEE_EMAIL_TO_ASSIGN_FIELD = EVENT_BASE + 82;
    public static final int ACTION_FLOW_SHARE_AGENT_FILE = EVENT_BASE + 83;
    public static final int ACTION_FLOW_IMPORT_BINDER_PAGES = EVENT_BASE + 84;
    public static final int ACTION_FLOW_COPY_FEED_RESOURCE_TO = EVENT_BASE + 85;
    public static final int ACTION_FLOW_COPY_PAGE_TO = EVENT_BASE + 86;

    public final static int ACTION_REMOVE_LAST_BINDER_ON_TABLET = EVENT_BASE + 87;
    public final static int ACTION_TODO_CLOSED = EVENT_BASE + 88;
    public final static int ACTION_TODO_REOPENED = EVENT_BASE + 89;
    public final static int ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX = EVENT_BASE + 90;

    public final static int ACTION_EXCEED_USER_CLOUD_MAX = EVENT_BASE + 91;

    public final static int ACTION_BINDER_PURE_TODO_COPY_MOVE = EVENT_BASE + 92;

    public final static int ACTION_FLOW_DELETED = EVENT_BASE + 93;

    public final static int ACTION_FLOW_DETAIL_CLOSED = EVENT_BASE + 94;

    public final static int ACTION_SHOW_HIGHLIGHTS_BADGE = EVENT_BASE + 95;

    public final static int ACTION_CHECKLIST_TEMPLATE_SELECT = EVENT_BASE + 96;

    /**
     * Same name as CoreEvent.ACTION_FLOW_ATTACHMENT_DELETE but a different value: 197 here, 507
     * there. The two cannot be swapped, so use the constant from the class whose event is being
     * posted.
     */
    public final static int ACTION_FLOW_ATTACHMENT_DELETE = EVENT_BASE + 97;

    public final static int ACTION_BINDER_INITIATE_AUDIO_CALL = EVENT_BASE + 98;

    /**
     * From here the offsets run without gaps from 99 to 115, ending at value 215.
     */
    public final static int ACTION_EVENT_MEETROOM_NOTIFICATION = EVENT_BASE
            + 99;

    public final static int ACTION_EVENT_LIMITE_PARTICIPANT_DIALOG_DISMISS = EVENT_BASE
            + 100;
    public final static int ACTION_EVENT_HIGHLIGHT_MENTION_SHOW_RIGHT_MENU = EVENT_BASE
            + 101;

    public final static int ACTION_EVENT_HIGHLIGHT_BOOKMARK_SHOW_RIGHT_MENU = EVENT_BASE
            + 102;

    public final static int ACTION_EVENT_DOWNLOAD_TRANSACTION_ATTACHMENT = EVENT_BASE
            + 103;

    public final static int ACTION_EVENT_UNLOAD_BOARD = EVENT_BASE
            + 104;
    public final static int ACTION_EVENT_NEW_CONTACT_ADDED = EVENT_BASE + 105;
    public final static int ACTION_EVENT_MEET_DETAILS_CLOSE = EVENT_BASE + 106;

    public final static int ACTION_INVITEE_MEMBER_TO_GLOBAL_SEARCH_FILTER = EVENT_BASE
            + 107;
    public final static int ACTION_INVITEE_MEMBER_TO_BINDER_SEARCH_FILTER = EVENT_BASE
            + 108;
    public final static int ACTION_TRANSACTION_MANDATORY_READ_ATTACHMENT = EVENT_BASE
            + 109;
    public final static int ACTION_TRANSACTION_READ_ATTACHMENT_DO_ACTION = EVENT_BASE
            + 110;
    public final static int ACTION_EVENT_OPEN_NEW_MEET_DETAILS = EVENT_BASE
            + 111;
    public final static int ACTION_EVENT_CAN_RESTART_MEET_LIST_FROM_CALENDAR = EVENT_BASE
            + 112;
    public final static int ACTION_EVENT_CLOSE_CONTENT_LIBRARY = EVENT_BASE
            + 113;
    public final static int ACTION_EVENT_LEAVE_MESSAGE_SUCCESS = EVENT_BASE
            + 114;

    public final static int ACTION_SWITCH_TO_TAB_BINDER_ACTION = EVENT_BASE
            + 115;

    /**
     * The codes from here down fill offsets skipped above (29, 39 to 56, 60 and 66). Check the
     * whole list, not just the tail, before picking a new value.
     */
    public final static int ACTION_UPDATE_CONTACTS_RESULT_COUNT = EVENT_BASE
            + 55;
    public final static int ACTION_SWITCH_TO_TODO = EVENT_BASE + 29;
    public static final int ACTION_GLS_CLICK_FEED = EVENT_BASE + 56;
    public final static int ACTION_UPDATE_BINDERS_RESULT_COUNT = EVENT_BASE + 54;

    public static final int ACTION_MY_ROLE_UPDATED_IN_BINDER = EVENT_BASE + 53;
    public static final int ACTION_UC_PBX_STATE = EVENT_BASE + 52;
    public final static int ACTION_CREATE_NEW_TEAM_SUCCESS = EVENT_BASE + 43;
    public static final int ACTION_IMPORT_AGENT_FILE = EVENT_BASE + 45;
    public static final int ACTION_SNAP_SCREEN_TO = EVENT_BASE + 42;

    public final static int ACTION_MEET_STARTED = EVENT_BASE + 46;
    public final static int ACTION_MEET_ENDED = EVENT_BASE + 47;

    public final static int ACTION_UPDATE_UNREAD_MSG_BADGE = EVENT_BASE + 48;
    public static final int ACTION_UC_CALL_STATUS_UPDATE = EVENT_BASE + 49;
    public static final int ACTION_UC_NEW_CALL_LOG = EVENT_BASE + 50;
    public static final int ACTION_INVITEE_MEMBER_TO_START_MEET = EVENT_BASE + 66;
    public static final int ACTION_INVITEE_MEMBER_TO_UC_MEET = EVENT_BASE + 51;

    public static final int ACTION_SAVE_AND_SHARE_BELRAZO_CLIP = EVENT_BASE + 41;
    public static final int ACTION_LIVE_MEET_COPY_PAGE_TO = EVENT_BASE + 39;
    public static final int ACTION_LIVE_MEET_IMPORT_BINDER_PAGES = EVENT_BASE + 40;

    public static final int ACTION_LIVE_MEET_SHARE_AGENT_FILE = EVENT_BASE + 60;

    /**
     * Holds one of the codes above, or -1 from the no-argument constructor, which matches none of
     * them.
     */
    private int id;
    /**
     * The object that raised the event. It is null when built through the constructors without a
     * source, and no setter exists, so it never changes after construction.
     */
    private Object source;
    /**
     * Arbitrary extra payload. It is null until setTag is called.
     */
    private Object tag;
    /**
     * Stores the Bundle reference passed to setArguments. It is null until then.
     */
    private Bundle arguments;

    /**
     * Gives id -1 and a null source. A receiver switching on the id will match no constant.
     */
    public ActionEvent() {
        this(null, -1);
    }

    public ActionEvent(int id) {
        this(null, id);
    }

    /**
     * Every constructor ends here, so tag and arguments always start null whichever one is used.
     */
    public ActionEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    /**
     * Returns null unless setArguments was called, so receivers must check before reading keys.
     */
    public Bundle getArguments() {
        return arguments;
    }

    public int getId() {
        return id;
    }

    public Object getSource() {
        return source;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Replaces any earlier Bundle rather than merging with it.
     */
    public void setArguments(Bundle bundle) {
        arguments = bundle;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
