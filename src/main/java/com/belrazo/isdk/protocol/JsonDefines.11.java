package com.belrazo.isdk.protocol;

/**
 * JSON key name constants. Covers the transaction, user, board, call log, capability,
 * category, group, presence and relation keys.
 */
public interface JsonDefines
{
    /**
     * Interface fields are implicitly public, static and final, and these are compile-time
     * constants, so the compiler copies each string into every class that uses it. After changing
     * a value, recompile every reader, or it keeps using the old key. Several groups below reuse
     * the same string, so a key only has a meaning together with the object it is read from.
     */
    public static final String MX_PPE_TRANSACTION_IS_ASSIGN_TO_ME = "is_assign_to_me";
    public static final String MX_PPE_TRANSACTION_IS_EXPIRED = "is_expired";
    /**
     * "status" is also the key for the step status, the user board status and the call log status.
     * Since a JSON object holds one value per key, the transaction status and a step status can
     * only be carried in different objects.
     */
    public static final String MX_PPE_TRANSACTION_STATUS  = "status";
    public static final String MX_PPE_TRANSACTION_TYPE  = "type";
    public static final String MX_PPE_TRANSACTION_TITLE  = "title";
    public static final String MX_PPE_TRANSACTION_SUB_TITLE  = "sub_title";
    public static final String MX_PPE_TRANSACTION_PIN  = "pin";
    public static final String MX_PPE_TRANSACTION_STEP_ACTION_LOGS  = "action_logs";
    public static final String MX_PPE_TRANSACTION_STEP_ACTION_STYLE  = "action_style";
    public static final String MX_PPE_TRANSACTION_STEP_ACTIONS  = "actions";
    public static final String MX_PPE_TRANSACTION_STEP_ASSIGNEE  = "assignee";
    /**
     * "order_number" is also the key for category ordering and relation ordering.
     */
    public static final String MX_PPE_TRANSACTION_STEP_ORDER_NUM  = "order_number";
    public static final String MX_PPE_TRANSACTION_STEP_STATUS  = "status";
    public static final String MX_PPE_TRANSACTION_TEMPLATE_DESCRIPTION  = "template_description";
    public static final String MX_PPE_TRANSACTION_TEMPLATE_NAME  = "template_name";
    public static final String MX_PPE_TRANSACTION_STEP_TIMEOUT = "step_timeout";

    public static final String MX_PPE_USER_ACTION_ACCESSED_TIME = "action_accessed_time";

    public static final String MX_PPE_USER_ALL_UNITS = "user_all_units";
    public static final String MX_PPE_USER_ALL_UNITS_FULLNAME = "user_all_units_fullname";

    public static final String MX_PPE_USER_AOSM = "aosm";

    /**
     * Same string as the presence accessed time key; the board and presence values are told apart
     * only by which object holds them. It is also distinct from "action_accessed_time" and
     * "last_accessed_time".
     */
    public static final String MX_PPE_USER_BOARD_ACCESSED_TIME = "accessed_time";
    public static final String MX_PPE_USER_BOARD_ACCESS_TYPE = "access_type";
    public static final String MX_PPE_USER_BOARD_ACD_SR_STATUS = "acd_sr_status";

    public static final String MX_PPE_USER_BOARD_ACTION_ITEM_ENABLED_TIME = "enabled_time";
    public static final String MX_PPE_USER_BOARD_ACTION_ITEM_FEED_SEQUENCE = "feed_sequence";
    public static final String MX_PPE_USER_BOARD_ACTION_ITEM_ID = "item_id";
    /**
     * "item_type" is also the key for the user item type.
     */
    public static final String MX_PPE_USER_BOARD_ACTION_ITEM_TYPE = "item_type";

