package com.belrazo.isdk.protocol;

/**
 * JSON key and value constants.
 */
public interface JsonDefines {

    /**
     * Every field here is a compile-time constant, so javac copies the literal into each class
     * that uses it. A changed value only reaches callers after they are recompiled as well. JSON
     * keys are case-sensitive, so each literal must match the wire text character for character.
     */
    public static final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_UPLOADING = "UPLOADING";
    public static final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_DONE = "DONE";
    public static final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_ERROR = "ERROR";
    /**
     * Only the two conversion states carry a FILE_ prefix in their value. The constant name does
     * not predict the wire string, so copy the value rather than deriving it from the name.
     */
    public static final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_CONVERTING = "FILE_CONVERTING";
    public static final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_CONVERTED = "FILE_CONVERTED";
    public static final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_CONVERT_FAILED = "CONVERT_FAILED";
    public static final String MX_EVENT_TYPE_VALUE_FILE_UPLOAD_STATUS_CONVERT_INVALID_PASSWORD = "CONVERT_INVALID_PASSWORD";

    /**
     * Event types are upper-case values. Keys read from an event's payload, such as "is_verified"
     * and "is_successed" below, are lower-case.
     */
    public static final String MX_EVENT_TYPE_USER_LOADING = "USER_LOADING";

    public static final String MX_EVENT_TYPE_USER_LOAD_COMPLETE = "USER_LOAD_COMPLETE";

    public static final String MX_EVENT_TYPE_USER_UPGRADING = "USER_UPGRADING";
    public static final String MX_EVENT_TYPE_USER_UPGRADE_COMPLETE = "USER_UPGRADE_COMPLETE";
    public static final String MX_EVENT_TYPE_USER_LOCAL_UPDATED = "USER_LOCAL_UPDATED";

    public static final String MX_EVENT_TYPE_USER_CATEGORY_ORDER_UPDATED = "CATEGORY_ORDER_UPDATED";
    public static final String MX_EVENT_TYPE_USER_EMAIL_VERIFY_CHANGED = "EMAIL_VERIFY_CHANGED";
    /**
     * This is a payload key of the EMAIL_VERIFY_CHANGED event, not an event type. The literal
     * "is_verified" is what has to match, not the constant name.
     */
    public static final String MX_EVENT_TYPE_USER_EMAIL_VERIFY_CHANGED_IS_VERFIED = "is_verified";

    public static final String MX_EVENT_TYPE_USER_SUBCRIBE_ORG_CHANGED = "SUBCRIBE_ORG_CHANGED";

    /**
     * This is a payload key read with SUBCRIBE_ORG_CHANGED events. Keep the literal exactly as
     * written, since it has to equal the key in the payload.
     */
    public static final String MX_EVENT_TYPE_USER_SUBCRIBE_ORG_CHANGED_IS_SUCCESSED = "is_successed";

    public static final String MX_EVENT_TYPE_USER_PRESENCE_CHANGED = "USER_PRESENCE_CHANGED";
    public static final String MX_EVENT_TYPE_USER_ROLE_UPDATED = "USER_ROLE_UPDATED";

    // ***************** GCM Remote Notification *****************
    public static final String MX_GCM_KEY_BELRAZO = "belrazo";
    public static final String MX_GCM_KEY_BODY = "body";
    public static final String MX_GCM_KEY_ACTION_LOC_KEY = "action_loc_key";
    public static final String MX_GCM_KEY_LOC_KEY = "loc_key";
    public static final String MX_GCM_KEY_REQUEST = "request";
    public static final String MX_GCM_KEY_ID = "id";
    public static final String MX_GCM_KEY_SOUND = "sound";
    public static final String MX_GCM_KEY_ARG1 = "arg1";
    public static final String MX_GCM_KEY_ARG2 = "arg2";
    public static final String MX_GCM_KEY_ARG3 = "arg3";
    public static final String MX_GCM_KEY_ARG4 = "arg4";
    /**
     * Several literals here are shared with constants in other groups, for example "sequence",
     * "user_id", "pin", "is_deleted", "name", "created_time", "actor", "status" and "access_type".
     * Two constants with the same value cannot both be case labels in one switch. A lookup from
     * value back to constant is also ambiguous.
     */
    public static final String MX_GCM_KEY_SEQUENCE = "sequence";

