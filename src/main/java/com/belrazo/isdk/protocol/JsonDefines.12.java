package com.belrazo.isdk.protocol;

/**
 * String constants for JSON keys and values used in the protocol, such as
 * user, retlist, search, board, flow, tag and user-state names.
 */
public interface JsonDefines
{

    //MX_USER_*
    public final String MX_USER_KEY_STATE            = "state";
    /**
     * Interface fields are implicitly public, static and final, so "public final" here and "public
     * static final" below declare the same kind of constant. Each one is a compile-time constant,
     * and Java copies its text into every class that reads it. After a value changes, those
     * classes must be recompiled, or they keep the old string.
     */
    public final String MX_USER_KEY_STATE_ERROR_TYPE = "error_type";

    public final String MX_USER_STATE_NONE           = "USER_STATE_NONE";
    public final String MX_USER_STATE_OFFLINE        = "USER_STATE_OFFLINE";
    public final String MX_USER_STATE_ONLINE         = "USER_STATE_ONLINE";
    public final String MX_USER_REQUEST_APP_BACKGROUND = "app_background";
    public final String MX_USER_REQUEST_ENTER_FOREGROUND = "enter_foreground";

    //MX_TAG_KEY_* when manually add tags
    public static final String MX_TAG_KEY_MEET_PARTICIPANT_VIDEO_ON  = "API_participant_video_on";
    public static final String MX_TAG_KEY_MEET_HOST_VIDEO_ON         = "API_host_video_on";
    public static final String MX_TAG_KEY_MEET_ALL_VIDEO_ON          = "API_all_video_on";
    public static final String MX_TAG_KEY_MEET_DISABLE_VIDEO         = "API_disable_video";
    public static final String MX_TAG_KEY_MEET_MUTE_PARTICIPANTS_UPON_ENTRY= "API_mute_participants_upon_entry";
    public static final String MX_TAG_KEY_MEET_HIDE_RECORDING_CTRL= "API_sdk_hide_recording_ctrl";
    /**
     * Unlike the other tag keys here, this value has no "API_" prefix and is all upper case.
     * Handling that relies on the prefix would skip it.
     */
    public static final String MX_TAG_KEY_MEET_RECORDING_STATE       = "START_WITH_RECORDING";
    public static final String MX_TAG_KEY_MEET_ORIGINAL_SESSION_KEY  = "API_originalSessionKey";

    public final String MX_RETLIST_FILE_ORDER_UPDATE = "file_order_update";
    public final String MX_RETLIST_PAGE_ORDER_UPDATE = "page_order_update";
    public final String MX_RETLIST_ORDER_UPDATE = "order_update";
    public final String MX_RETLIST_PAGE_UPDATE_FILE_THUMBNAIL_CHANGED = "file_thumbnail_update";
    public final String MX_RETLIST_PAGE_UPDATE_PAGE_THUMBNAIL_CHANGED = "page_thumbnail_update";
    /**
     * Page update types carry a "PAGE_" prefix. They are different strings from the bare "UPDATE"
     * of MX_RETLIST_UPDATE_UPDATE, and the two sets do not match each other.
     */
    public final String MX_RETLIST_PAGE_UPDATE_TYPE_CREATE = "PAGE_CREATE";
    public final String MX_RETLIST_PAGE_UPDATE_TYPE_DELETE = "PAGE_DELETE";
    public final String MX_RETLIST_PAGE_UPDATE_TYPE_UPDATE = "PAGE_UPDATE";
    //for response type
    public final String MX_RETLIST_RESPONSE_DATA = "data";
    public final String MX_RETLIST_RESPONSE_FOLDERS = "folders";
    public final String MX_RETLIST_RESPONSE_ELEMENTS = "elements";
    public final String MX_RETLIST_RESPONSE_BOARDS = "boards";
    public final String MX_RETLIST_RESPONSE_FILES = "files";
    public final String MX_RETLIST_RESPONSE_PAGES = "pages";
    public final String MX_RETLIST_RESPONSE_COMMENTS = "comments";
    public final String MX_RETLIST_RESPONSE_PAGE_COMMENTS = "page_comments";
    public final String MX_RETLIST_RESPONSE_FEEDS = "feeds";
    public final String MX_RETLIST_RESPONSE_USERS = "users";
    public final String MX_RETLIST_RESPONSE_TODOS = "todos";

