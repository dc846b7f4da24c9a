package com.belrazo.isdk.protocol;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers here change
 * nothing. Each one is a compile-time constant, so classes that use it copy the string in when
 * they are compiled. After changing a value, those classes must be rebuilt as well.
 */
public interface JsonDefines {
    
    //Json common key
    static final String MX_COMMON_KEY_DATA = "data";
    static final String MX_COMMON_KEY_SEQUENCE = "sequence";
    static final String MX_COMMON_KEY_REQUEST_ID = "request_id";
    static final String MX_COMMON_KEY_UPDATED_TIME = "updated_time";
    static final String MX_COMMON_KEY_CLIENT_ID = "client_id";
    static final String MX_COMMON_KEY_CLIENT_UUID = "client_uuid";
    static final String MX_COMMON_KEY_ACCESS_TOKEN = "access_token";
    static final String MX_COMMON_KEY_ACCESS_TOKEN_TYPE = "token_type";
    static final String MX_COMMON_KEY_ACCESS_EXPIRED_IN = "expired_in";
    static final String MX_COMMON_KEY_USER_ID = "user_id";
    static final String MX_COMMON_KEY_DOMAIN = "domain";
    
    static final String MX_COMMON_KEY_TYPE = "type";
    static final String MX_COMMON_KEY_USERS = "users";
    static final String MX_COMMON_KEY_FILES = "files";
    static final String MX_COMMON_KEY_FOLDERS = "folders";
    static final String MX_COMMON_KEY_ITEM_ID = "item_id";
    static final String MX_COMMON_KEY_OPTIONS = "options";
    static final String MX_COMMON_KEY_OBJECT_ID = "object_id";
    static final String MX_COMMON_KEY_REPORT_PROGRESS = "report_progress";
    
    /**
     * The same "error" string is used by MX_COMMON_KEY_RESPONSE_ERROR and
     * MX_EVENT_TYPE_KEY_FILE_UPLOAD_ERROR. The three are equal strings, so a switch cannot list
     * two of them as separate cases, and a lookup by one also matches the others.
     */
    static final String MX_COMMON_KEY_ERROR = "error";
    static final String MX_COMMON_KEY_NAME = "name";
    static final String MX_COMMON_KEY_EMAIL = "email";
    static final String MX_COMMON_KEY_TOKEN = "token";
    static final String MX_COMMON_KEY_PROPERTY = "property";
    static final String MX_COMMON_KEY_TP_ERROR_TYPE = "tp_error_type";
    static final String MX_COMMON_KEY_UNIQUE_ID = "unique_id";
    static final String MX_COMMON_KEY_STRING_VALUE = "string_value";
    static final String MX_COMMON_KEY_IS_SUBSCRIBE = "is_subscribe";
    static final String MX_COMMON_KEY_IS_DELETED = "is_deleted";
    static final String MX_COMMON_KEY_MENTIONED_USER_IDS = "mentioned_user_ids";
    /**
     * MX_COMMON_PARAM_TIMESTAMP, MX_EVENT_TYPE_BOARD_USER_IS_TYPING_SERVER_TIMESTAMP and
     * MX_EVENT_TYPE_MEET_VIDEO_STATUS_UPDATE_TIMESTAMP all hold this same "timestamp" string, so
     * they are interchangeable anywhere a value is compared.
     */
    static final String MX_COMMON_KEY_TIMESTAMP = "timestamp";
    /**
     * The constant name and its value are spelled differently. Only the value "signees" appears in
     * the JSON.
     */
    static final String MX_COMMON_KEY_SINGEES = "signees";
    static final String MX_COMMON_KEY_TAGS = "tags";
    static final String MX_COMMON_PARAM_TIMESTAMP = "timestamp";
    static final String MX_COMMON_KEY_FIRST_NAME = "first_name";
    static final String MX_COMMON_KEY_LAST_NAME = "last_name";
    static final String MX_COMMON_KEY_PHONE_NUM = "phone_number";
    static final String MX_COMMON_KEY_CREATED_TIME = "created_time";
    
    
    //Json command response key
    static final String MX_COMMON_KEY_RESPONSE_CODE = "code";
    static final String MX_COMMON_KEY_RESPONSE_ERROR = "error";
    static final String MX_COMMON_KEY_RESPONSE_STATE = "state";
    /**
     * MX_COMMON_VALUE_RESPONSE_DESCRIPTION below has this same "description" string.
     */
    static final String MX_COMMON_KEY_RESPONSE_ERROR_DESCRIPTION = "description";
    static final String MX_COMMON_KEY_RESPONSE_ERROR_DETAILCODE = "detail_code";
    static final String MX_COMMON_KEY_RESPONSE_RESOURCE_PROGRESS_BYTES = "bytes";
    static final String MX_COMMON_KEY_RESPONSE_RESOURCE_PROGRESS_TOTAL_BYTES = "total_bytes";
    
