package com.belrazo.isdk.protocol;

/**
 * String constants for API commands and their parameters.
 */
public interface JsonDefines {


    /**
     * Fields of an interface are implicitly public static final, and these are compile-time
     * constants. Other classes copy the string into their own code when they compile. After
     * changing a value, recompile every user, or the old string stays in use.
     */
    String MX_API_USER_QUERY_USERBOARD_BY_MEET_KEY = "USER_QUERY_USERBOARD_BY_MEET_KEY";
    /**
     * The meet key
     */
    String MX_API_USER_QUERY_USERBOARD_BY_MEET_KEY_PARAM_MEET_KEY = "meet_key";
    /**
     * fetch latest or not
     */
    String MX_API_USER_QUERY_USERBOARD_BY_MEET_KEY_PARAM_FETCH_LATEST = "fetch_latest";
    /**
     * fetch local info or not
     */
    String MX_API_USER_QUERY_USERBOARD_BY_MEET_KEY_PARAM_QUERY_LOCAL = "query_local";

    /**
     * The board id goes under key "id", not "board_id" as in
     * MX_API_USER_QUERY_BOARD_EXISTS_PARAM_BOARD_ID. Swapping the two constants changes the key
     * sent.
     */
    String MX_API_USER_QUERY_USERBOARD_BY_BOARD_ID = "USER_QUERY_USERBOARD_BY_BOARD_ID";
    String MX_API_USER_QUERY_USERBOARD_BY_BOARD_ID_PARAM_BOARD_ID = "id";

    /**
     * retrieve shared teams and boards with specific user
     */
    String MX_API_USER_RETRIEVE_SHARED_TEAMS = "RETRIEVE_SHARED_TEAMS";
    String MX_API_USER_RETRIEVE_SHARED_BOARDS = "RETRIEVE_SHARED_BOARDS";
    /**
     * Used by both RETRIEVE_SHARED_TEAMS and RETRIEVE_SHARED_BOARDS. Changing it affects both.
     */
    String MX_API_USER_RETRIEVE_SHARED_PARAM_TEAM_ID = "team_id";
    String MX_API_USER_RETRIEVE_SHARED_PARAM_USER_ID = "user_id";
    String MX_API_USER_RETRIEVE_CATEGORIES_WITH_BOARD_COUNT = "RETRIEVE_CATEGORIES_WITH_BOARD_COUNT";

    String MX_API_USER_QUERY_PRESENCE = "QUERY_USER_PRESENCE";
    String MX_API_USER_QUERY_PRESENCE_PARAM_ONLY_QUERY_LOCAL = "only_query_local";
    String MX_API_USER_QUERY_ACCOUNT_STATUS = "QUERY_ACCOUNT_STATUS";
    String MX_API_USER_VERIFY_PASSWORD = "VERIFY_PASSWORD";
    String MX_API_USER_VERIFY_ACCOUNT = "VERIFY_ACCOUNT";
    String MX_API_USER_RESEND_INVITATION_EMAIL = "RESEND_INVITATION_EMAIL";
    String MX_API_USER_RESEND_INVITATION_SMS = "RESEND_INVITATION_SMS";
    String MX_API_USER_RESEND_GLOBAL_VERIFICATION_CODE_EMAIL_SMS =
            "RESEND_GLOBAL_VERIFICATION_CODE_EMAIL_SMS";
    String MX_API_USER_RESEND_LOCAL_VERIFICATION_CODE_SMS =
            "RESEND_LOCAL_VERIFICATION_CODE_SMS";
    String MX_API_USER_RESEND_LOCAL_VERIFICATION_CODE_EMAIL =
            "RESEND_LOCAL_VERIFICATION_CODE_EMAIL";
    String MX_API_USER_VERIFY_LOCAL_EMAIL_CODE =
            "VERIFY_LOCAL_EMAIL_CODE";
    String MX_API_USER_VERIFY_LOCAL_SMS_CODE =
            "VERIFY_LOCAL_SMS_CODE";

    /**
     * The value contains LOCAL, which the constant name omits.
     */
    String MX_API_USER_REGISTER_USER_WITH_QR_TOKEN =
            "REGISTER_LOCAL_USER_WITH_QR_TOKEN";

    String MX_API_USER_UPDATE_CATEGORY = "UPDATE_CATEGORY";