    //for request type
    public final String MX_RETLIST_KEY_PROPERTY = "property";
    public final String MX_RETLIST_KEY_SORT = "sort";
    public final String MX_RETLIST_KEY_OPTIONS = "options";
    public final String MX_RETLIST_KEY_FILTER = "filter";
    public final String MX_RETLIST_KEY_PROPERTY_REAL_BOARD_ID = "real_board_id";
    /**
     * "data" is the request key here and also the value of MX_RETLIST_RESPONSE_DATA,
     * MX_RETPROP_KEY_DATA and both MX_TLV1 data constants. Whether an entry is a request or a
     * response cannot be told from this key.
     */
    public final String MX_RETLIST_KEY_DATA = "data";
    public final String MX_RETLIST_KEY_OBJECT_ID = "object_id";
    public final String MX_RETLIST_KEY_ITEM_ID = "item_id";
    public final String MX_RETLIST_KEY_ID      = "id";
    public final String MX_RETLIST_KEY_BOARD_ID = "board_id";
    public final String MX_RETLIST_KEY_PAGE_ID = "page_id";
    public final String MX_RETLIST_KEY_SUBSCRIBE = "is_subscribe";
    public final String MX_RETLIST_KEY_UPDATE_OPERATION = "operation";
    public final String MX_RETLIST_KEY_FILE_THUMBNAIL_CHANGED = "file_thumbnail_changed";
    public final String MX_RETLIST_KEY_PAGE_THUMBNAIL_CHANGED = "page_thumbnail_changed";
    public final String MX_RETLIST_KEY_FILE_FILTER_IS_LOAD_PAGES = "is_load_pages";

    //for different resource type
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_CATEGORIES = "categories";
    /**
     * The name and the value differ: the key sent is "routing_channels".
     */
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ACD_CHANNELS = "routing_channels";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_SR_CHANNELS = "sr_channels";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_DELETED_USERS = "deleted_users";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_RESOURCES = "resources";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_BOARDS = "boards";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ACD_BOARDS = "acd_boards";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_SR_BOARDS = "sr_boards";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FAVORITES = "favorites";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_USER_NOTIFICATIONS = "user_notifications";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_SUBSCRIPTION_BOARDS = "subscription_boards";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_USERS = "users";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_CONTACTS = "contacts";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_CALL_LOGS = "call_logs";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_AGENTS = "agents";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_BOTS = "bots";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TEAMS = "teams";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ACTION_ITEMS = "action_items";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_CHECKLIST_TEMPLATES= "checklist_templates";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FOLDERS= "folders";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_PAGES= "pages";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_PAGE_COMMENTS= "page_comments";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_PAGE_POSITION_COMMENTS= "page_position_comments";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_RELATIONS= "relations";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FEEDS= "feeds";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_DELEGATE_FEEDS= "delegate_feeds";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FILES= "files";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_COMMENTS= "comments";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_PINS= "pins";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FILE_ACTIVITIES= "file_activities";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_GROUP_USERS= "group_users";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_GROUP_BOT_USERS= "group_bot_users";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_GROUPS = "groups";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ENTRIES= "entries";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TAGS= "tags";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_SIGNATURES= "signatures";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ELEMENTS= "elements";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ORG_PUBLIC_TEAMS= "org_public_teams";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ORG_PUBLIC_BOARDS= "org_public_boards";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TRANSACTIONS= "transactions";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_SOCIAL_BOARDS = "social_boards";
    /**
     * This has the same value, "boards", as MX_RETLIST_KEY_PROPERTY_VALUE_BOARDS. A String switch
     * cannot use both as case labels, because Java rejects duplicate case constants. An equals
     * check on either one also matches the other.
     */
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_GROUP_BOARDS = "boards";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ORG_UNITS = "org_units";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ACCOUNTS  = "accounts";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_ROSTERS = "rosters";

    //for transactions
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TRANSACTION_BOARDS= "transaction_boards";
    /**
     * "steps" has no "transaction_" prefix, unlike the transaction values next to it.
     */
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TRANSACTION_STEPS= "steps";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TRANSACTION_ASSIGNEES= "assignees";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TRANSACTION_REFERENCES= "transaction_references";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TRANSACTION_DELETED_REFERENCES= "deleted_transaction_references";