    public static final String MX_PPE_USER_BOARD_ALL_MEET_RESOURCES = "meet_record_all_resources";
    /**
     * "board_id" is also the call log board key.
     */
    public static final String MX_PPE_USER_BOARD_BOARD_ID = "board_id";
    /**
     * The board name is read under the plain "name" key, the same string used for the category
     * name and the user name.
     */
    public static final String MX_PPE_USER_BOARD_BOARD_NAME = "name";
    public static final String MX_PPE_USER_BOARD_CATEGORY = "category";
    public static final String MX_PPE_USER_BOARD_COVER_CACHE_PATH = "cover_cache_path";
    public static final String MX_PPE_USER_BOARD_COVER_PATH = "cover_path";
    public static final String MX_PPE_USER_BOARD_CREATED_TIME = "created_time";
    public static final String MX_PPE_USER_BOARD_DISMISSED_TIME = "dismissed_time";
    public static final String MX_PPE_USER_BOARD_FEED_UNREAD_COUNT = "feed_unread_count";
    public static final String MX_PPE_USER_BOARD_FIRST_UNREAD_FEED_SEQUENCE = "first_unread_feed_sequence";
    public static final String MX_PPE_USER_BOARD_FIRST_UNREAD_FEED_TIMESTAMP = "first_unread_feed_timestamp";
    public static final String MX_PPE_USER_BOARD_FLOW = "flow";
    public static final String MX_PPE_USER_BOARD_INNER_BOARD_ID = "inner_board_id";
    public static final String MX_PPE_USER_BOARD_HAS_COVER = "has_cover";
    /**
     * The has_* keys are separate from the values they go with, e.g. "has_dismissed_time" beside
     * "dismissed_time". The flag and the value are two keys, and either can appear without the
     * other.
     */
    public static final String MX_PPE_USER_BOARD_HAS_DISMISSED_TIME = "has_dismissed_time";
    public static final String MX_PPE_USER_BOARD_HAS_MEET_REMINDER_INTERVAL = "has_meet_reminder_interval";
    public static final String MX_PPE_USER_BOARD_HAS_USER_REMINDER_INTERVAL = "has_user_reminder_interval";
    public static final String MX_PPE_USER_BOARD_HAS_REMINDER_INTERVAL = "has_reminder_interval";
    public static final String MX_PPE_USER_BOARD_HAS_PARTICIPANTS = "has_participants";
    public static final String MX_PPE_USER_BOARD_HAS_PREVIOUS_SESSION = "has_previous_session";
    public static final String MX_PPE_USER_BOARD_HAS_PUSH_NOTIFICATION_LEVEL = "has_push_notification_level";
    public static final String MX_PPE_USER_BOARD_INACTIVE_TIME = "inactive_time";
    public static final String MX_PPE_USER_BOARD_IS_ACD = "is_acd";
    public static final String MX_PPE_USER_BOARD_IS_BUSINESS_LIBRARY = "is_business_library";
    /**
     * This key has no underscore between "is" and "conversation", unlike the other is_* keys. A
     * lookup with "is_conversation" will not find it.
     */
    public static final String MX_PPE_USER_BOARD_IS_CONVERSATION = "isconversation";
    public static final String MX_PPE_USER_BOARD_IS_DELETED = "is_deleted";
    public static final String MX_PPE_USER_BOARD_IS_FAVORITE = "is_favorite";
    public static final String MX_PPE_USER_BOARD_IS_GROUP_BOARD = "is_group_board";
    public static final String MX_PPE_USER_BOARD_IS_INACTIVE = "is_inactive";
    public static final String MX_PPE_USER_BOARD_IS_INBOX = "is_inbox";
    public static final String MX_PPE_USER_BOARD_IS_JBH_MEET = "is_jbh_meet";
    public static final String MX_PPE_USER_BOARD_IS_LOCAL = "is_local";
    public static final String MX_PPE_USER_BOARD_IS_MEET = "is_meet";
    public static final String MX_PPE_USER_BOARD_IS_EXCEPTION_MEET = "is_exception_meet";
    public static final String MX_PPE_USER_BOARD_IS_RECURRING_MEET = "is_recurring_meet";
    public static final String MX_PPE_USER_BOARD_IS_SHADOW_MEET = "is_shadow_meet";
    public static final String MX_PPE_USER_BOARD_IS_EXTERNAL = "is_external";
    public static final String MX_PPE_USER_BOARD_IS_OWNER = "is_owner";
    /**
     * The key has no "receive" part. Only the string reaches the JSON, so the constant name and
     * the key can differ without effect.
     */
    public static final String MX_PPE_USER_BOARD_IS_RECEIVE_NORIFICATION_OFF = "is_notification_off";
    public static final String MX_PPE_USER_BOARD_IS_SEND_NORIFICATION_OFF = "is_send_notification_off";
    public static final String MX_PPE_USER_BOARD_IS_RELATION = "is_relation";
    public static final String MX_PPE_USER_BOARD_IS_RESTRICTED = "is_restricted";
    public static final String MX_PPE_USER_BOARD_IS_SR = "is_sr";
    public static final String MX_PPE_USER_BOARD_IS_SUBSCRIPTION = "is_subscription";
    public static final String MX_PPE_USER_BOARD_IS_TRANSACTION = "is_transaction";
    public static final String MX_PPE_USER_BOARD_LAST_FEED = "last_feed";
    public static final String MX_PPE_USER_BOARD_LAST_FEED_TIMESTAMP = "last_feed_timestamp";
    public static final String MX_PPE_USER_BOARD_MEET_AGENDA = "meet_agenda";
    /**
     * "dtstart", "rrule" and "exdate" carry no meet_ prefix, unlike the keys around them. They are
     * the lower-case forms of the iCalendar property names.
     */
    public static final String MX_PPE_USER_BOARD_MEET_DTSTART = "dtstart";
    public static final String MX_PPE_USER_BOARD_IS_MEET_ENDED = "is_meet_ended";
    public static final String MX_PPE_USER_BOARD_IS_MEET_STARTED = "is_meet_started";
    public static final String MX_PPE_USER_BOARD_IS_HOST_JOINED = "is_host_joined";
    public static final String MX_PPE_USER_BOARD_MEET_END_TIME = "meet_end_time";
    public static final String MX_PPE_USER_BOARD_MEET_EXDATE = "exdate";
    public static final String MX_PPE_USER_BOARD_MEET_LAST_MODIFIED_TIME = "last_modified_time";
    public static final String MX_PPE_USER_BOARD_MEET_ORIGINAL_BOARD_ID = "meet_original_board_id";
    public static final String MX_PPE_USER_BOARD_MEET_ORIGINAL_SESSION_KEY = "original_session_key";
    public static final String MX_PPE_USER_BOARD_MEET_ORIGINAL_USER_BOARD_ID = "meet_original_user_board_id";
    public static final String MX_PPE_USER_BOARD_MEET_REMINDER_INTERVAL = "meet_reminder_interval";
    public static final String MX_PPE_USER_BOARD_MEET_RESOURCE = "meet_record_resource";
    public static final String MX_PPE_USER_BOARD_MEET_RRULE = "rrule";
    public static final String MX_PPE_USER_BOARD_MEET_RSVP_STATUS = "rsvp_status";
    /**
     * This key is separate from "rsvp_status", so both values can sit side by side in one object.
     */
    public static final String MX_PPE_USER_BOARD_MEET_RSVP_STATUS_IGNORE_DISMISS = "rsvp_status_ignore_dismiss";
    public static final String MX_PPE_USER_BOARD_MEET_SCHEDULE_END_TIME = "scheduled_end_time";
    public static final String MX_PPE_USER_BOARD_MEET_SCHEDULE_START_TIME = "scheduled_start_time";
    public static final String MX_PPE_USER_BOARD_MEET_SESSION_KEY = "meet_session_key";
    public static final String MX_PPE_USER_BOARD_MEET_START_TIME = "meet_start_time";
    public static final String MX_PPE_USER_BOARD_MEET_TIMEZONE = "meet_timezone";
    public static final String MX_PPE_USER_BOARD_MEET_TOPIC = "meet_topic";
    public static final String MX_PPE_USER_BOARD_MEET_URL = "meet_url";
    public static final String MX_PPE_USER_BOARD_REMINDER_INTERVAL = "reminder_interval";
    public static final String MX_PPE_USER_BOARD_USER_REMINDER_INTERVAL = "user_reminder_interval";
    public static final String MX_PPE_USER_BOARD_ROUTING_CHANNNEL = "routing_channel";
    public static final String MX_PPE_USER_BOARD_SEQUENCE = "sequence";
    public static final String MX_PPE_USER_BOARD_SOCIAL_TYPE = "social_type";
    public static final String MX_PPE_USER_BOARD_STATUS = "status";
    public static final String MX_PPE_USER_BOARD_TODO_ASSIGN_TO_ME = "assign_to_me_todo";
    public static final String MX_PPE_USER_BOARD_TODO_ASSIGN_TO_ME_COUNT = "assign_to_me_todo_count";
    public static final String MX_PPE_USER_BOARD_TODO_CREATED_BY_ME = "created_by_me_todo";
    public static final String MX_PPE_USER_BOARD_TOTAL_COMMENTS = "total_comments";
    public static final String MX_PPE_USER_BOARD_TOTAL_MEMBERS = "total_members";
    public static final String MX_PPE_USER_BOARD_TOTAL_OPEN_TODOS = "total_open_todos";
    public static final String MX_PPE_USER_BOARD_TOTAL_PAGES = "total_pages";
    public static final String MX_PPE_USER_BOARD_TOTAL_TODOS = "total_todos";
    public static final String MX_PPE_USER_BOARD_UPDATED_TIME = "updated_time";
    public static final String MX_PPE_USER_BOARD_WAITING_SIGNATURES = "user_board_waiting_signatures";
    public static final String MX_PPE_USER_BOARD_ORIGINAL_RECURRENT_MEET_USERBOARD = "original_recurrent_meet_userboard";
    public static final String MX_PPE_USER_BOARD_RECURRING_MEET_REAL_USER_BOARD = "recurring_meet_real_user_board";