    String MX_API_USER_UPDATE_SOCIAL_BOARDS_NOTIFICATION_LEVEL = "UPDATE_SOCIAL_BOARDS_NOTIFICATION_LEVEL";
    String MX_API_USER_UPDATE_SOCIAL_BOARDS_NOTIFICATION_LEVEL_PARAM_LEVEL = "level";

    String MX_API_USER_RESUBSCRIBE_USER_PRESENCE = "RESUBSCRIBE_USER_PRESENCE";

    /**
     * The word order of the value ("UPDATE_USER_PRESENCE") differs from the constant name.
     */
    String MX_API_USER_UPDATE_PRESENCE = "UPDATE_USER_PRESENCE";
    String MX_API_USER_UPDATE_PRESENCE_PARAM_STATUS = "presence_status";
    String MX_API_USER_UPDATE_PRESENCE_PARAM_MESSAGE = "presence_message";
    String MX_API_USER_UPDATE_PRESENCE_PARAM_OOO_MESSAGE = "ooo_message";
    String MX_API_USER_UPDATE_PRESENCE_PARAM_OOO_BACKUP_USER_ID =
            "ooo_backup_user_id";
    String MX_API_USER_UPDATE_PRESENCE_PARAM_OOO_START_TIME = "ooo_start_time";
    String MX_API_USER_UPDATE_PRESENCE_PARAM_OOO_END_TIME = "ooo_end_time";

    String MX_API_USER_UPDATE_ACTION_ITEM = "UPDATE_ACTION_ITEM";
    String MX_API_USER_UPDATE_ME = "UPDATE_ME";
    String MX_API_USER_UPDATE_ME_CLEAR_THUMBNAIL = "UPDATE_ME_CLEAR_THUMBNAIL";
    String MX_API_USER_UPDATE_ME_UPDATE_THUMBNAIL = "UPDATE_ME_UPDATE_THUMBNAIL";
    String MX_API_USER_UPDATE_ME_CLEAR_INITIALS = "UPDATE_ME_CLEAR_INITIALS";
    String MX_API_USER_UPDATE_ME_CLEAR_SIGNATURE = "UPDATE_ME_CLEAR_SIGNATURE";
    String MX_API_USER_UPDATE_ME_UPDATE_INITIALS = "UPDATE_ME_UPDATE_INITIALS";
    String MX_API_USER_UPDATE_ME_UPDATE_SIGNATURE = "UPDATE_ME_UPDATE_SIGNATURE";

    String MX_API_USER_UPDATE_ME_EMAIL = "UPDATE_ME_EMAIL";

    String MX_API_USER_UPDATE_ME_PHONE_NUMBER = "UPDATE_ME_PHONE_NUMBER";

    String MX_API_USER_UPDATE_ME_PARAM_VERIFICATION_CODE = "verification_code";
    /**
     * "push_notification_level"
     */
    String MX_API_USER_UPDATE_ME_PARAM_PUSH_NOTIFICATION_LEVEL = "push_notification_level";

    /**
     * "board_notification_level"
     */
    String MX_API_USER_UPDATE_ME_PARAM_BOARD_NOTIFICATION_LEVEL = "board_notification_level";

    /**
     * session_notification_level
     */
    String MX_API_USER_UPDATE_ME_PARAM_SESSION_NOTIFICATION_LEVEL = "session_notification_level";

    /**
     * initials_text
     */
    String MX_API_USER_UPDATE_ME_PARAM_INITIALS_TEXT = "initials_text";

    /**
     * enable_notification_emails
     */
    String MX_API_USER_UPDATE_ME_PARAM_ENABLE_NOTIFICATION_EMAILS = "enable_notification_emails";

    String MX_API_USER_UPDATE_ME_PARAM_ENABLE_DIGEST_EMAIL = "enable_digest_email";

    String MX_API_USER_UPDATE_ME_PARAM_NOTIFICATION_ACCESSED_TIME = "notification_accessed_time";
    /**
     * first_name
     */
    String MX_API_USER_UPDATE_ME_PARAM_FIRST_NAME = "first_name";

    String MX_API_USER_UPDATE_ME_PARAM_LAST_NAME = "last_name";

    String MX_API_USER_UPDATE_ME_PARAM_NAME = "name";

    String MX_API_USER_UPDATE_ME_PARAM_EMAIL = "email";

    /**
     * timezone
     */
    String MX_API_USER_UPDATE_ME_PARAM_TIMEZONE = "timezone";

    /**
     * title
     */
    String MX_API_USER_UPDATE_ME_PARAM_TITLE = "title";