    //for flow objects
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FLOW_REFERENCES= "references";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FLOW_REFERENCE_FILES= "reference_files";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FLOW_CHECKLIST_TASKS= "checklist_tasks";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FLOW_CHECKLISTS= "checklists";
    /**
     * This has the same "comments" value as MX_RETLIST_KEY_PROPERTY_VALUE_COMMENTS, so a flow
     * comment list and a plain comment list carry the same property name.
     */
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FLOW_COMMENTS= "comments";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FLOW_ACTIVITIES= "activities";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FLOW_FOLLOWERS = "followers";

    /**
     * "effected" is spelled as it is sent; a differently spelled key would not match.
     */
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FEED_EFFECTED_USERS = "effected_users";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_FEED_EMAIL_ATTACHMENT_FILES = "email_attachment_files";

    //for todo objects
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODOS= "todos";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODO_REFERENCES= "todo_references";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODO_REFERENCE_FILES= "reference_files";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODO_COMMENTS= "todo_comments";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_TODO_ACTIVITIES= "todo_activities";

    // Mentionme
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_MENTIONMES= "mentionmes";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_MENTIONMES_OPTIONS_FROM= "from";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_MENTIONMES_OPTIONS_COUNT = "count";

    // Meetings
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_MEETS= "meets";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_MEETS_OPTIONS_IS_DURATION = "is_duration";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_MEETS_OPTIONS_IS_INITALL = "is_initall";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_MEETS_OPTIONS_FROM_TIMESTAMP = "from_timestamp";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_MEETS_OPTIONS_TO_TIMESTAMP = "to_timestamp";

    // Waiting users
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_WAITING_USERS= "waiting_users";

    // Contacts
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_CONTACTS_OPTIONS_IS_INITALL_MENTIONES = "is_initall_mentiones";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_CONTACTS_OPTIONS_IS_INITALL_CONTACT = "is_initall_contact";

    //Definition for Response PROPERTIES values
    public final String MX_RETPROP_KEY_OBJECT_ID = "object_id";
    public final String MX_RETPROP_KEY_PROPERTY = "property";
    public final String MX_RETPROP_KEY_OPERATION= "operation";
    public final String MX_RETPROP_KEY_REPORT_PROGRESS= "report_progress";
    public final String MX_RETPROP_KEY_RESULT= "result";
    public final String MX_RETPROP_KEY_DATA= "data";
    public final String MX_RETPROP_KEY_PROPERTIES = "properties";
    public final String MX_RETPROP_KEY_OPTIONS = "options";
    /**
     * This is the same "UPDATE" text as MX_RETLIST_UPDATE_UPDATE, so either constant matches the
     * same operation value.
     */
    public final String MX_RETPROP_UPDATE_UPDATE = "UPDATE";
    public final String MX_RETPROP_KEY_FEED_ITEM_ID = "feed_item_id";
    public final String MX_RETPROP_KEY_ITEM_ID = "item_id";
    public final String MX_RETPROP_KEY_FROMVALUE = "from_value";
	public final String MX_RETPROP_KEY_TOVALUE = "to_value";


    //Update operation: values
    public final String MX_RETLIST_UPDATE_ADD = "ADD";
    public final String MX_RETLIST_UPDATE_DELETE = "DELETE";
    public final String MX_RETLIST_UPDATE_UPDATE = "UPDATE";

/*
     * MX_SUB_BOARD_*
     */
    public final String MX_SUB_BOARD_STATE_NONE      = "BOARD_STATE_NONE";
    public final String MX_SUB_BOARD_STATE_UPTODATE  = "BOARD_STATE_UPTODATE";
    public final String MX_SUB_BOARD_STATE_READY     = "BOARD_STATE_READY";
    /**
     * This value starts with MEET_, not BOARD_ like the other board states. A check on the
     * "BOARD_STATE_" prefix would not match it, so compare against the full string.
     */
    public final String MX_SUB_BOARD_STATE_MEET_UPTODATE= "MEET_STATE_UPTODATE";

    /**
     * The key "state" is also the value of MX_USER_KEY_STATE, MX_SUB_FLOW_KEY_STATE and
     * MX_SUB_GROUP_KEY_STATE. The key alone never tells which kind of object a payload describes,
     * so the caller has to know that from context.
     */
    public final String MX_SUB_BOARD_KEY_STATE       = "state";


/*
* MX_SUB_FLOW_*
*/
    public final String MX_SUB_FLOW_STATE_NONE      = "FLOW_STATE_NONE";
    public final String MX_SUB_FLOW_STATE_UPTODATE  = "FLOW_STATE_UPTODATE";
    public final String MX_SUB_FLOW_STATE_READY     = "FLOW_STATE_READY";