    /**
     * The call log keys share "board_id", "created_time", "updated_time", "status" and "type" with
     * the board and transaction keys. A call log value therefore has to be read from a call log
     * object to mean a call log field.
     */
    public static final String MX_PPE_USER_CALL_LOG_BOARD_ID = "board_id";
    public static final String MX_PPE_USER_CALL_LOG_CLIENT_TYPE = "client_type";
    public static final String MX_PPE_USER_CALL_LOG_CREATED_TIME = "created_time";
    public static final String MX_PPE_USER_CALL_LOG_DTMF_DIGITS = "dtmf_digits";
    public static final String MX_PPE_USER_CALL_LOG_END_TIME = "end_time";
    public static final String MX_PPE_USER_CALL_LOG_ID = "call_id";
    public static final String MX_PPE_USER_CALL_LOG_IS_TIMEOUT = "is_timeout";
    public static final String MX_PPE_USER_CALL_LOG_PEER_CLIENT_TYPE = "peer_client_type";
    public static final String MX_PPE_USER_CALL_LOG_PEER_EMAIL = "peer_email";
    public static final String MX_PPE_USER_CALL_LOG_PEER_FIRST_NAME = "peer_first_name";
    public static final String MX_PPE_USER_CALL_LOG_PEER_LAST_NAME = "peer_last_name";
    public static final String MX_PPE_USER_CALL_LOG_PEER_NAME = "peer_name";
    public static final String MX_PPE_USER_CALL_LOG_PEER_ORG_ID = "peer_org_id";
    public static final String MX_PPE_USER_CALL_LOG_PEER_SIP_ADDRESS = "peer_sip_address";
    public static final String MX_PPE_USER_CALL_LOG_PEER_USER_ID = "peer_user_id";
    public static final String MX_PPE_USER_CALL_LOG_SESSION_KEY = "session_key";
    public static final String MX_PPE_USER_CALL_LOG_SIP_CALL_ID = "sip_call_id";
    public static final String MX_PPE_USER_CALL_LOG_START_TIME = "start_time";
    public static final String MX_PPE_USER_CALL_LOG_STATUS = "status";
    public static final String MX_PPE_USER_CALL_LOG_TYPE = "type";
    public static final String MX_PPE_USER_CALL_LOG_UPDATED_TIME = "updated_time";