    public static final String MX_GCM_KEY_SESSION_KEY = "session_key";
    public static final String MX_GCM_KEY_USER_ID = "user_id";

    public static final String MX_GCM_KEY_BOARD_ID = "board_id";
    public static final String MX_GCM_KEY_BOARD_NAME = "board_name";
    public static final String MX_GCM_KEY_FEED_SEQUENCE = "feed_sequence";
    public static final String MX_GCM_KEY_PAGE_SEQUENCE = "page_sequence";
    public static final String MX_GCM_KEY_BOARD_FEED_UNREAD_COUNT = "board_feed_unread_count";

    public static final String MX_GCM_KEY_BADGE = "badge";

    public static final String MX_FILTERS_RETLIST_TIMELINE_V1_EXCEPT_MEET = "except_meet";
    public static final String MX_FILTERS_RETLIST_TODO_ASSIGN_TO_ME = "assign_to_me";

    /**
     * ERROR_CODE is a prefix of ERROR_CODE_TYPE, so a startsWith test on keys would match both.
     * Compare whole keys.
     */
    public static final String MX_NETWORK_ERROR_CODE = "ERROR_CODE";
    public static final String MX_NETWORK_ERROR_CODE_TYPE = "ERROR_CODE_TYPE";

    /**
     * The four NETWORK_STATE_* values are distinct, so they can all be labels of one switch.
     * "state" below is a key, not one of these values.
     */
    public static final String MX_NETWORK_STATE_NONE = "NETWORK_STATE_NONE";
    public static final String MX_NETWORK_STATE_CONNECTED = "NETWORK_STATE_CONNECTED";
    public static final String MX_NETWORK_STATE_DISCONNECTED = "NETWORK_STATE_DISCONNECTED";
    public static final String MX_NETWORK_STATE_RECONNECTING = "NETWORK_STATE_RECONNECTING";
    public static final String MX_NETWORK_KEY_STATE = "state";

    /**
     * Equal strings from different groups compare equal: "page" is also MX_PPE_COMMENT_PAGE and
     * "file" is also MX_PPE_ACL_ROLE_FILE_PRIVILEGE. Which one is meant depends on where the
     * string is used, not on its value.
     */
    public static final String MX_ITEM_TYPE_FILE = "file";
    public static final String MX_ITEM_TYPE_COMMENT = "comment";
    public static final String MX_ITEM_TYPE_SESSION = "session";
    public static final String MX_ITEM_TYPE_TODO = "todo";
    public static final String MX_ITEM_TYPE_TODO_COMMENT = "todo_comment";
    public static final String MX_ITEM_TYPE_TRANSACTION = "transaction";
    public static final String MX_ITEM_TYPE_SIGNATURE = "signature";
    public static final String MX_ITEM_TYPE_SIGNATURE_PAGE = "signature_page";
    public static final String MX_ITEM_TYPE_FOLDER = "folder";
    public static final String MX_ITEM_TYPE_USER_BOARD = "user_board";

    public static final String MX_ITEM_TYPE_PAGE = "page";
    public static final String MX_ITEM_TYPE_PAGE_COMMENT = "page_comment";
    public static final String MX_ITEM_TYPE_REPLY_COMMENT = "reply_comment";

    public static final String MX_PPE_CONTACT_SEQUENCE = "sequence";
    public static final String MX_PPE_CONTACT_IS_DELETED = "is_deleted";
    public static final String MX_PPE_CONTACT_EMAIL_STATUS = "email_contact_status";