    public final String MX_SUB_FLOW_KEY_STATE       = "state";

/*
* MX_SUB_GROUP_*
*/
    public final String MX_SUB_GROUP_KEY_STATE     = "state";
    public final String MX_SUB_GROUP_STATE_INVITED = "ORG_INVITED";


    /**
     * These keys use the same strings as the MX_RETLIST_ keys: "object_id", "options", "data" and
     * "is_subscribe". JSON built with either set has identical field names.
     */
    public final String MX_TLV1_KEY_OBJECT_ID       = "object_id";
    public final String MX_TLV1_KEY_OPTIONS          = "options";
    public final String MX_TLV1_KEY_DATA              = "data";
    public final String MX_TLV1_KEY_SUBSCRIBE       = "is_subscribe";
    public final String MX_TLV1_RESPONSE_OBJECT_ID = "object_id";
    public final String MX_TLV1_RESPONSE_OPTIONS     = "options";
    public final String MX_TLV1_RESPONSE_BOARDS      = "boards";
    public final String MX_TLV1_RESPONSE_DATA        = "data";

    public final String MX_PPE_USER_TIMEZONE   = "timezone";
    public final String MX_PPE_USER_TYPE       = "user_type";
    /**
     * The name says TEAM, but the key sent is "group".
     */
    public final String MX_PPE_USER_TEAM       = "group";
    public final String MX_PPE_USER_SOCIAL     = "social";
    public final String MX_PPE_USER_WEBAPP_TYPE       = "webapp_type";
    public final String MX_PPE_USER_TEAMS      = "teams";
    public final String MX_PPE_USER_TEAM_ID    = "team_id";
    /**
     * NMAE is kept as it appears in the constant name; the key sent is "team_name".
     */
    public final String MX_PPE_USER_TEAM_NMAE  = "team_name";
    public final String MX_PPE_USER_TITLE      = "title";
    public final String MX_PPE_USER_UNIQUEID   = "unique_id";
    public final String MX_PPE_USER_UI_TEMPLATE = "ui_template";
    public final String MX_PPE_USER_RELATION_WHATSAPP_CHAT_STATUS = "whatsapp_chat_status";
    public final String MX_PPE_USER_WORKPHONE_NUMBER= "work_phone_number";


    public final String MX_RETLIST_KEY_PROPERTY_VALUE_USER_FLOWS = "user_flows";

    //todo filters
    public final String MX_SEARCH_CATEGORY_TODO = "todo";
    public final String MX_SEARCH_AGGREGATE_FILTER_ASSIGNED_TO_ME = "ASSIGNED_TO_ME";
    public final String MX_SEARCH_AGGREGATE_FILTER_ASSIGNED_TO_OTHERS = "ASSIGNED_TO_OTHERS";
    public final String MX_SEARCH_AGGREGATE_FILTER_ASSIGNED_TO_NONE = "UNASSIGNED";

    // esign search category
    public final String MX_SEARCH_CATEGORY_ESIGN = "esign";

    // search filters
    public final String MX_SEARCH_CATEGORY_FORM_REQUEST = "form_request";
    public final String MX_SEARCH_AGGREGATE_FILTER_FORM_REQUEST_PENDING = "form_request_pending";
    public final String MX_SEARCH_AGGREGATE_FILTER_FORM_REQUEST_COMPLETED = "form_request_completed";
    public final String MX_SEARCH_AGGREGATE_FILTER_ESIGN_COMPLETED = "esign_completed";
    public final String MX_SEARCH_AGGREGATE_FILTER_ESIGN_PENDING= "esign_pending";
    public final String MX_SEARCH_AGGREGATE_FILTER_FILE_REQUEST_PENDING= "file_request_pending";
    public final String MX_SEARCH_AGGREGATE_FILTER_FILE_REQUEST_COMPLETED= "file_request_completed";
    public final String MX_SEARCH_AGGREGATE_FILTER_FILE= "file";
    public final String MX_SEARCH_AGGREGATE_FILTER_MEET_REQUEST_PENDING= "meet_request_pending";
    public final String MX_SEARCH_AGGREGATE_FILTER_MEET_REQUEST_COMPLETED= "meet_request_completed";