    public static final String MX_PPE_USER_CAP_ALLOW_MEET_RECORDING = "allow_meet_recording";
    public static final String MX_PPE_USER_CAP_ALLOW_MEET_TELEPHONY = "allow_meet_telephony";
    public static final String MX_PPE_USER_CAP_ALLOW_MEET_VOIP = "allow_meet_voip";
    public static final String MX_PPE_USER_CAP_BOARD_HISTORY_MAX = "board_history_max";
    public static final String MX_PPE_USER_CAP_BOARD_PAGES_MAX = "board_pages_max";
    public static final String MX_PPE_USER_CAP_BOARD_USERS_MAX = "board_users_max";
    public static final String MX_PPE_USER_CAP_CLIENT_MAX_BOBY_SIZE = "client_max_body_size";
    public static final String MX_PPE_USER_CAP_GROUP_BOARDS_MAX = "group_boards_max";
    public static final String MX_PPE_USER_CAP_MEET_DURATION_MAX = "meet_duration_max";
    public static final String MX_PPE_USER_CAP_MONTHLY_UPLOAD_CURRENT = "monthly_upload_current";
    public static final String MX_PPE_USER_CAP_MONTHLY_UPLOAD_MAX = "monthly_upload_max";
    public static final String MX_PPE_USER_CAP_MONTHLY_UPLOAD_TIME_LEFT = "monthly_upload_time_left";
    public static final String MX_PPE_USER_CAP_REQUIRE_DOMAIN_SUFFIX = "require_domain_suffix";
    public static final String MX_PPE_USER_CAP_SESSION_USERS_MAX = "session_users_max";
    public static final String MX_PPE_USER_CAP_TEAM_MEMBERS_MAX = "team_members_max";
    public static final String MX_PPE_USER_CAP_USER_AGENT_MAX = "user_agent_max";
    public static final String MX_PPE_USER_CAP_USER_BOARDS_MAX = "user_boards_max";
    public static final String MX_PPE_USER_CAP_USER_CLOUND_MAX = "user_cloud_max";