    public static final String MX_PPE_BASE_USER_GROUP_NAME = "user_group_name";
    public static final String MX_PPE_BASE_USER_GROUP_ID = "user_group_id";
    public static final String MX_PPE_BASE_OBJECT_PIN = "pin";

    public static final String MX_PPE_COMMON_FLOW = "flow";

    public static final String MX_PPE_ACCOUNT_USER_ID = "user_id";
    public static final String MX_PPE_ACCOUNT_STATUS = "status";
    public static final String MX_PPE_ACCOUNT_ORG_ID = "org_id";
    public static final String MX_PPE_ACCOUNT_CREATED_TIME = "created_time";
    public static final String MX_PPE_ACCOUNT_UPDATED_TIME = "updated_time";
    public static final String MX_PPE_ACCOUNT_DOMAIN = "domain";
    public static final String MX_PPE_ACCOUNT_BADGE_NUM = "badge_num";

    public static final String MX_PPE_COMMENT_PAGE = "page";
    public static final String MX_PPE_COMMENT_ACTOR = "actor";
    public static final String MX_PPE_COMMENT_TYPE = "type";
    public static final String MX_PPE_COMMENT_PIN = "pin";
    public static final String MX_PPE_COMMENT_CAN_EDIT = "can_edit";
    public static final String MX_PPE_COMMENT_CAN_DELETE = "can_delete";
    public static final String MX_PPE_COMMENT_CAN_SHARE = "can_share";
    public static final String MX_PPE_COMMENT_CREATED_TIME = "created_time";
    public static final String MX_PPE_COMMENT_UPDATED_TIME = "updated_time";
    public static final String MX_PPE_COMMENT_IS_DELETED = "is_deleted";
    public static final String MX_PPE_COMMENT_IS_MODIFIED = "is_modified";
    public static final String MX_PPE_COMMENT_HAS_IS_MODIFIED = "has_is_modified";
    public static final String MX_PPE_COMMENT_IS_PAGE_POSITION = "is_page_position";
    public static final String MX_PPE_COMMENT_IS_SERVER_COMMENT = "is_server_comment";
    public static final String MX_PPE_COMMENT_POSITION_COMMENT_INDEX = "position_comment_index";

    public static final String MX_PPE_COMMENT_TEXT = "text";
    public static final String MX_PPE_COMMENT_RICH_TEXT = "rich_text";
    public static final String MX_PPE_COMMENT_RICH_TEXT_FORMAT = "rich_text_format";
    public static final String MX_PPE_COMMENT_HAS_RICH_TEXT = "has_rich_text";

    public static final String MX_PPE_COMMENT_MEDIA_URL = "media_url";
    public static final String MX_PPE_COMMENT_MEDIA_PATH = "media_path";

    public static final String MX_PPE_COMMENT_MEDIA_DURATION = "media_duration";
    public static final String MX_PPE_COMMENT_HAS_MEDIA = "has_media";
    public static final String MX_PPE_COMMENT_URL_PREVIEW = "url_preview";
    public static final String MX_PPE_COMMENT_MEDIA_SIZE = "media_size";

    public static final String MX_PPE_BOARD_NAME = "name";
    public static final String MX_PPE_BOARD_DESCRIPTION = "description";

    public static final String MX_PPE_BOARD_OWNER = "owner";