    /**
     * These three values differ from each other only in their suffix. String.equals is
     * case-sensitive, so only this exact upper-case text matches.
     */
    static final String MX_COMMON_VALUE_RESPONSE_FAILED = "RESPONSE_FAILED";
    static final String MX_COMMON_VALUE_RESPONSE_SUCCESS = "RESPONSE_SUCCESS";
    static final String MX_COMMON_VALUE_RESPONSE_PENDING = "RESPONSE_PENDING";
    static final String MX_COMMON_VALUE_RESPONSE_DESCRIPTION = "description";
    
    
    static final String MX_COMMON_VALUE_TYPE_RETRIEVE_LIST = "RETRIEVE_LIST";
    static final String MX_COMMON_VALUE_TYPE_RETRIEVE_PROPERTY = "RETRIEVE_PROPERTY";
    static final String MX_COMMON_VALUE_TYPE_RETRIEVE_RESOURCE_PROPERTY = "RETRIEVE_RESOURCE_PROPERTY";
    static final String MX_COMMON_VALUE_TYPE_RETRIEVE_BOARD_FEEDS_V1 = "RETRIEVE_BOARD_FEEDS_V1";
    static final String MX_COMMON_VALUE_TYPE_RETRIEVE_TIMELINE_V1 = "RETRIEVE_TIMELINE_V1";
    /**
     * These two option values are lower-case, unlike the upper-case RETRIEVE_ type values above
     * them.
     */
    static final String MX_COMMON_VALUE_TYPE_RETRIEVE_TIMELINE_V1_OPTIONS_SHOW_SOCIAL_BOARD = "show_social_board";
    static final String MX_COMMON_VALUE_TYPE_RETRIEVE_TIMELINE_V1_OPTIONS_SHOW_ORG_PUBLIC_BOARD = "show_org_public_board";
    
    /**
     * "boarduser_id" has no underscore between "board" and "user", unlike "user_id".
     * MX_EVENT_TYPE_BOARD_USER_IS_TYPING_BOARD_USER_ID holds the same string.
     */
    static final String MX_COMMON_PARAM_BOARD_USER_ID = "boarduser_id";

    //Command type
    static final String MX_COMMAND_TYPE_SUBSCRIBE_USER = "SUBSCRIBE_USER";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_USER = "UNSUBSCRIBE_USER";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_GROUP = "UNSUBSCRIBE_GROUP";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_BOARD = "UNSUBSCRIBE_BOARD";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_BOARD_FLOW = "UNSUBSCRIBE_BOARD_FLOW";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_BOARD_TODO = "UNSUBSCRIBE_BOARD_TODO";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_BOARD_PAGE = "UNSUBSCRIBE_BOARD_PAGE";
    /**
     * The value reads "UNSUBSCIBE", not "UNSUBSCRIBE", so a text search for the name's spelling
     * will not find it. The string, not the constant name, is what is sent.
     */
    static final String MX_COMMAND_TYPE_UNSUBSCIBE_GCM_PUSH_NOTIFICATION = "UNSUBSCIBE_GCM_PUSH_NOTIFICATION";
    /**
     * The value begins "UNSUBSCIBE", which differs from the "UNSUBSCRIBE" in the constant name.
     */
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_CLOUD_STORAGE_USAGE_STATUS = "UNSUBSCIBE_CLOUD_STORAGE_USAGE_STATUS";
    static final String MX_COMMAND_TYPE_UPLOAD_CRASH_REPORT_FILE = "UPLOAD_CRASH_REPORT_FILE";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_MACAGENT_NOTIFICATION = "UNSUBSCRIBE_MACAGENT_NOTIFICATION";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_USER_STATE = "UNSUBSCRIBE_USER_STATE";
    static final String MX_COMMAND_TYPE_SUBSCRIBE_USER_STATE = "SUBSCRIBE_USER_STATE";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_GROUP_STATE = "UNSUBSCRIBE_GROUP_STATE";
    static final String MX_COMMAND_TYPE_SUBSCRIBE_GROUP_STATE = "SUBSCRIBE_GROUP_STATE";
    