    String MX_API_USER_UPDATE_ME_PARAM_PHONE_NUMBER = "phone_number";

    String MX_API_USER_UPDATE_ME_PARAM_EXTENSION_PHONE_NUMBER = "extension_phone_number";

    String MX_API_USER_UPDATE_ME_PARAM_WORK_PHONE_NUMBER = "work_phone_number";
    String MX_API_USER_UPDATE_ME_PARAM_THUMBNAIL = "thumbnail_path";

    String MX_API_USER_UPDATE_ME_PARAM_THUMBNAIL2x = "thumbnail2x_path";

    String MX_API_USER_UPDATE_ME_PARAM_THUMBNAIL4x = "thumbnail4x_path";

    String MX_API_USER_UPDATE_ME_PARAM_SIGNATURE = "signature";
    /**
     * Same string as MX_API_USER_UPDATE_ME_PARAM_INITIALS_TEXT, so both constants name one key. A
     * string switch cannot list both as cases (duplicate labels do not compile), and a map keyed
     * by them holds a single entry.
     */
    String MX_API_USER_UPDATE_ME_PARAM_SIGNATURE_INITIALS_TEXT = "initials_text";

    /**
     * signature_style
     */
    String MX_API_USER_UPDATE_ME_PARAM_SIGNATURE_STYLE = "signature_style";
    String MX_API_USER_UPDATE_ME_PARAM_INITIALS = "initials";

    String MX_API_USER_REMOVE_NOTIFICATIONS = "USER_REMOVE_NOTIFICATIONS";
    String MX_API_USER_REMOVE_NOTIFICATIONS_PARAM_NOTIFICATIONS = "notifications";
    /**
     * Same "before_time" string as MX_API_USER_REMOVE_MENTIONMES_PARAM_BEFORE_TIME. Code branching
     * on the key alone cannot tell the two commands apart.
     */
    String MX_API_USER_REMOVE_NOTIFICATIONS_PARAM_BEFORE_TIME = "before_time";

    String MX_API_USER_REMOVE_MENTIONME = "USER_REMOVE_MENTIONME";
    String MX_API_USER_REMOVE_MENTIONME_PARAM_MENTION_BOARD_ID = "mention_board_id";

    String MX_API_USER_REMOVE_MENTIONMES = "USER_REMOVE_MENTIONMES";
    String MX_API_USER_REMOVE_MENTIONMES_PARAM_MENTIONMES = "mentionmes";
    String MX_API_USER_REMOVE_MENTIONMES_PARAM_BEFORE_TIME = "before_time";

    String MX_API_USER_REMOVE_FAVORITES = "USER_REMOVE_FAVORITES";
    String MX_API_USER_REMOVE_FAVORITES_PARAM_FAVORITES = "favorites";

    String MX_API_USER_UPDATE_DEVICE_TOKEN_BY_ACCOUNT=
            "UPDATE_DEVICE_TOKEN_BY_ACCOUNT";

    /**
     * The word order of the value ("USER_UPDATE_TAG") differs from the constant name.
     */
    String MX_API_USER_TAG_UPDATE = "USER_UPDATE_TAG";

    String MX_API_USER_QUERY_BOARD_EXISTS = "QUERY_BOARD_EXISTS";
    String MX_API_USER_QUERY_BOARD_EXISTS_PARAM_BOARD_ID = "board_id";
    /**
     * A result key for QUERY_BOARD_EXISTS, alongside the board_id parameter.
     */
    String MX_API_USER_QUERY_BOARD_EXISTS_PARAM_IS_EXIST = "is_exist";

    String MX_API_USER_SEND_ABOUT_BUSINESS_PRO_EMAIL = "USER_SEND_ABOUT_BUSINESS_PRO_EMAIL";

    String MX_API_USER_SEND_FEEDBACK = "USER_SEND_FEEDBACK";
    String MX_API_USER_SEND_FEEDBACK_PARAM_SUBJECT = "subject";
    /**
     * "message" is also the value of MX_CLOUD_STORAGE_STATUS_KEY_MESSAGE. The two constants are
     * interchangeable as strings.
     */
    String MX_API_USER_SEND_FEEDBACK_PARAM_MESSAGE = "message";

    /**
     * The value is "GET_RELATION", with the verb first, unlike the constant name.
     */
    String MX_API_USER_RELATION_GET = "GET_RELATION";

    String MX_API_USER_RELATION_PARAM_WELCOME_MESSAGE = "welcome_message";