    public static final String MX_PPE_BOARD_REVISION = "revision";
    public static final String MX_PPE_BOARD_MEMBERS_COUNT = "members_count";
    public static final String MX_PPE_BOARD_ACCESS_TYPE = "access_type";
    public static final String MX_PPE_BOARD_COMMENT_COUNT = "comment_count";
    public static final String MX_PPE_BOARD_TOTAL_FEEDS = "board_total_feeds";
    public static final String MX_PPE_BOARD_TOTAL_SIGNATURES = "board_total_signatures";
    public static final String MX_PPE_BOARD_IS_DEFAULT = "is_default";
    public static final String MX_PPE_BOARD_IS_ACD = "is_acd";
    public static final String MX_PPE_BOARD_IS_SR = "is_sr";
    public static final String MX_PPE_BOARD_IS_CONTENT_LIBRARY = "is_content_library";
    public static final String MX_PPE_BOARD_IS_RESTRICTED = "is_restricted";
    public static final String MX_PPE_BOARD_IS_LOCAL = "is_local";
    public static final String MX_PPE_BOARD_IS_EXTERNAL = "is_external";
    public static final String MX_PPE_BOARD_IS_INBOX = "is_inbox";
    public static final String MX_PPE_BOARD_IS_SUBSCRIPTION = "is_subscription";
    public static final String MX_PPE_BOARD_IS_RELATION = "is_relation";
    public static final String MX_PPE_BOARD_IS_TRANSACTION = "is_transaction";
    public static final String MX_PPE_BOARD_IS_ANONYMOUS_BOARD = "is_anonymous_board";
    /**
     * The key is "anonymous_token", without "board". The value, not the constant name, is what
     * appears in the JSON.
     */
    public static final String MX_PPE_BOARD_ANONYMOUS_BOARD_TOKEN = "anonymous_token";

    public static final String MX_PPE_BOARD_LAST_FEED = "last_feed";
    public static final String MX_PPE_BOARD_SELF_MEMBER = "self_member";
    public static final String MX_PPE_BOARD_SELF_BOARD_USER = "self_board_user";
    public static final String MX_PPE_BOARD_COVER_PATH = "cover_path";
    public static final String MX_PPE_BOARD_HAS_COVER = "has_cover";
    public static final String MX_PPE_BOARD_HAS_FILE = "has_file";

    /**
     * The key is "auto_recording", not "auto_record_state".
     */
    public static final String MX_PPE_BOARD_AUTO_RECORD_STATE = "auto_recording";
    public static final String MX_PPE_BOARD_SOCIAL_TYPE = "social_type";
    /**
     * The key is "is_notification_off", with no "receive" in it. The send side has its own
     * distinct key, "is_send_notification_off".
     */
    public static final String MX_PPE_BOARD_IS_RECEIVE_NORIFICATION_OFF = "is_notification_off";
    public static final String MX_PPE_BOARD_IS_SEND_NORIFICATION_OFF = "is_send_notification_off";
    public static final String MX_PPE_BOARD_ROUTING_CHANNNEL = "routing_channel";
    public static final String MX_PPE_BOARD_ACD_SR_STATUS = "acd_sr_status";
    public static final String MX_PPE_BOARD_PENDING_DELEGATE_FEED_COUNT = "pending_delegate_feed_count";
    public static final String MX_PPE_BOARD_INACTIVE_TIME = "inactive_time";
    public static final String MX_PPE_BOARD_IS_INACTIVE = "is_inactive";
    public static final String MX_PPE_BOARD_EMAIL_ADDRESS = "email_address";
    public static final String MX_PPE_BOARD_ACCOUNT_LINK_TOKEN = "account_link_token";
    /**
     * The key is "board_meet_record_resource", which is longer than the constant name suggests.
     */
    public static final String MX_PPE_BOARD_MEET_RESOURCE = "board_meet_record_resource";
    /**
     * The key is "is_local_mode". Keep it distinct from "is_local" above, which is a separate key.
     */
    public static final String MX_PPE_BOARD_IS_LOCAL_MODEL = "is_local_mode";

    public static final String MX_PPE_BOARD_USER_TEAM_ID = "board_user_team_id";
    public static final String MX_PPE_BOARD_USER_GROUP_ID = "board_user_group_id";
    public static final String MX_PPE_BOARD_USER_TEAM_ITEM_ID_IN_ORG = "board_user_team_item_id_in_org";

    public static final String MX_PPE_BOARD_USER_FIRST_UNREAD_FEED_TIMESTAMP = "first_unread_feed_timestamp";