    static final String MX_COMMAND_TYPE_UPDATE_DEVICE_TOKEN = "UPDATE_DEVICE_TOKEN";
    /**
     * The subscribe and unsubscribe network-state values read "SUBSCIBE", which differs from their
     * constant names. Equality checks need this exact text.
     */
    static final String MX_COMMAND_TYPE_SUBSCRIBE_NETWORK_STATE = "SUBSCIBE_NETWORK_STATE";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_NETWORK_STATE = "UNSUBSCIBE_NETWORK_STATE";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_AGENTSERVE = "UNSUBSCRIBE_AGENTSERVE";
    static final String MX_COMMAND_TYPE_SUBSCRIBE_USER_AUDIT_LOG = "SUBSCRIBE_USER_AUDIT_LOG";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_USER_AUDIT_LOG = "UNSUBSCRIBE_USER_AUDIT_LOG";
    static final String MX_COMMAND_TYPE_SUBSCRIBE_USER_PRESENCE = "SUBSCRIBE_USER_PRESENCE";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_USER_PRESENCE = "UNSUBSCRIBE_USER_PRESENCE";
    static final String MX_COMMAND_TYPE_SUBSCRIBE_PERSONAL_MEET_ROOM = "SUBSCRIBE_PERSONAL_MEET_ROOM";    
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_PERSONAL_MEET_ROOM = "UNSUBSCRIBE_PERSONAL_MEET_ROOM";
    static final String MX_COMMAND_TYPE_SUBSCRIBE_MEET_JOIN_STATUS = "SUBSCRIBE_MEET_JOIN_STATUS";
    static final String MX_COMMAND_TYPE_UNSUBSCRIBE_MEET_JOIN_STATUS = "UNSUBSCRIBE_MEET_JOIN_STATUS";
    static final String MX_COMMAND_TYPE_SUBSCRIBE_MACAGENT_NOTIFICATION = "SUBSCRIBE_MACAGENT_NOTIFICATION";
    
    //Event type
    static final String MX_EVENT_TYPE_KEY = "event";
    /**
     * Event names are upper-case, while the payload keys in this section, starting with
     * MX_EVENT_TYPE_KEY's "event", are lower-case.
     */
    static final String MX_EVENT_TYPE_GROUP_UPDATED = "GROUP_UPDATED";
    static final String MX_EVENT_TYPE_FLOW_UPDATED = "FLOW_UPDATED";
    static final String MX_EVENT_TYPE_BOARD_UPDATED = "BOARD_UPDATED";
    static final String MX_EVENT_TYPE_FILE_CONVERT_STATUS_CHANGED = "FILE_CONVERT_STATUS_CHANGED";
    static final String MX_EVENT_TYPE_KEY_FILE_CONVERT_STATUS = "file_convert_status";
    
    static final String MX_EVENT_TYPE_KEY_LAST_FEED_UPDATE = "last_feed_update";
    static final String MX_EVENT_TYPE_KEY_GROUP_BOARD_ID = "group_board_id";
    /**
     * "name" is also the value of MX_COMMON_KEY_NAME.
     */
    static final String MX_EVENT_TYPE_EVENT_NAME = "name";