    String MX_API_USER_RELATION_BINDER_GET = "GET_RELATION_BINDER";

    /**
     * The value is lower case, unlike most command strings here. Case is part of the value and
     * must stay as written.
     */
    String MX_API_USER_REQUEST_SEARCH_MEMBER_BY_USER_ID =
            "search_member_by_user_id";
    String MX_API_USER_REQUEST_SEARCH_MEMBER_BY_USER_ID_PARAM_USER_ID_ARRAY =
            "user_id_array";

    /**
     * Response keys for search_member_by_user_id. Each item's type holds one of the two type
     * values below.
     */
    String MX_API_USER_REQUEST_SEARCH_MEMBER_RESP_USER_ITEMS = "user_items";
    String MX_API_USER_REQUEST_SEARCH_MEMBER_RESP_USER_ITEMS_TYPE = "user_item_type";

    String MX_API_USER_REQUEST_SEARCH_MEMBER_RESP_USER_ITEMS_TYPE_USERCONTACT = "user_contact";
    String MX_API_USER_REQUEST_SEARCH_MEMBER_RESP_USER_ITEMS_TYPE_GROUPUSER = "group_user";
    String MX_API_USER_REQUEST_SEARCH_MEMBER_RESP_USER_ITEMS_ITEM_ID = "user_item_id";

    //try to get user's role
    String MX_API_USER_REQUEST_GET_USER_ROLE = "GET_USER_ROLE";

    /**
     * Upper-case keys. String keys are case-sensitive, so these do not match the lower-case
     * "from_timestamp" and "to_timestamp" used with USER_LOAD_DURATION_MEETINGS.
     */
    String MX_API_USER_REQUEST_PARAM_TO_TIMESTAMP = "TO_TIMESTAMP";
    String MX_API_USER_REQUEST_PARAM_OLD_MEETING_ID_ARRAY = "old_meet_array";
    String MX_API_USER_REQUEST_PARAM_FROM_TIMESTAMP = "FROM_TIMESTAMP";
    String MX_API_USER_REQUEST_PARAM_OLD_MEETING_ID = "old_meet_id";

    String MX_API_USER_REQUEST_LOAD_OLD_MEETING = "USER_LOAD_OLD_MEETING";
    String MX_API_USER_REQUEST_LOAD_DURATION_MEETINGS =
            "USER_LOAD_DURATION_MEETINGS";
    String MX_API_USER_REQUEST_LOAD_DURATION_MEETINGS_PARAM_IS_DURATION = "is_duration";
    String MX_API_USER_REQUEST_LOAD_DURATION_MEETINGS_PARAM_FROM_TIMESTAMP = "from_timestamp";
    String MX_API_USER_REQUEST_LOAD_DURATION_MEETINGS_PARAM_TO_TIMESTAMP = "to_timestamp";
    String MX_API_USER_REQUEST_LOAD_DURATION_MEETINGS_PARAM_MEETS = "meets";
    /**
     * The value is worded differently from the constant name. Use the string exactly as written.
     */
    String MX_API_USER_REQUEST_LOAD_DURATION_MEETINGS_PARAM_INCLUDE_OLD_MEETS = "include_old_zmeets";

    String MX_API_USER_UPDATE_USER_CALL_LOG = "USER_UPDATE_CALL_LOG";
    String MX_API_USER_POST_USER_ACTIVITY_BY_ACCOUNT = "POST_USER_ACTIVITY_BY_ACCOUNT";

    String MX_API_USER_REGISTER_VERIFY_EMAIL = "VERIFY_EMAIL";
    String MX_API_USER_REGISTER_VERIFY_EMAIL_CODE = "VERIFY_EMAIL_CODE";
    String MX_API_USER_READ_CONTENT_LIBRARY_BOARDS = "READ_CONTENT_LIBRARY_BOARDS";

    String MX_API_USER_READ_ORG_BY_ACCOUNT = "READ_ORG_BY_ACCOUNT";

    String MX_API_USER_UPDATE_RSVP_STATUS_BY_ACCOUNT = "UPDATE_RSVP_STATUS_BY_ACCOUNT";

    String MX_API_USER_UPDATE_MEET_REMINDER = "UPDATE_MEET_REMINDER";
    String MX_API_USER_REACTIVATE_SOCIAL_CONNECTION = "REACTIVATE_SOCIAL_CONNECTION";
    String MX_API_USER_REACTIVATE_SOCIAL_CONNECTION_GET_ACCESS_TOKEN = "REACTIVATE_SOCIAL_CONNECTION_GET_ACCESS_TOKEN";