    public static final String MX_PPE_BOARD_SIGNATURE_ID = "signature_id";
    /**
     * "name" and "description" are the same literals as MX_PPE_BOARD_NAME and
     * MX_PPE_BOARD_DESCRIPTION. Only the object the key is applied to tells a signature's fields
     * from a board's.
     */
    public static final String MX_PPE_BOARD_SIGNATURE_NAME = "name";
    public static final String MX_PPE_BOARD_SIGNATURE_DESCRIPTION = "description";
    public static final String MX_PPE_BOARD_SIGNATURE_FILE_NAME = "file_name";
    public static final String MX_PPE_BOARD_SIGNATURE_CREATOR = "creator";
    public static final String MX_PPE_BOARD_SIGNATURE_STATUS = "status";
    public static final String MX_PPE_BOARD_SIGNATURE_CREATED_TIME = "created_time";
    public static final String MX_PPE_BOARD_SIGNATURE_UPDATED_TIME = "updated_time";
    public static final String MX_PPE_BOARD_SIGNATURE_IS_DELETED = "is_deleted";
    public static final String MX_PPE_BOARD_SIGNATURE_IS_SIGNING = "is_signing";
    public static final String MX_PPE_BOARD_SIGNATURE_IS_TEMPLATE = "is_template";
    public static final String MX_PPE_BOARD_SIGNATURE_ORDER_NUMBER = "order_number";
    public static final String MX_PPE_BOARD_SIGNATURE_SIGNEE = "signee";
    public static final String MX_PPE_BOARD_SIGNATURE_MY_SIGNEE = "my_signee";
    public static final String MX_PPE_BOARD_SIGNATURE_ORIGINAL_FILE = "original_file";
    public static final String MX_PPE_BOARD_SIGNATURE_ORIGINAL_SIGNATURE = "original_signature";
    public static final String MX_PPE_BOARD_SIGNATURE_CONVERTED_PDF_RESOURCE = "converted_pdf_resource";
    public static final String MX_PPE_BOARD_SIGNATURE_CONVERTED_PDF_WITH_COC_RESOURCE = "converted_pdf_with_coc_resource";

    public static final String MX_PPE_BOARD_SIGNEE_ACTOR = "actor";
    public static final String MX_PPE_BOARD_SIGNEE_CREATED_TIME = "created_time";
    public static final String MX_PPE_BOARD_SIGNEE_UPDATED_TIME = "updated_time";
    public static final String MX_PPE_BOARD_SIGNEE_CURRENT_SIGNATURE = "current_signature";
    /**
     * The decline reason is stored under the generic key "msg".
     */
    public static final String MX_PPE_BOARD_SIGNEE_DECLINE_REASON = "msg";
    public static final String MX_PPE_BOARD_SIGNEE_ELEMENTS = "elements";
    /**
     * Each collection key has a matching *_count key. They are separate entries, so a count can be
     * read without the list.
     */
    public static final String MX_PPE_BOARD_SIGNEE_ELEMENTS_COUNT = "elements_count";
    public static final String MX_PPE_BOARD_SIGNEE_SUBMITTED_ELEMENTS = "submitted_elements";
    public static final String MX_PPE_BOARD_SIGNEE_SUBMITTED_ELEMENTS_COUNT = "submitted_elements_count";
    public static final String MX_PPE_BOARD_SIGNEE_IS_ANONYMOUS = "is_anonymous";
    public static final String MX_PPE_BOARD_SIGNEE_IS_DELETED = "is_deleted";
    public static final String MX_PPE_BOARD_SIGNEE_IS_SUBMITTED = "is_submitted";
    public static final String MX_PPE_BOARD_SIGNEE_SIGNATURE_RESOURCE_PATH = "signee_signature_path";

    public static final String MX_PPE_BOARDTAG_KEY = "key";
    public static final String MX_PPE_BOARDTAG_VALUE = "value";
    /**
     * "int_value" is a separate key from "value"; one cannot be read under the other.
     */
    public static final String MX_PPE_BOARDTAG_INT_VALUE = "int_value";