    static final String MX_EVENT_TYPE_BOARD_DELETED = "BOARD_DELETED";
    static final String MX_EVENT_TYPE_BOARD_USER_ENTER_BOARD = "BOARD_USER_ENTER_BOARD";
    static final String MX_EVENT_TYPE_BOARD_USER_IS_TYPING = "BOARD_USER_IS_TYPING";
    static final String MX_EVENT_TYPE_BOARD_NAME_UPDATED = "BOARD_NAME_UPDATED";
    static final String MX_EVENT_TYPE_BOARD_THUMBNAIL_UPDATED = "BOARD_THUMBNAIL_UPDATED";
    static final String MX_EVENT_TYPE_BOARD_USER_IS_TYPING_BOARD_USER_ID = "boarduser_id";
    static final String MX_EVENT_TYPE_BOARD_USER_IS_TYPING_SERVER_TIMESTAMP = "timestamp";
    static final String MX_EVENT_TYPE_BOARD_PAGE_ORDER_UPDATED = "PAGE_ORDER_UPDATED";
    static final String MX_EVENT_TYPE_BOARD_FILE_ORDER_UPDATED = "FILE_ORDER_UPDATED";
    static final String MX_EVENT_TYPE_BOARD_TODO_ORDER_UPDATED = "TODO_ORDER_UPDATED";
    static final String MX_EVENT_TYPE_BOARD_ROUTING_STATUS_UPDATED = "BOARD_ROUTING_STATUS_UPDATED";
    static final String MX_EVENT_TYPE_BOARD_TOO_MANY_FEEDS = "BOARD_TOO_MANY_FEEDS";
    
    static final String MX_EVENT_TYPE_PAGE_DELETED = "PAGE_DELETED";
    static final String MX_EVENT_TYPE_PAGE_VECTOR_UPDATED = "PAGE_VECTOR_UPDATED";
    static final String MX_EVENT_TYPE_PAGE_UPDATED = "PAGE_UPDATED";
    
    static final String MX_EVENT_TYPE_FLOW_DELETED = "FLOW_DELETED";
    /**
     * "FLOW_IS_BOOKMARK" is a different string from "FLOW_SET_BOOKMARK_UPDATE" below, despite the
     * similar names.
     */
    static final String MX_EVENT_TYPE_FLOW_UPDATE_IS_BOOKMARK = "FLOW_IS_BOOKMARK";
    /**
     * Three separate due-date strings exist: "FLOW_DUE_DATE" here, "DUE_DATE" on the next line,
     * and "FLOW_DUE_DATE_UPDATE" further down. None of them equals another.
     */
    static final String MX_EVENT_TYPE_FLOW_UPDATE_DUE_DATE = "FLOW_DUE_DATE";
    static final String MX_EVENT_TYPE_FLOW_UPDATED_DUE_DATE = "DUE_DATE";
    static final String MX_EVENT_TYPE_FLOW_UPDATED_TODO_FLAG = "TODO_FLAG";
    static final String MX_EVENT_TYPE_FLOW_UPDATED_REMINDER = "FLOW_REMINDER";
    
    static final String MX_EVENT_TYPE_FLOW_SET_BOOKMARK_UPDATE = "FLOW_SET_BOOKMARK_UPDATE";
    static final String MX_EVENT_TYPE_FLOW_DUE_DATE_UPDATE = "FLOW_DUE_DATE_UPDATE";
    static final String MX_EVENT_TYPE_FLOW_TODO_UPDATED = "FLOW_TODO_UPDATED";
    
    static final String MX_EVENT_TYPE_TODO_UPDATED = "TODO_UPDATED";
    static final String MX_EVENT_TYPE_TODO_DELETED = "TODO_DELETED";
    static final String MX_EVENT_TYPE_TODO_REMINDER_UPDATED = "TODO_REMINDER_UPDATED";
    
    static final String MX_EVENT_TYPE_GROUP_OWNER_CHANGED = "GROUP_OWNER_CHANGED";
    static final String MX_EVENT_TYPE_GROUP_BOARD_UPDATE = "GROUP_BOARD_UPDATE";
    static final String MX_EVENT_TYPE_GROUP_SUBSCRIBED = "GROUP_SUBSCRIBED";
    
    static final String MX_EVENT_TYPE_ORG_UPTODATE = "ORG_UPTODATE";
    /**
     * A key name, not an event name, even though it shares the MX_EVENT_TYPE_ prefix.
     */
    static final String MX_EVENT_TYPE_ORG_UPTODATE_PARAM_GROUP_ID = "group_id";
    
    static final String MX_EVENT_TYPE_FILE_UPLOAD = "FILE_UPLOAD";
    static final String MX_EVENT_TYPE_KEY_FILE_UPLOAD_STATUS = "upload_status";
    static final String MX_EVENT_TYPE_KEY_FILE_UPLOAD_ERROR = "error";
    static final String MX_EVENT_TYPE_KEY_FILE_UPLOAD_PROGRESS = "progress";
    