    public static final String MX_PPE_USER_CATEGORY_BOARDS_COUNT = "boards_count";
    public static final String MX_PPE_USER_CATEGORY_NAME = "name";
    public static final String MX_PPE_USER_CATEGORY_ORDER_NUMBER = "order_number";
    public static final String MX_PPE_USER_CATEGORY_TYPE = "category_type";

    public static final String MX_PPE_USER_DEFAULT_AVATAR = "default_avatar";
    public static final String MX_PPE_USER_DEPARTMENT = "department";
    public static final String MX_PPE_USER_DIVISION = "division";
    public static final String MX_PPE_USER_DISPLAY_EMAIL = "display_email";
    public static final String MX_PPE_USER_DISPLAY_ID = "display_id";
    public static final String MX_PPE_USER_DISPLAY_PHONE_NUMBER = "display_phone_number";
    public static final String MX_PPE_USER_EXTENSION_PHONE_NUMBER = "extension_phone_number";
    public static final String MX_PPE_USER_EMAIL = "email";
    public static final String MX_PPE_USER_ENABLE_DIGEST_EMAIL = "enable_digest_email";
    public static final String MX_PPE_USER_FACEBOOK_ID = "facebook_id";
    public static final String MX_PPE_USER_FIRST_NAME = "first_name";
    public static final String MX_PPE_USER_FLOW_BOARD = "user_flow_board";
    public static final String MX_PPE_USER_FLOW_BOARD_ID = "user_flow_board_id";
    public static final String MX_PPE_USER_FLOW_FLOW = "user_flow_flow";
    public static final String MX_PPE_USER_GROUP_CREATED_TIME = "group_created_time";
    public static final String MX_PPE_USER_GROUP_DESCRIPTION = "group_description";
    public static final String MX_PPE_USER_GROUP_ID = "group_id";
    /**
     * Same string as MX_PPE_USER_IS_GROUP_OWNER, so both constants address one key. Changing one
     * value without the other splits the group-owner flag into two keys.
     */
    public static final String MX_PPE_USER_GROUP_IS_OWNER = "is_group_owner";
    public static final String MX_PPE_USER_GROUP_IS_ACD_TEAM = "is_acd_team";
    public static final String MX_PPE_USER_GROUP_IS_SR_TEAM = "is_sr_team";
    public static final String MX_PPE_USER_GROUP_MEMBERS_COUNT = "group_members_count";
    public static final String MX_PPE_USER_GROUP_NMAE = "group_name";
    public static final String MX_PPE_USER_GROUP_STATUS = "user_group_status";
    public static final String MX_PPE_USER_GROUP_TYPE = "group_type";
    public static final String MX_PPE_USER_GROUP_IS_ORG_PUBLIC_TEAM = "is_public_team";