    // api params
    String MX_API_USER_PARAM_TAG_ID = "usertag_id";
    /**
     * A generic "status" key, distinct from MX_API_USER_UPDATE_PRESENCE_PARAM_STATUS
     * ("presence_status").
     */
    String MX_API_USER_PARAM_STATUS = "status";

    String MX_API_USER_PARAM_FROM_USER_ID = "from_user_id";
    String MX_API_USER_PARAM_TO_USER_ID = "to_user_id";
    String MX_API_USER_PARAM_USERBOARD_ID = "userboard_id";
    String MX_API_USER_PARAM_USERBOARD_IDS = "userboard_ids";

    String MX_API_USER_PARAM_NO_RELATION_BOARD = "no_relation_board";
    String MX_API_USER_PARAM_STARTTIME = "start_time";
    String MX_API_USER_PARAM_ENDTIME = "end_time";
    String MX_API_USER_PARAM_CATEGORY_NAME = "category_name";

    String MX_API_USER_POST_ACTIVITY = "POST_USER_ACTIVITY";

    String MX_API_USER_REORDER_CATEGORY = "USER_REORDER_CATEGORY";
    String MX_API_USER_REORDER_CATEGORY_PARAM_SRC_CATEGORY = "src_category";
    String MX_API_USER_REORDER_CATEGORY_PARAM_BEFORE_CATEGORY = "before_category";
    //json params
    String MX_API_USER_REMOVE_FAVORITES_PARAM_REMOVE_ALL = "favorites_remove_all";
    /**
     * Pairs with MX_API_USER_REMOVE_MENTIONMES_PARAM_MENTIONMES. The "remove all" flag has its own
     * key rather than reusing the list key.
     */
    String MX_API_USER_REMOVE_MENTIONMES_PARAM_REMOVE_ALL = "mentionmes_remove_all";

    String MX_COMMAND_READ_APP_CONFIG = "READ_APP_CONFIG";
    String MX_COMMAND_READ_APP_RESOURCE = "READ_APP_RESOURCE";
    /**
     * A key read from the result of READ_APP_CONFIG, not a parameter sent with it.
     */
    String MX_APP_CONFIG_RETPROP_KEY_ACCESS_TOKEN = "access_token";

    String MX_COMMAND_TYPE_CREATE_PERSONAL_ROOM = "CREATE_PERSONAL_ROOM";

    String MX_COMMAND_READ_APP_CONFIG_PARAM_WEBAPP_ID = "webapp_id";
    String MX_COMMAND_READ_APP_CONFIG_PARAM_WEBAPP_NAME = "webapp_name";
    String MX_COMMAND_READ_APP_CONFIG_PARAM_WEBAPP_CLIENT_ID = "webapp_client_id";
    String MX_COMMAND_READ_APP_CONFIG_PARAM_WEBAPP_IS_UNIVERSAL = "is_universal";

    String MX_API_USER_QUERY_ALL_CONTACTS_PRESENCE = "QUERY_ALL_CONTACTS_PRESENCE";
    String MX_API_USER_QUERY_ALL_CONTACTS_PRESENCE_PARAM_FILTER_ONLINE = "filter_online";
    String MX_API_USER_QUERY_ALL_CONTACTS_PRESENCE_PARAM_FILTER_CLIENT = "filter_client";