    //MEET event
    static final String MX_EVENT_TYPE_MEET_UPDATED = "MEET_UPDATED";
    static final String MX_EVENT_TYPE_MEET_RECORDING_UPDATE = "MEET_RECORDING_UPDATE";
    /**
     * "status" is shared with the video status, session video status and DS status keys, so all
     * four are equal strings.
     */
    static final String MX_EVENT_TYPE_MEET_RECORDING_UPDATE_STATUS = "status";
    static final String MX_EVENT_TYPE_MEET_VIDEO_STATUS_UPDATE = "MEET_VIDEO_STATUS_UPDATE";
    static final String MX_EVENT_TYPE_MEET_VIDEO_STATUS_UPDATE_STATUS = "status";
    static final String MX_EVENT_TYPE_MEET_VIDEO_STATUS_UPDATE_TIMESTAMP= "timestamp";
    
    static final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_CONFID = "conf_id";
    /**
     * "token" is also the value of MX_COMMON_KEY_TOKEN and MX_DECODE_INVITATION_TOKEN_PARAM_TOKEN.
     */
    static final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_TOKEN  = "token";
    static final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_SERVER_IP = "server_ip";
    /**
     * The key is "port", not "server_port", although the names around it begin with "server_".
     */
    static final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_SERVER_PORT = "port";
    static final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_SERVER_URL = "server_url";
    static final String MX_EVENT_TYPE_MEET_AUDIOVIDEODS_CONF_SERVER_ADDR = "server_address";
    
    static final String MX_EVENT_TYPE_MEET_AUDIO_CONF_STARTED = "MEET_AUDIO_CONF_STARTED";
    static final String MX_EVENT_TYPE_MEET_AUDIO_CONF_UPDATED = "MEET_AUDIO_CONF_UPDATED";
    static final String MX_EVENT_TYPE_MEET_AUDIO_CONF_ENDED = "MEET_AUDIO_CONF_ENDED";
    
    static final String MX_EVENT_TYPE_MEET_VIDEO_CONF_STARTED = "MEET_VIDEO_CONF_STARTED";
    static final String MX_EVENT_TYPE_MEET_VIDEO_CONF_UPDATED = "MEET_VIDEO_CONF_UPDATED";
    static final String MX_EVENT_TYPE_MEET_VIDEO_CONF_ENDED = "MEET_VIDEO_CONF_ENDED";
    static final String MX_EVENT_TYPE_MEET_SESSION_VIDEO_STATUS_UPDATED= "MEET_SESSION_VIDEO_STATUS_UPDATED";
    static final String MX_EVENT_TYPE_MEET_SESSION_VIDEO_STATUS_UPDATED_STATUS= "status";
    
    static final String MX_EVENT_TYPE_MEET_DS_CONF_STARTED = "MEET_DS_CONF_STARTED";
    static final String MX_EVENT_TYPE_MEET_DS_CONF_UPDATED = "MEET_DS_CONF_UPDATED";
    static final String MX_EVENT_TYPE_MEET_DS_CONF_ENDED = "MEET_DS_CONF_ENDED";
    static final String MX_EVENT_TYPE_MEET_DS_STATUS_UPDATED= "MEET_DS_STATUS_UPDATED";
    static final String MX_EVENT_TYPE_MEET_DS_STATUS_UPDATED_STATUS = "status";
    
    static final String MX_EVENT_TYPE_MEET_PRESENTER_CHANGED = "MEET_PRESENTER_CHANGED";
    static final String MX_EVENT_TYPE_MEET_HOST_CHANGED = "MEET_HOST_CHANGED";
    
    static final String MX_EVENT_TYPE_MEET_STATUS_USER_DID_DECLINED = "MEET_STATUS_USER_DID_DECLINED";
    static final String MX_EVENT_TYPE_MEET_STATUS_USER_DID_JOINED = "MEET_STATUS_USER_DID_JOINED";
    static final String MX_EVENT_TYPE_MEET_STATUS_USER_NOT_JOINED = "MEET_STATUS_USER_NOT_JOINED";
    static final String MX_EVENT_TYPE_MEET_AUDIO_MUTED_BY_HOST = "MEET_AUDIO_MUTED_BY_HOST";
    static final String MX_EVENT_TYPE_MEET_AUDIO_UNMUTED_BY_HOST = "MEET_AUDIO_UNMUTED_BY_HOST";
    static final String MX_EVENT_TYPE_MEET_TELEPHONY_CONF_READY = "MEET_TELEPHONY_CONF_READY";