    //category-type
    public final String MX_SEARCH_CATEGORY_MESSAGE = "message";
    /**
     * "file" is also the value of MX_SEARCH_AGGREGATE_FILTER_FILE, so a category and an aggregate
     * filter can hold identical text.
     */
    public final String MX_SEARCH_CATEGORY_FILE = "file";
    public final String MX_SEARCH_CATEGORY_FILE_ESIGN = "file_esign";
    public final String MX_SEARCH_CATEGORY_MEETING = "meeting";
    public final String MX_SEARCH_CATEGORY_MENTION_ME = "mention_me";
    public final String MX_SEARCH_CATEGORY_MEET_REQUEST = "meet_request";
    public final String MX_SEARCH_CATEGORY_MEMBER= "member";
    public final String MX_SEARCH_CATEGORY_FILE_REQUEST= "file_request";

    public final String MX_SEARCH_FILTER_TRANSACTION_MY_ASSIGNED = "transaction_my_assigned";
    public final String MX_SEARCH_FILTER_TRANSACTION_MY_CREATED= "transaction_my_created";
    public final String MX_SEARCH_FILTER_TRANSACTION_MY_TURN= "transaction_my_turn";
    public final String MX_SEARCH_FILTER_TRANSACTION_MY_TURN_PAST= "transaction_my_turn_past";
    public final String MX_SEARCH_FILTER_TRANSACTION_MY_TURN_INCOMING= "transaction_my_turn_incoming";
    public final String MX_SEARCH_FILTER_ESIGN_MY_TURN_INCOMING = "esign_my_turn_incoming";
    public final String MX_SEARCH_FILTER_ESIGN_MY_TURN_PAST = "esign_my_turn_past";
    public final String MX_SEARCH_FILTER_ESIGN_MY_TURN = "esign_my_turn";
    public final String MX_SEARCH_FILTER_ESIGN_MY_INITIALIZED = "esign_my_initialized";
    public final String MX_SEARCH_FILTER_ESIGN_MY_SIGNED = "esign_my_signed";
    public final String MX_SEARCH_FILTER_FILE_MY_UPLOADED = "file_my_uploaded";

    public final String MX_SEARCH_CATEGORY_APPROVAL = "approval";
    public final String MX_SEARCH_AGGREGATE_FILTER_APPROVAL_PENDING = "approval_pending";
    public final String MX_SEARCH_AGGREGATE_FILTER_APPROVAL_COMPLETED = "approval_completed";

    public final String MX_SEARCH_CATEGORY_ACKNOWLEDGE = "acknowledge";
    public final String MX_SEARCH_AGGREGATE_FILTER_ACKNOWLEDGE_PENDING = "acknowledge_pending";
    public final String MX_SEARCH_AGGREGATE_FILTER_ACKNOWLEDGE_COMPLETED = "acknowledge_completed";

    public final String MX_SEARCH_FILTER_TODO_ASSIGNED_TO_ME= "todo_assigned_to_me";
    public final String MX_SEARCH_FILTER_TODO_ASSIGNED_TO_ME_OPEN= "todo_assigned_to_me_open";
    public final String MX_SEARCH_FILTER_TODO_INITIALIZED_BY_ME = "todo_initialized_by_me";

    public final String MX_SEARCH_FILTER_MEETING_ALL= "meeting_all";
    public final String MX_SEARCH_FILTER_MEETING_NEED_TO_ACCEPT= "meeting_need_to_accept";
    public final String MX_SEARCH_FILTER_MEETING_NEED_TO_JOIN= "meeting_need_to_join";

    public final String MX_SEARCH_CATEGORY_TRANSACTION= "transaction";
    public final String MX_SEARCH_AGGREGATE_FILTER_TRANSACTION_PENDING= "transaction_pending";
    public final String MX_SEARCH_AGGREGATE_FILTER_TRANSACTION_COMPLETED= "transaction_completed";
    public final String MX_SEARCH_AGGREGATE_FILTER_TODO_PENDING= "todo_pending";
    public final String MX_SEARCH_AGGREGATE_FILTER_TODO_COMPLETED= "todo_completed";

    //resources
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_RESOURCE_NAMES = "resource_names";
    public final String MX_RETLIST_KEY_PROPERTY_VALUE_RESOURCE_PATHS = "resource_paths";
}