    String MX_API_USER_QUERY_MEET_STATUS_BY_ACCOUNT = "QUERY_MEET_STATUS_BY_ACCOUNT";
    String MX_API_USER_QUERY_MEET_BY_ORIGINAL_SESSION_KEY = "QUERY_MEET_BY_ORIGINAL_SESSION_KEY";
    // static params
    String MX_COMMAND_TYPE_LOGIN = "LOGIN";
    String MX_COMMAND_TYPE_REGISTER = "REGISTER";
    String MX_COMMAND_TYPE_LOGOUT = "LOGOUT";
    /**
     * The value keeps the same spelling as the constant name. Correcting either one alone makes
     * them differ.
     */
    String MX_COMMAND_TYPE_LOGOUT_WITH_NOFITICATION = "LOGOUT_WITH_NOFITICATION";
    String MX_COMMAND_TYPE_JOIN_MEET = "JOIN_MEET";
    String MX_COMMAND_TYPE_LEAVE_MEET = "LEAVE_MEET";
    String MX_COMMAND_TYPE_FORCE_UNSUBSCRIBE_BOARD = "FORCE_UNSUBSCRIBE_BOARD";
    String MX_COMMAND_TYPE_SAVE_CACHE = "SAVE_CACHE";
    String MX_COMMAND_TYPE_CHECK_PERSONAL_MEET_ROOM = "CHECK_PERSONAL_ROOM";
    String MX_COMMAND_TYPE_END_MEET = "END_MEET";
    String MX_COMMAND_TYPE_START_MEET = "START_MEET";
    String MX_COMMAND_TYPE_SUBSCRIBE_BOARD_FLOW = "SUBSCRIBE_BOARD_FLOW";
    String MX_COMMAND_TYPE_SUBSCRIBE_BOARD_TODO = "SUBSCRIBE_BOARD_TODO";
    String MX_COMMAND_TYPE_SUBSCRIBE_BOARD = "SUBSCRIBE_BOARD";
    String MX_COMMAND_TYPE_SUBSCRIBE_BOARD_PAGE = "SUBSCRIBE_BOARD_PAGE";
    String MX_COMMAND_TYPE_SCHEDULE_MEET = "SCHEDULE_MEET";
    /**
     * The value is spelled differently from the constant name. Keep the string exactly as is,
     * since it is matched character for character.
     */
    String MX_COMMAND_TYPE_SUBSCRIBE_GCM_PUSH_NOTIFICATION = "SUBSCIBE_GCM_PUSH_NOTIFICATION";
    /**
     * The value is spelled as in the line above, not as in the constant name. The value is what
     * counts.
     */
    String MX_COMMAND_TYPE_SUBSCRIBE_CLOUD_STORAGE_USAGE_STATUS = "SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS";
    String MX_COMMAND_TYPE_SUBSCRIBE_AGENTSERVE = "SUBSCRIBE_AGENTSERVE";
    String MX_COMMAND_TYPE_SUBSCRIBE_GROUP = "SUBSCRIBE_GROUP";

    String MX_COMMAND_TYPE_RESEND_VERIFY_EMAIL = "RESEND_VERIFY_EMAIL";
    String MX_COMMAND_TYPE_RESEND_VERIFY_EMAIL_PARAM_CLIENT_USER_ID = "client_user_id";
    String MX_COMMAND_TYPE_RESET_PASSWORD = "RESET_PASSWORD";

    /**
     * The value is lower case and worded differently from the constant name. The string, not the
     * name, is what gets compared.
     */
    String MX_COMMAND_TYPE_DELETE_MEET = "delete_current_meet";
    String MX_COMMAND_TYPE_DELETE_MEET_PARAM_START_MEET_REQUESTID = "start_meet_requestid";

    String MX_API_USER_READ_USER_FLOW = "READ_USER_FLOW";
    String MX_APP_SET_DB_KEY_REQUEST_PARAM_KEY = "key";

    String MX_CLOUD_STORAGE_STATUS_TYPE_MONTHLY_EXCEED = "EXCEED_MONTHLY_UPLOAD_LIMITATION";
    /**
     * The key under which MX_CLOUD_STORAGE_STATUS_TYPE_MONTHLY_EXCEED or
     * MX_CLOUD_STORAGE_STATUS_TYPE_TOTALY_EXCEED appears.
     */
    String MX_CLOUD_STORAGE_STATUS_KEY_ERROR_TYPE = "error_type";

    /**
     * The value is spelled differently from the constant name and from
     * MX_CLOUD_STORAGE_STATUS_TYPE_MONTHLY_EXCEED. Compare against this exact string.
     */
    String MX_CLOUD_STORAGE_STATUS_TYPE_TOTALY_EXCEED = "EXCEET_CLOUD_STORAGE_LIMITATION";

    String MX_CLOUD_STORAGE_STATUS_KEY_IS_ORG = "is_org";
    String MX_CLOUD_STORAGE_STATUS_KEY_ORG_NAME = "org_name";
    String MX_CLOUD_STORAGE_STATUS_KEY_MESSAGE = "message";
    String MX_CLOUD_STORAGE_STATUS_KEY_DETAIL_CODE = "detail_code";

    /**
     * The value is spelled "mentioned", unlike the constant name. The value is what gets sent.
     */
    String MX_APT_FLOW_CREATE_CHECKLIST_OPTION_PARAM_METIONED_USER_IDS="mentioned_user_ids";
    String MX_APT_FLOW_CREATE_CHECKLIST_PARAM_CHECKLIST_ID = "checklist_id";

}
