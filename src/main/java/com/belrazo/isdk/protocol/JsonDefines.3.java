package com.belrazo.isdk.protocol;

/**
 * String constants naming protocol API requests and their parameters and responses.
 */
public interface JsonDefines {
    /**
     * Interface fields are implicitly public static final, and these String literals are
     * compile-time constants that javac copies into every class that uses them, so a changed value
     * takes effect only after those classes are recompiled. Each value is the exact string sent on
     * the wire, and names do not always match values (this one is BOARD_UPDATE_USER), so never
     * derive a value from its constant name.
     */
    String MX_API_BOARD_USER_UPDATE = "BOARD_UPDATE_USER";
    String MX_API_BOARD_USER_SET_OWNER_DELEGATE = "BOARD_SET_OWNER_DELEGATE";
    String MX_API_CHECK_ORG_HAS_PARTNER = "GET_ORG_HAS_PARTNER";
    String MX_API_DECODE_TOKEN = "DECODE_TOKEN";
    String MX_API_GET_APP_IS_SUSPEND = "APP_IS_SUSPEND";
    /**
     * Parameter key for the APP_IS_SUSPEND request above; keys are lowercase, while request names
     * are uppercase.
     */
    String MX_API_GET_APP_PARAM_SUSPEND_VALUE = "suspend_value";
    String MX_API_GET_ANOYMOUS_USER = "GET_ANOYMOUS_USER";
    String MX_API_GET_PERSONAL_ROOM_BY_ALIAS = "GET_PERSONAL_ROOM_BY_ALIAS";
    String MX_API_GET_ITEM_ID_BY_SEQUENCE = "GET_ITEM_ID_BY_SEQUENCE";
    String MX_API_GET_MEET_OWNER_USER_CAP = "GET_MEET_OWNER_USER_CAP";
    String MX_API_GET_MEET_OWNER_USER_CAP_PARAM_SESSION_KEY = "session_key";
    String MX_API_GET_ORG_GROUP_CAP = "GET_ORG_GROUP_CAP";
    String MX_API_GET_ORG_GROUP_CAP_PARAM_GROUP_ID = "group_id";
    String MX_API_GET_ORG_GROUP_CAP_RESPONSE = "group_cap";
    String MX_API_GET_PASSWORD_RULE = "GET_PASSWORD_RULE";
    String MX_API_GROUP_CREATE = "CREATE_GROUP";
    String MX_API_GROUP_UPDATE = "UPDATE_GROUP";
    String MX_API_GROUP_INVITE_EXTERNAL_USER = "INVITE_EXTERNAL_USER";
    String MX_API_GROUP_INVITE_INTERNAL_USER = "INVITE_INTERNAL_USER";
    String MX_API_GROUP_CREATE_UPDATE_INVITATION_TOKEN = "CREATE_UPDATE_INVITATION_TOKEN";
    String MX_API_GROUP_RESEND_INVITATION = "RESEND_INVITATION";
    String MX_API_GROUP_ACCEPT = "GROUP_ACCEPT";
    String MX_API_GROUP_DECLINE = "GROUP_DECLINE";
    String MX_API_GROUP_LEAVE = "LEAVE_GROUP";
    String MX_API_GROUP_ASSIGN_OWNER = "GROUP_ASSIGN_OWNER";
    String MX_API_GROUP_ADD_MEMBER = "GROUP_ADD_MEMBER";
    String MX_API_GROUP_UPDATE_MEMBER = "UPDATE_GROUP_MEMBER";
    String MX_API_GROUP_REMOVE_MEMBER = "GROUP_REMOVE_MEMBER";
    String MX_API_GROUP_INVITE = "GROUP_INVITE";
    String MX_API_GROUP_DOWNLOAD_RESOURCE = "DOWNLOAD_RESOURCE";
    String MX_API_GROUP_UPDATE_ALIAS = "UPDATE_GROUP_ALIAS";
    String MX_API_GROUP_UPDATE_MEMBER_ALIAS = "UPDATE_GROUP_MEMBER_ALIAS";
    String MX_API_GROUP_READ_ALIAS = "READ_GROUP_ALIAS";
    String MX_API_GROUP_READ_OFFICE_HOUR = "READ_OFFICE_HOUR";
    String MX_API_GROUP_UPDATE_MEMBER_EMAIL_PHONE = "UPDATE_MEMBER_EMAIL_PHONE";
    /**
     * The request sent is SEARCH_ORG_MEMBER, not a string built from the constant name.
     */
    String MX_API_GROUP_SEARCH_MEMBER = "SEARCH_ORG_MEMBER";
    String MX_API_GROUP_SEARCH_ORG_UNIT = "SEARCH_ORG_UNIT";
    String MX_API_GROUP_VIEW_INVITATION_TOKEN = "VIEW_INVITATION_TOKEN";
    String MX_API_GROUP_MEET_CREATE_LIVE_BOARD = "CREATE_LIVE_BOARD";
    String MX_API_GET_PLAN_PACK_INFO = "GET_PLAN_PACK_INFO";
    String MX_API_GET_USERID_FROM_ACCESSTOKEN = "GET_USERID_FROM_ACCESSTOKEN";
    String MX_API_LOCAL_BOARD_CREATE = "CREATE_LOCAL_BOARD";
    String MX_API_LOCAL_BOARD_DELETE = "DELETE_LOCAL_BOARD";
    String MX_API_LOCAL_BOARD_SYNC = "SYNC_LOCAL_BOARD";
    String MX_API_LOCAL_BOARD_PARAM_IS_ACD = "is_acd";
    String MX_API_LOCAL_BOARD_PARAM_IS_EXTERNAL = "is_external";
    String MX_API_LOCAL_BOARD_PARAM_IS_RELATION = "is_relation";
    String MX_API_LOCAL_BOARD_PARAM_IS_SR = "is_sr";
    String MX_API_LOCAL_BOARD_PARAM_PEER_USER_ID = "peer_user_id";
    String MX_API_LOCAL_BOARD_PARAM_ROUTING_CHANNEL = "routing_channel";
    String MX_API_COPY_FILE_FROM_BOARD = "COPY_FILE_FROM_BOARD";
    String MX_API_COPY_FILE_FROM_BOARD_PARAM_ACCESS_BOARD_ID = "access_board_id";
    String MX_API_COPY_FILE_FROM_BOARD_PARAM_CLIENT_UUID = "client_uuid";
    /**
     * Mixed-case key, distinct from "client_uuid" above; keys are matched exactly, so the capital
     * U must stay.
     */
    String MX_API_COPY_FILE_FROM_BOARD_PARAM_FILE_CLIENTUUID = "file_clientUuid";
    String MX_API_COPY_FILE_FROM_BOARD_PARAM_FILE_SEQUENCE = "file_sequence";
    String MX_API_COPY_FILE_FROM_BOARD_PARAM_NEW_BOARD_ID = "new_board_id";
    String MX_API_COPY_FILE_FROM_BOARD_PARAM_SEQUENCE = "sequence";
    String MX_API_FEED_GET_READ_STATUS = "FEED_GET_READ_STATUS";
    String MX_API_FEED_PARAM_STATUS = "status";
    String MX_API_FEED_PARAM_IS_EXACT_TIME = "is_exact_time";
    String MX_API_FEED_SET_STATUS = "FEED_SET_STATUS";
    String MX_API_FEED_SET_FAVORITE = "FEED_SET_FAVORITE";
    String MX_API_FEED_REMOVE_FAVORITE = "FEED_REMOVE_FAVORITE";
    String MX_API_FLOW_CREATE_COMMENT = "CREATE_FLOW_COMMENT";
    String MX_API_FLOW_UPLOAD_COMMENT = "UPLOAD_FLOW_COMMENT";
    String MX_API_FLOW_UPDATE_COMMENT = "UPDATE_FLOW_COMMENT";
    String MX_API_FLOW_DELETE_COMMENT = "DELETE_FLOW_COMMENT";
    String MX_API_FLOW_CREATE_CHECKLIST = "CREATE_FLOW_CHECKLIST";
    /**
     * Several keys share the value "name": task name, group name, contact-us name and to-do name.
     * They are separate constants so each request's key can change alone, and two constants with
     * equal values cannot be told apart by comparing strings.
     */
    String MX_API_FLOW_CREATE_CHECKLIST_PARAM_NAME = "name";
    String MX_API_FLOW_UPDATE_CHECKLIST = "UPDATE_FLOW_CHECKLIST";
    String MX_API_FLOW_DELETE_CHECKLIST = "DELETE_FLOW_CHECKLIST";
    String MX_API_FLOW_CREATE_CHECKLIST_TASK = "CREATE_FLOW_CHECKLIST_TASK";
    String MX_API_FLOW_UPDATE_CHECKLIST_TASK = "UPDATE_FLOW_CHECKLIST_TASK";
    String MX_API_FLOW_DELETE_CHECKLIST_TASK = "DELETE_FLOW_CHECKLIST_TASK";
    String MX_API_FLOW_CHECKLIST_TASK_PARAM_TASK_NAME = "name";
    String MX_API_FLOW_CHECKLIST_TASK_PARAM_TASK_ID = "task_id";
    String MX_API_FLOW_CHECKLIST_TASK_PARAM_TASK_IS_COMPLETED = "is_completed";
    String MX_API_FLOW_UPLOAD_ATTACHMENT = "FLOW_UPLOAD_ATTACHMENT";
    String MX_API_FLOW_DELETE_REFERENCE = "FLOW_DELETE_REFERENCE";
    String MX_API_FLOW_DELETE_REFERENCE_PARAM_REFERENCES = "references";
    String MX_API_FLOW_CREATE_REFERENCE = "FLOW_CREATE_REFERENCE";
    String MX_API_FLOW_REQUEST_SET_REMINDER = "FLOW_REQUEST_SET_REMINDER";
    String MX_API_FLOW_SET_DUE_DATE = "FLOW_SET_DUE_DATE";
    String MX_API_DB_REQUEST_SET_KEY = "DB_SET_KEY";
    String MX_API_IS_BOARD_SUBSCRIBED = "IS_BOARD_SUBSCRIBED";
    String MX_API_BOARD_USER_PARAM_IS_OWNER_DELEGATE = "is_owner_delegate";
    String MX_API_CHECK_ORG_HAS_PARTNER_PARAM_GROUP_ID = "group_id";
    String MX_API_CHECK_ORG_HAS_PARTNER_RESP_HAS_PARTNER = "has_partner";
    String MX_API_CONTACT_ADD = "ADD_CONTACT";
    String MX_API_CONTACT_DELETE = "DELETE_CONTACT";
    String MX_API_CONTACT_PARAM_CONTACT_ID = "contact_id";
    String MX_API_CONTACT_UPDATE = "UPDATE_CONTACT";
    String MX_API_CONTACT_PARAM_EMAIL = "email";
    String MX_API_CONTACT_PARAM_FIRST_NAME = "first_name";
    String MX_API_CONTACT_LOOKUP_EMAIL = "LOOKUP_EMAIL";
    String MX_API_CONTACT_LOOKUP_EMAIL_REGISTER_STATUS = "LOOKUP_EMAIL_REGISTER_STATUS";
    String MX_API_CONTACT_PARAM_CONTACT_USER_ID = "contact_user_id";
    String MX_API_CONTACT_PARAM_CONTACT_TEAM_ID = "contact_team_id";
    String MX_API_CONTACT_PARAM_REGISTER_STATUS = "register_status";
    String MX_API_CONTACT_ACCEPT_INVITATION = "CONTACT_ACCEPT_INVITATION";
    String MX_API_CONTACT_DECLINE_INVITATION = "CONTACT_DECLINE_INVITATION";
    String MX_API_CONTACT_CANCEL_INVITATION = "CONTACT_CANCEL_INVITATION";
    String MX_API_CONVERSATION_CREATE = "CREATE_CONVERSATION";
    String MX_API_CONVERSATION_GET = "GET_CONVERSATION";
    String MX_API_CONTACT_US = "CONTACT_US";
    String MX_API_FLOW_PARAM_ATTACHMENT_PAGES = "pages";
    String MX_API_FLOW_PARAM_ATTACHMENT_FILES = "files";
    String MX_API_FLOW_PARAM_IS_CLIP = "is_clip";
    String MX_API_CONTACT_PARAM_ITEM_ID = "item_id";
    String MX_API_CONTACT_PARAM_LAST_NAME = "last_name";
    String MX_API_CONVERSATION_PARAM_USERIDS = "user_ids";
    String MX_API_CONVERSATION_PARAM_CROSS_ORG_UNIQUEIDS = "cross_org_unique_ids";
    String MX_API_CONVERSATION_PARAM_EMAILS = "emails";
    String MX_API_CONVERSATION_PARAM_UNIQUEIDS = "unique_ids";
    String MX_API_CONVERSATION_GET_WITH_CONTACT = "GET_CONVERSATION_WITH_CONTACT";
    String MX_API_CONTACT_US_PARAM_MESSAGE = "message";
    String MX_API_CONTACT_US_PARAM_NAME = "name";
    String MX_API_CONTACT_US_PARAM_EMAIL = "email";
    String MX_API_DECODE_TOKEN_PARAM_TOKEN = "token";
    String MX_API_DECODE_TOKEN_PARAM_GROUP_ID = "group_id";
    String MX_API_DECODE_TOKEN_PARAM_GROUP_USER_ID = "group_user_id";
    String MX_API_DECODE_TOKEN_PARAM_TOKEN_TYPE = "token_type";
    String MX_API_LOGIN_PARAM_UNIQUE_ID = "unique_id";
    String MX_API_LOGIN_PARAM_USER_ID = "user_id";
    String MX_API_LOGIN_PARAM_ORG_ID = "org_id";
    String MX_API_LOGIN_PARAM_PASSWORD = "password";
    String MX_API_LOGIN_PARAM_REMEMBER_DEVICE = "remember_device";
    String MX_API_LOGIN_PARAM_DEVICE_ID = "device_id";
    String MX_API_LOGIN_PARAM_CLIENT_ID = "client_id";
    String MX_API_LOGIN_PARAM_EXPECTED_LOCAL_USER = "expected_local_user";
    String MX_API_LOGIN_PARAM_SECRET = "secret";
    String MX_API_LOGIN_PARAM_TOKEN = "token";
    String MX_API_LOGIN_PARAM_TOKEN_OAUTH_CONSUMER_KEY = "oauth_consumer_key";
    String MX_API_LOGIN_PARAM_EMAIL = "email";
    String MX_API_LOGIN_PARAM_VERIFICATION_CODE = "verification_code";
    String MX_API_LOGIN_PARAM_VERIFICATION_CODE_TYPE = "verification_code_type";
    /**
     * The LOGIN_TYPE_* strings below are values for the "type" key
     * (MX_API_LOGIN_PARAM_LOGIN_TYPE), not keys. Some of them equal key strings, such as "email",
     * "user_id" and "token".
     */
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_EMAIL = "email";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_USERID = "user_id";
    /**
     * Capitalized, unlike the other login types; String comparison is case-sensitive, so "tencent"
     * would not match.
     */
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_TENCENT = "Tencent";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_CLIENT = "client";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_FACEBOOK = "facebook";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_GOOGLE = "google";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_GOOGLE_V3 = "google_v3";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_WEIBO = "weibo";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_TOKEN = "token";
    String MX_API_GROUP_PARAM_USERIDS = "user_ids";
    String MX_API_GROUP_PARAM_EMAILS = "emails";
    String MX_API_GROUP_PARAM_ALIAS = "alias";
    String MX_API_GROUP_PARAM_NAME = "name";
    /**
     * Despite the name, this group key is "id"; the "group_id" key is
     * MX_API_GROUP_PARAM_GROUP_ITEM_ID.
     */
    String MX_API_GROUP_PARAM_GROUP_ID = "id";
    String MX_API_GROUP_PARAM_GROUP_ITEM_ID = "group_id";
    String MX_API_GROUP_PARAM_GROUPUSER_ITEM_ID = "member_id";
    String MX_API_GROUP_UPDATE_MEMBER_EMAIL_PHONE_PARAM_EMAIL_OFF = "email_off";
    String MX_API_GROUP_UPDATE_MEMBER_EMAIL_PHONE_PARAM_SMS_OFF = "sms_off";
    String MX_API_GROUP_PARAM_SEARCH_MEMBER_KEYWORD = "keyword";
    String MX_API_GROUP_PARAM_SEARCH_MEMBER_START = "start";
    String MX_API_GROUP_PARAM_SEARCH_MEMBER_LIMIT = "limit";
    String MX_API_GROUP_PARAM_SEARCH_MEMBER_RECURSIVELY = "recursively";
    String MX_API_GROUP_TAG_SEARCH_MEMBER_RESET = "reset";
    String MX_API_GROUP_PARAM_SEARCH_ORG_UNIT_KEYWORD = "keyword";
    String MX_API_GROUP_PARAM_SEARCH_MEMBER_FILTER_INTERNAL = "filter_internal";
    String MX_API_GROUP_PARAM_SEARCH_MEMBER_INCLUDE_RELATION_USER = "include_relation_user";
    String MX_API_GROUP_PARAM_SEARCH_MEMBER_INCLUDE_SUGGESTED_USER = "include_suggested_user";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE = "type";
    String MX_API_LOGIN_PARAM_LOGIN_TYPE_LOCAL_USER = "local_user";
    String MX_API_GET_USERID_FROM_ACCESSTOKEN_PARAM_ACCESSTOKEN = "access_token";
    String MX_API_GET_USERID_FROM_ACCESSTOKEN_PARAM_USERID = "user_id";
    String MX_API_GET_PLAN_PACK_INFO_RESPONSE = "plan_pack_info";
    String MX_API_GROUP_PARAM_PLAN_CODE = "plan_code";
    /**
     * Lowercase, unlike the uppercase request names around it; the value must be sent exactly as
     * written.
     */
    String MX_API_GROUP_REQUEST_ADD_INTEGRATION_SUBSCRIBER = "add_integration";
    String MX_API_GROUP_REQUEST_REMOVE_INTEGRATION_SUBSCRIBER = "remove_integration";
    String MX_API_GROUP_REQUEST_INTEGRATION_PARAM_SEQUENCE = "integration_sequence";
    String MX_API_GROUP_REQUEST_GET_GROUPUSERS_ROLE = "GET_GROUPUSERS_ROLE";
    String MX_API_GROUP_READ_OFFICE_HOUR_PARAM_STATUS = "status";
    String MX_API_GET_USER_CAP = "GET_USER_CAP";
    String MX_API_GET_USER_CAP_RESPONSE = "user_cap";
    String MX_API_COMMON_UPLOAD_FILE_TO_BOARD = "COMMON_UPLOAD_FILE_TO_BOARD";
    /**
     * Uppercase like a request name, though it is named as a parameter; keep it distinct from the
     * lowercase keys board_id, file_path and file_name beside it.
     */
    String MX_API_COMMON_UPLOAD_FILE_PARAM_RESOURCE_TYPE = "COMMON_UPLOAD";
    String MX_API_COMMON_UPLOAD_FILE_PARAM_BOARD_ID = "board_id";
    String MX_API_COMMON_UPLOAD_FILE_PARAM_PATH = "file_path";
    String MX_API_COMMON_UPLOAD_FILE_PARAM_NAME = "file_name";
    String MX_API_COMMON_COMMENT_PARAM_IS_MODIFIED = "is_modified";
    String MX_API_BOARD_USER_PARAM_ACCESS_TYPE = "access_type";
    String MX_API_LOCAL_BOARD_PARAM_IS_CONVERSATION = "is_conversation";
    /**
     * The value keeps a FLOW_REQUEST_ prefix that the constant name drops.
     */
    String MX_API_FLOW_UPDATE_FIELDS_INFO = "FLOW_REQUEST_UPDATE_FLOW_INFO";
    String MX_API_FLOW_UPDATE_FIELDS_INFO_PARAM_TODO_NAME = "name";
    String MX_API_FLOW_UPDATE_FIELDS_INFO_PARAM_TODO_NOTE = "note";
    String MX_API_FLOW_UPDATE_FIELDS_INFO_PARAM_TODO_IS_MARKED = "is_marked";
    String MX_API_FLOW_UPDATE_FIELDS_INFO_PARAM_TODO_ORDER_NUMBER = "order_number";
    String MX_API_FLOW_REQUEST_SET_COMPLETE = "FLOW_REQUEST_SET_COMPLETE";
    String MX_API_FLOW_REQUEST_SET_COMPLETE_PARAM_IS_COMPLETED = "is_completed";
    String MX_API_FLOW_REQUEST_SET_REMINDER_PARAM_REMINDER_TIME = "reminder_time";
    /**
     * The value is FLOW_BOOKMARK, without the SET_ in the constant name.
     */
    String MX_API_FLOW_SET_BOOKMARK = "FLOW_BOOKMARK";
    String MX_API_FLOW_SET_BOOKMARK_PARAM_IS_BOOKMARKED = "is_bookmarked";
    /**
     * The file update request is sent as FILE_PAGE.
     */
    String MX_API_FILE_UPDATE_FILE = "FILE_PAGE";
    String MX_API_FILE_PARAM_NEW_NAME = "new_name";
    String MX_API_FLOW_SET_DUE_DATE_PARAM_DUE_TIME = "due_time";
    String MX_API_FLOW_CREATE_COMMENT_PARAM_DURATION = "duration";
    String MX_API_FLOW_CREATE_COMMENT_PARAM_MENTIONED_USER_IDS = "mentioned_user_ids";
    String MX_API_FLOW_CREATE_COMMENT_PARAM_PATH = "path";
    String MX_API_FLOW_CREATE_COMMENT_PARAM_RICH_TEXT = "rich_text";
    String MX_API_FLOW_CREATE_COMMENT_PARAM_TEXT = "text";
    String MX_API_CONVERSATION_CHECK_ISRESTRICT = "CONVERSATION_CHECK_USER_ISRESTRICT";
    String MX_API_MEET_AUDIO_JOIN = "JOIN_AUDIO";
    String MX_API_MEET_AUDIO_LEAVE = "LEAVE_AUDIO";
    String MX_API_MEET_AUDIO_MUTE = "MUTE";
    String MX_API_MEET_AUDIO_MUTE_ALL = "MUTE_ALL";
    /**
     * MUTE_ALL and MUTE_ALL_V2, like MUTE, UNMUTE and their _V2 forms, are distinct request names,
     * not aliases; choosing one over the other changes what is sent.
     */
    String MX_API_MEET_AUDIO_MUTE_ALL_V2 = "MUTE_ALL_V2";
    String MX_API_MEET_AUDIO_MUTE_V2 = "MUTE_V2";
    String MX_API_MEET_AUDIO_PARAM_MUTE = "mute";
    /**
     * The singular and plural keys are distinct strings and are not interchangeable.
     */
    String MX_API_MEET_AUDIO_PARAM_ROSTER_ID = "roster_id";
    String MX_API_MEET_AUDIO_PARAM_ROSTER_IDS = "roster_ids";
    String MX_API_MEET_AUDIO_PARAM_SSRC = "ssrc";
    String MX_API_MEET_AUDIO_UNMUTE = "UNMUTE";
    String MX_API_MEET_AUDIO_UNMUTE_V2 = "UNMUTE_V2";
    String MX_API_MEET_CLEAR_LASER_POINTER = "CLEAR_LASER_POINTER";
    String MX_API_MEET_CREATE_AND_START_DESKTOP_SHARING = "CREATE_AND_START_DESKTOP_SHARING";
}