    static final String MX_EVENT_TYPE_MEET_PAGE_SHARING_SWITCHED = "MEET_PAGE_SHARING_SWITCHED";
    static final String MX_EVENT_TYPE_MEET_PAGE_SHARING_STOPPED= "MEET_PAGE_SHARING_STOPPED";
    /**
     * "page_id" is a payload key shared by both page-sharing events above.
     */
    static final String MX_EVENT_TYPE_MEET_PAGE_ID = "page_id";
    
    static final String MX_EVENT_TYPE_MEET_LOCK_STATUS_CHANGED = "MEET_LOCK_STATUS_CHANGED";
    static final String MX_EVENT_TYPE_MEET_ENDED = "MEET_ENDED";
    static final String MX_EVENT_TYPE_MEET_EXPIRED = "MEET_EXPIRED";
    
    static final String MX_EVENT_TYPE_MEET_RSVP_STATUS_UPDATED = "MEET_RSVP_STATUS_UPDATED";
    static final String MX_EVENT_TYPE_MEET_LASER_POINT_CLEARED= "MEET_LASER_POINT_CLEARED";
    static final String MX_EVENT_TYPE_MEET_LASER_POINT_MOVED = "MEET_LASER_POINT_MOVED";
    /**
     * The two laser-point coordinates travel under separate keys, "laser_px" and "laser_py".
     */
    static final String MX_EVENT_TYPE_MEET_LASER_POINT_PX = "laser_px";
    static final String MX_EVENT_TYPE_MEET_LASER_POINT_PY = "laser_py";
    
    static final String MX_EVENT_TYPE_MEET_ANNOTATION_ENABLED = "MEET_ANNOTATION_ENABLED";
    static final String MX_EVENT_TYPE_MEET_ANNOTATION_DISABLED= "MEET_ANNOTATION_DISABLED";
    
    static final String MX_EVENT_TYPE_MEET_ELAPSED_TIME = "MEET_ELAPSED_TIME";
    static final String MX_EVENT_TYPE_MEET_ELAPSED_TIME_TIME = "elapsed_time";
    
    static final String MX_EVENT_TYPE_MEET_TIMEOUT = "MEET_TIMEOUT";
    
    static final String MX_EVENT_TYPE_MEET_RECONNECTED = "MEET_RECONNECTED";
    static final String MX_EVENT_TYPE_MEET_DISCONNECTED = "MEET_DISCONNECTED";
    
    //AGENTSERVE event
    static final String MX_EVENT_TYPE_AGENTSERVE_LIST_FOLDER = "AGENTSERVE_LIST_FOLDER";
    static final String MX_EVENT_TYPE_AGENTSERVE_PREVIEW_FILE = "AGENTSERVE_PREVIEW_FILE";
    static final String MX_EVENT_TYPE_AGENTSERVE_USER_STATE_CHANGE = "AGENTSERVE_USER_STATE_CHANGE";
    static final String MX_EVENT_TYPE_AGENTSERVE_DOWNLOAD_FILE = "AGENTSERVE_DOWNLOAD_FILE";
    static final String MX_EVENT_TYPE_AGENTSERVE_QUERY_UPLOAD_PROGRESS = "AGENTSERVE_QUERY_UPLOAD_PROGRESS";
    static final String MX_EVENT_TYPE_AGENTSERVE_UPLOAD_RESOURCE = "AGENTSERVE_UPLOAD_RESOURCE";
    /**
     * These two parameter keys are upper-case, unlike the other parameter keys in this file.
     */
    static final String MX_EVENT_AGENTSERVE_PARAM_BOARD_ID = "AGENTSERVE_BOARD_ID";
    static final String MX_EVENT_AGENTSERVE_PARAM_ITEM_ID = "AGENTSERVE_ITEM_ID";
    
    
    
    //Invitation interface
    static final String MX_DECODE_INVITATION_TOKEN = "decode_invitation_token";    
    /**
     * Lower-case key inside the decode-invitation request. The result comes back under
     * "decoded_data".
     */
    static final String MX_DECODE_INVITATION_TOKEN_PARAM_TOKEN = "token";
    static final String MX_DECODE_INVITATION_TOKEN_RESPONSE_DECODED_DATA = "decoded_data";
}