    public static final String MX_PPE_USER_HAS_PICTURE = "has_picture";
    public static final String MX_PPE_USER_HAS_SOCIAL = "has_social";
    public static final String MX_PPE_USER_ID = "user_id";
    public static final String MX_PPE_USER_INVITED_TIME = "invited_time";
    public static final String MX_PPE_USER_IS_BOARD_USER_DELETED = "is_board_user_deleted";
    public static final String MX_PPE_USER_IS_DISABLED = "is_disabled";
    public static final String MX_PPE_USER_IS_EMAIL_VERIFIED = "is_email_verified";
    public static final String MX_PPE_USER_IS_FROM_TEAM = "is_from_team";
    public static final String MX_PPE_USER_IS_GROUP_ADMIN = "is_group_admin";
    public static final String MX_PPE_USER_IS_GROUP_OWNER = "is_group_owner";
    public static final String MX_PPE_USER_IS_BELRAZO_USER = "is_belrazo_user";
    public static final String MX_PPE_USER_IS_MYSELF = "is_myself";
    /**
     * There are four online flags under four different keys: "is_online", "is_user_online",
     * "is_push_Online" and the presence "online". A value stored under one is not found under
     * another.
     */
    public static final String MX_PPE_USER_IS_ONLINE = "is_online";
    public static final String MX_PPE_USER_IS_ORG_ADMIN = "is_org_admin";
    /**
     * JSON keys are case-sensitive. This key has a capital O and is matched only as written, so
     * "is_push_online" will not find it.
     */
    public static final String MX_PPE_USER_IS_PUSH_ONLINE = "is_push_Online";
    public static final String MX_PPE_USER_IS_USER_DELETED = "is_user_deleted";
    public static final String MX_PPE_USER_IS_USER_ONLINE = "is_user_online";
    public static final String MX_PPE_USER_ITEM_TYPE = "item_type";
    public static final String MX_PPE_USER_LAST_ACCESSED_TIME = "last_accessed_time";
    public static final String MX_PPE_USER_LAST_NAME = "last_name";
    public static final String MX_PPE_USER_LATEST_MENTIONME_TIME = "latest_mentionme_time";
    public static final String MX_PPE_USER_MEMBER_TYPE = "member_type";
    public static final String MX_PPE_USER_NAME = "name";
    public static final String MX_PPE_USER_ORG_ID = "org_id";
    /**
     * This is the only upper-case key in this file, so a lower-case lookup misses it.
     */
    public static final String MX_PPE_USER_ORG_HAS_SUBSCRIBED =
            "ORG_HAS_SUBSCRIBED";
    public static final String MX_PPE_USER_ORG_NAME = "org_name";
    public static final String MX_PPE_USER_PHONE_NUMBER = "phone_number";
    public static final String MX_PPE_USER_PICTURE = "picture";
    public static final String MX_PPE_USER_PICTURE_SEQUENCE = "picture_sequence";
    /**
     * Each picture size has its own sequence key, so the 1x, 2x and 4x pictures each carry their
     * own sequence.
     */
    public static final String MX_PPE_USER_PICTURE2x = "picture2x";
    public static final String MX_PPE_USER_PICTURE2x_SEQUENCE = "picture2x_sequence";
    public static final String MX_PPE_USER_PICTURE4x = "picture4x";
    public static final String MX_PPE_USER_PICTURE4x_SEQUENCE = "picture4x_sequence";