    public static final String MX_PPE_BINDER_USER_ACCESS_TYPE = "access_type";
    public static final String MX_PPE_BINDER_USER_STATUS = "status";
    public static final String MX_PPE_BINDER_USER_IS_OWNER_DELEGATE = "is_owner_delegate";

    public static final String MX_PPE_BOARD_USER_BOARD = "user_board";

    public static final String MX_PPE_BOARD_FOLLOWER_ACCESSED_TIME = "accessed_time";
    public static final String MX_PPE_BOARD_FOLLOWER_ACTOR = "actor";
    public static final String MX_PPE_BOARD_FOLLOWER_IS_BOOKMARKED = "is_bookmarked";
    public static final String MX_PPE_BOARD_FOLLOWER_CURRENT_FLOW = "current_flow";

    public static final String MX_PPE_AUDIO_SERVER_SERVER_ADDR = "server_addr";
    /**
     * The key is plain "port". "tcp_port" on the next line is a different key.
     */
    public static final String MX_PPE_AUDIO_SERVER_SERVER_PORT = "port";
    public static final String MX_PPE_AUDIO_SERVER_SERVER_TCP_PORT = "tcp_port";
    /**
     * This is the only key here with a capital letter inside it. Because lookups are
     * case-sensitive, "availability_zone" would not match.
     */
    public static final String MX_PPE_AUDIO_SERVER_AVAILABILITY_ZONE = "availability_Zone";

    /**
     * The value is CamelCase, unlike the snake_case keys around it, and must stay as written.
     */
    public static final String MX_PPE_ACL_ROLE_TYPE = "GroupUserRoleType";

    public static final String MX_PPE_ACL_ROLE_NAME = "name";
    public static final String MX_PPE_ACL_ROLE_IS_DEFAULT = "is_default";
    public static final String MX_PPE_ACL_ROLE_TEMPLATE = "template";
    /**
     * These privilege keys are bare nouns ("file", "meet", "chat"). "file" equals
     * MX_ITEM_TYPE_FILE, so the same string serves both groups.
     */
    public static final String MX_PPE_ACL_ROLE_FILE_PRIVILEGE = "file";
    public static final String MX_PPE_ACL_ROLE_MEET_PRIVILEGE = "meet";
    public static final String MX_PPE_ACL_ROLE_CHAT_PRIVILEGE = "chat";
    public static final String MX_PPE_ACL_ROLE_CONTACT_PRIVILEGE = "contact";
    public static final String MX_PPE_ACL_ROLE_ROUTING_PRIVILEGE = "routing";
    public static final String MX_PPE_ACL_ROLE_RELATION_PRIVILEGE = "relation";

    public static final String MX_PPE_ACL_ROLE_CAN_ACCESS_BUSINESS_DIRECTORY = "can_access_business_directory";
    public static final String MX_PPE_ACL_ROLE_CAN_INVITE_FROM_CONTACT = "can_invite_from_contact";
    public static final String MX_PPE_ACL_ROLE_CAN_INVITE_BY_EMAIL = "can_invite_by_email";
    public static final String MX_PPE_ACL_ROLE_CAN_ADD_LOCAL_USER = "can_add_local_user";
    public static final String MX_PPE_ACL_ROLE_CAN_ACCEPT_SR = "can_accept_sr";
    public static final String MX_PPE_ACL_ROLE_CAN_ACCEPT_ACD = "can_accept_acd";
    public static final String MX_PPE_ACL_ROLE_CAN_OWNER_REMOVE_MEMBER = "can_owner_remove_member";
    public static final String MX_PPE_ACL_ROLE_CAN_SHOW_READ_RECEIPT = "can_show_read_receipt";
    public static final String MX_PPE_ACL_ROLE_CAN_SELECT_DELEGATE = "can_select_delegate";
    public static final String MX_PPE_ACL_ROLE_CAN_SHARE_SCREEN = "can_share_screen";
    public static final String MX_PPE_ACL_ROLE_CAN_START_VIDEO = "can_start_video";
    public static final String MX_PPE_ACL_ROLE_CAN_TURN_ON_CAMERA = "can_turn_on_camera";
    public static final String MX_PPE_ACL_ROLE_CAN_START_INSTANT_MEET = "can_start_instant_meet";
    public static final String MX_PPE_ACL_ROLE_CAN_SCHEDULE_MEET = "can_schedule_meet";
    public static final String MX_PPE_ACL_ROLE_CAN_SEND_MESSAGE = "can_send_message";
    public static final String MX_PPE_ACL_ROLE_CAN_START_CHAT = "can_start_chat";
    public static final String MX_PPE_ACL_ROLE_CAN_DO_CO_BROWSING = "can_do_co_browsing";
    public static final String MX_PPE_ACL_ROLE_CAN_ADD_FILE = "can_add_file";
    public static final String MX_PPE_ACL_ROLE_CAN_SIGN_FILES = "can_sign_files";
    public static final String MX_PPE_ACL_ROLE_CAN_DOWNLOAD_FILE = "can_download_file";
    public static final String MX_PPE_ACL_ROLE_CAN_SHARE_FILE = "can_share_file";
    public static final String MX_PPE_ACL_ROLE_CAN_SHARE_INTERNALLY = "can_share_internally";
    public static final String MX_PPE_ACL_ROLE_CAN_SHARE_PUBLICLINK = "can_share_publiclink";
    public static final String MX_PPE_ACL_ROLE_CAN_CREATE_NOTE = "can_create_note";
    public static final String MX_PPE_ACL_ROLE_CAN_CREATE_WHITEBOARD = "can_create_whiteboard";
    public static final String MX_PPE_ACL_ROLE_CAN_CREATE_SIGN = "can_create_sign";
    public static final String MX_PPE_ACL_ROLE_CAN_CREATE_CLIP = "can_create_clip";
    public static final String MX_PPE_ACL_ROLE_CAN_CREATE_APPROVAL = "can_create_approval";
    public static final String MX_PPE_ACL_ROLE_CAN_CREATE_ACKNOWLEDGE = "can_create_acknowledge";
    public static final String MX_PPE_ACL_ROLE_CAN_CREATE_LOCATION = "can_create_location";
    public static final String MX_PPE_ACL_ROLE_CAN_CREATE_FILE_REQUEST = "can_create_file_request";

    public static final String MX_PPE_AGENT_ID = "agent_id";
    public static final String MX_PPE_AGENT_NAME = "name";
    public static final String MX_PPE_AGENT_HAS_PASSCODE = "has_passcode";

    public static final String MX_PPE_AGENT_IS_ONLINE = "is_online";
    public static final String MX_PPE_AGENT_OS_TYPE = "os_type";

    public static final String MX_PPE_AGENT_ENTRY_COUNT = "count";
    public static final String MX_PPE_AGENT_ENTRY_NAME = "name";
    public static final String MX_PPE_AGENT_ENTRY_TYPE = "type";
    /**
     * The key is "modified", not "modify_time".
     */
    public static final String MX_PPE_AGENT_ENTRY_MODIFY_TIME = "modified";
    public static final String MX_PPE_AGENT_ENTRY_LENGTH = "length";
    public static final String MX_PPE_AGENT_ENTRY_GET_PATH = "get_path";
    public static final String MX_PPE_AGENT_ENTRY_HAS_THUMBNAIL = "has_thumbnail";
    public static final String MX_PPE_AGENT_ENTRY_THUMBNAIL_PATH = "thumbnail_path";

    /**
     * This is an upper-case event type like the USER_* values at the top, not a PPE key, even
     * though it sits after them.
     */
    public static final String MX_EVENT_TYPE_USER_PERSONAL_MEET_ROOM_UPDATED = "USER_PERSONAL_MEET_ROOM_UPDATED";

}