    public static final String MX_PPE_USER_NOTIFICATION_ACCESSED_TIME = "notification_accessed_time";
    /**
     * "aps" matches the name of the top-level dictionary in an Apple push notification payload.
     */
    public static final String MX_PPE_USER_NOTIFICATION_APS = "aps";
    public static final String MX_PPE_USER_NOTIFICATION_REQUEST = "request";

    /**
     * The user's own out-of-office fields use the "out_of_office_" prefix, while the presence
     * object uses "ooo_" for the matching fields. Each set is found only in its own object.
     */
    public static final String MX_PPE_USER_OOO_BACKUP_USER_ID = "out_of_office_backup_user_id";
    public static final String MX_PPE_USER_OOO_END_TIME = "out_of_office_end_time";
    public static final String MX_PPE_USER_OOO_MESSAGE = "out_of_office_message";
    public static final String MX_PPE_USER_OOO_START_TIME = "out_of_office_start_time";

    public static final String MX_PPE_USER_PERSONAL_ROOM = "personal_room";
    /**
     * "accessed_time" and, below, "updated_time" repeat the board and call log keys, so presence
     * values are identified only by the presence object that holds them.
     */
    public static final String MX_PPE_USER_PRESENCE_ACCESSED_TIME = "accessed_time";
    public static final String MX_PPE_USER_PRESENCE_CUSTOMIZED_STATUS = "customized_status";
    public static final String MX_PPE_USER_PRESENCE_HAS_PUSH_NOTIFICATION = "has_push_notification";
    public static final String MX_PPE_USER_PRESENCE_IN_MEET = "in_meet";
    public static final String MX_PPE_USER_PRESENCE_IS_CUSTOMIZED = "is_customized";
    public static final String MX_PPE_USER_PRESENCE_MESSAGE = "presence_message";
    public static final String MX_PPE_USER_PRESENCE_ONLINE = "online";
    public static final String MX_PPE_USER_PRESENCE_OOO = "ooo";
    public static final String MX_PPE_USER_PRESENCE_OOO_BACKUP_USER = "ooo_backup_user";
    public static final String MX_PPE_USER_PRESENCE_OOO_END_TIME = "ooo_end_time";
    public static final String MX_PPE_USER_PRESENCE_OOO_MESSAGE = "ooo_message";
    public static final String MX_PPE_USER_PRESENCE_OOO_START_TIME = "ooo_start_time";
    public static final String MX_PPE_USER_PRESENCE_STATUS = "presence_status";
    public static final String MX_PPE_USER_PRESENCE_UPDATED_TIME = "updated_time";

    public static final String MX_PPE_USER_QR_TOKEN = "qr_token";

    public static final String MX_PPE_USER_RELATION_INVITATION_CODE = "invitation_code";
    public static final String MX_PPE_USER_RELATION_LINE_INVITATION_CODE = "line_invitation_code";
    public static final String MX_PPE_USER_RELATION_ORDER_NUM = "order_number";
    public static final String MX_PPE_USER_RELATION_STATUS = "relation_status";
    public static final String MX_PPE_USER_RELATION_WHATSAPP_CHAT_ID = "whatsapp_chat_id";

}
