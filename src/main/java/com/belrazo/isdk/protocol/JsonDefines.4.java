package com.belrazo.isdk.protocol;

/**
 * String constants for meet, page, org board, password rule, personal room and
 * anonymous query API names and their parameters.
 */
public interface JsonDefines {

    // MEET API
    String MX_API_MEET_CREATE_AND_START_DESKTOP_SHARING_PARAM_DS_HEIGHT = "DS_PAGE_HEIGHT";
    /**
     * Fields of an interface are implicitly public static final, and String constants like these
     * are copied into the classes that use them when those classes are compiled, so changing a
     * value only reaches callers that are recompiled. This value has PAGE in it ("DS_PAGE_WIDTH")
     * while the constant name does not, so search by value, not by name.
     */
    String MX_API_MEET_CREATE_AND_START_DESKTOP_SHARING_PARAM_DS_WIDTH = "DS_PAGE_WIDTH";
    String MX_API_MEET_PARAM_ORIGINAL_BOARD_ID = "original_board_id";
    String MX_API_MEET_PARAM_AGENDA = "agenda";
    String MX_API_MEET_PARAM_DTSTART = "dtstart";
    String MX_API_MEET_PARAM_DTEND = "dtend";
    String MX_API_MEET_PARAM_TIMEZONE = "timezone";
    String MX_API_MEET_PARAM_IS_CALL = "iscall";
    String MX_API_MEET_PARAM_TOPIC = "topic";
    String MX_API_MEET_ROSTER_PARAM_IS_DELETED = "is_deleted";
    /**
     * "meet_key" is also the value of the meet log and post log meet key constants.
     */
    String MX_API_MEET_PARAM_KEY = "meet_key";
    String MX_API_MEET_PARAM_WAITING_USER = "waiting_users";
    String MX_API_MEET_PARAM_WAITING_USER_STATUS = "waiting_user_status";
    /**
     * These four constants are the waiting user status values listed here: approved, denied,
     * pending and none.
     */
    String MX_API_MEET_PARAM_WAITING_USER_STATUS_APPROVED = "approved";
    String MX_API_MEET_PARAM_WAITING_USER_STATUS_DENIED = "denied";
    String MX_API_MEET_PARAM_WAITING_USER_STATUS_PENDING = "pending";
    String MX_API_MEET_PARAM_WAITING_USER_STATUS_NONE = "none";
    String MX_API_MEET_PARAM_WAITING_USER_NAME = "name";
    String MX_API_MEET_PARAM_VIDEO_STATE = "state";
    String MX_API_MEET_PARAM_VIDEO_TIMESTAMP = "timestamp";
    String MX_API_MEET_PARAM_VIDEO_PAGE_ID = "page_id";
    String MX_API_MEET_PARAM_SCHEDULED_START_TIME = "scheduled_start_time";
    String MX_API_MEET_PARAM_SCHEDULED_END_TIME = "scheduled_end_time";
    String MX_API_MEET_PARAM_ROSTER_ID = "roster_id";
    String MX_API_MEET_PARAM_BOARD_ID = "board_id";
    String MX_API_MEET_PARAM_PASSWORD = "password";
    String MX_API_MEET_PARAM_INVITE_MESSAGE = "message";
    String MX_API_MEET_PARAM_INVITE_USERIDS = "user_ids";
    String MX_API_MEET_PARAM_INVITE_UNIQUEIDS = "unique_ids";
    /**
     * Same value as MX_API_PARAMETER_KEY_CROSS_ORG_ID. The next constant and the user and unique
     * id keys above also equal their MX_API_PARAMETER_KEY_ counterparts.
     */
    String MX_API_MEET_PARAM_INVITE_CROSS_ORG_ID = "org_id";
    String MX_API_MEET_PARAM_INVITE_CROSS_ORG_UNIQUEIDS = "cross_org_unique_ids";
    String MX_API_MEET_PARAM_INVITE_EMAILS = "emails";
    String MX_API_MEET_PARAM_INVITE_TEAMIDS = "team_ids";
    String MX_API_MEET_PARAM_IS_JBH = "is_join_before_host";
    String MX_API_MEET_PARAM_STATUS = "meet_status";
    String MX_API_MEET_PARAM_MUTE_PARTICIPANTS_UPON_ENTRY = "mute_participants_upon_entry";
    String MX_API_MEET_PARAM_RESET_MEMBER_STATUS = "reset_member_status";
    String MX_API_MEET_PARAM_HOST_VIDEO_ON = "host_video_on";
    String MX_API_MEET_VIDEO_PARAM_BROADCAST = "broadcast";
    String MX_API_MEET_PARAM_PARTICIPANT_VIDEO_ON = "participant_video_on";
    String MX_API_MEET_PARAM_ALL_VIDEO_ON = "all_video_on";
    String MX_API_MEET_PARAM_REMINDER_INTERVAL = "reminder_interval";
    String MX_API_MEET_PARAM_IS_RESTART = "is_restart";
    String MX_API_MEET_PARAM_IS_FLEXIBLE = "is_flexible";
    String MX_API_MEET_PARAM_RSVPS = "rsvps";
    String MX_API_MEET_PARAM_RECURRING_RRULE = "rrule";
    String MX_API_MEET_PARAM_RECURRING_EXDATE = "exdate";
    /**
     * Command names are uppercase, while parameter keys are mostly lowercase.
     */
    String MX_API_MEET_CREATE_TEMP_LIVE_BOARD = "CREATE_TEMP_LIVE_BOARD";
    String MX_API_MEET_CREATE_WAITING_USER = "CREATE_WAITING_USER";
    String MX_API_MEET_UPDATE_WAITING_USER = "UPDATE_WAITING_USER";
    String MX_API_MEET_DELETE_WAITING_USER = "DELETE_WAITING_USER";
    String MX_API_MEET_VIDEO_JOIN = "JOIN_VIDEO";
    /**
     * "page_id" is also the value of the video, desktop sharing and laser pointer page id
     * constants. If two of them are put into one key-value map, the later put replaces the earlier
     * entry.
     */
    String MX_API_MEET_PARAM_SWITCH_PAGE_ID = "page_id";
    String MX_API_MEET_SWITCH_PAGE = "SWITCH_PAGE";
    String MX_API_MEET_SET_VIDEO_STATE = "SET_VIDEO_STATE";
    String MX_API_MEET_VIDEO_UPDATE_BROADCAST = "VIDEO_UPDATE_BROADCAST";
    String MX_API_MEET_VIDEO_UPDATE_STATUS = "VIDEO_UPDATE_STATUS";
    String MX_API_MEET_VIDEO_STOP_ALL_BROADCAST = "VIDEO_STOP_ALL_BROADCAST";
    String MX_API_MEET_SET_RECORDING_STATE = "SET_RECORDING_STATE";
    String MX_API_MEET_SAVE_RECORDING = "SAVE_RECORDING";
    /**
     * "state" is shared with the video state and desktop sharing state constants, so at most one
     * of them can appear in a single map.
     */
    String MX_API_MEET_PARAM_RECORDING_STATE = "state";
    /**
     * "name" is the same key as MX_API_MEET_PARAM_WAITING_USER_NAME.
     */
    String MX_API_MEET_PARAM_RECORDING_NAME = "name";
    String MX_API_MEET_PARAM_RECORDING_TO_BOARD = "to_board";
    String MX_API_MEET_PARAM_AUTO_RECORDING = "auto_recording";
    String MX_API_MEET_START_PAGE_SHARING = "START_PAGE_SHARING";
    String MX_API_MEET_STOP_PAGE_SHARING = "STOP_PAGE_SHARING";
    String MX_API_MEET_LOG_REQUEST_RESET_SEND_STATUS = "RESET_MEET_LOG_SEND_STATUS";
    String MX_API_MEET_LOG_REQUEST_RESET_SEND_STATUS_PARAM_MEET_KEY = "meet_key";
    String MX_API_MEET_LOG_REQUEST_RESET_SEND_STATUS_PARAM_IS_STOP = "is_stop";
    /**
     * This parameter key is uppercase, unlike the other meet parameter keys.
     */
    String MX_API_MEET_PARAM_GRAB_ON_IDLE = "GRAB_ON_IDLE";
    String MX_API_MEET_START_DESKTOP_SHARING = "START_DESKTOP_SHARING";
    String MX_API_MEET_STOP_DESKTOP_SHARING = "STOP_DESKTOP_SHARING";
    String MX_API_MEET_SET_DESKTOP_SHARING_STATE = "SET_DESKTOP_SHARING_STATE";
    String MX_API_MEET_PARAM_DESKTOP_SHARING_STATE = "state";
    String MX_API_MEET_PARAM_DESKTOP_SHARING_PAGE_ID = "page_id";
    String MX_API_MEET_PARAM_MY_ROSTER_NAME = "my_roster_name";
    String MX_API_MEET_PARAM_MY_ROSTER_EMAIL = "my_roster_email";
    String MX_API_MEET_MOVE_LASER_POINTER = "MOVE_LASER_POINTER";
    String MX_API_MEET_PARAM_LASER_POINTER_PAGE_ID = "page_id";
    String MX_API_MEET_MOVE_LASER_POINTER_X = "px";
    String MX_API_MEET_MOVE_LASER_POINTER_Y = "py";
    String MX_API_MEET_GET_COMMENT_ROSTER = "GET_COMMENT_ROSTER";
    String MX_API_MEET_GET_COMMENT_ROSTER_PARAM_COMMENT_ID = "comment_id";
    String MX_API_MEET_GET_COMMENT_ROSTER_PARAM_ROSTER_ID = "roster_id";
    String MX_API_MEET_GET_FILE_ROSTER = "GET_FILE_ROSTER";
    String MX_API_MEET_GET_FILE_ROSTER_PARAM_FILE_ID = "file_id";
    /**
     * The value puts the verb first ("UPDATE_MEET"), the reverse of the constant name. DELETE_MEET
     * below follows the same pattern.
     */
    String MX_API_MEET_UPDATE = "UPDATE_MEET";
    String MX_API_MEET_DELETE = "DELETE_MEET";
    String MX_API_MEET_LOCK = "MEET_LOCK";
    String MX_API_MEET_UNLOCK = "MEET_UNLOCK";
    String MX_API_MEET_SET_PRESENTER = "SET_PRESENTER";
    String MX_API_MEET_RECLAIM_HOST = "RECLAIM_HOST";
    String MX_API_MEET_PARAM_SET_HOST_PRESENTER_ROSTER_ID = "roster_id";
    String MX_API_MEET_SET_HOST = "SET_HOST";
    String MX_API_MEET_VIDEO_LEAVE = "LEAVE_VIDEO";
    String MX_API_MEET_INVITE = "MEET_INVITE";
    String MX_API_MEET_INVITE_IN_MEET = "MEET_INVITE_IN_MEET";
    String MX_API_MEET_MATCH_ROSTER = "MATCH_ROSTER";
    String MX_API_MEET_REMOVE_ROSTER = "REMOVE_ROSTER";
    String MX_API_MEET_PARAM_ROSTER_TAG = "tag";
    /**
     * The value's word order ("ROSTER_SET_TAG") differs from the constant name.
     */
    String MX_API_MEET_SET_ROSTER_TAG = "ROSTER_SET_TAG";
    String MX_API_MEET_POST_LOG = "POST_LOG";
    String MX_API_MEET_POST_LOG_PARAM_LOG = "log";
    String MX_API_MEET_POST_LOG_PARAM_MESSAGE = "message";
    String MX_API_MEET_POST_LOG_PARAM_PLATFORM = "platform";
    String MX_API_MEET_POST_LOG_PARAM_MEET_KEY = "meet_key";
    String MX_API_MEET_QUERY_RSVP_STATUS = "QUERY_RSVP_STATUS";
    String MX_API_MEET_PARAM_RSVP_STATUS = "rsvp_status";
    String MX_API_MEET_PARAM_RSVP_STATUS_UPDATED_TIME = "rsvp_status_updated_time";
    String MX_API_MEET_UPDATE_RSVP_STATUS = "UPDATE_RSVP_STATUS";
    String MX_API_MEET_UPDATE_RSVP_STATUS_PARAM_IS_AOSM = "is_aosm";
    String MX_API_MEET_PARAM_AOSM_STATUS = "aosm_status";
    String MX_API_MEET_PARAM_AOSM_STATUS_UPDATED_TIME = "aosm_status_updated_time";
    String MX_API_MEET_PARAM_RSVP_STATUS_IGNORE_DISMISS = "ignore_dismiss";

    // PAGE API
    String MX_API_PAGE_PARAM_NEW_NAME = "new_name";
    String MX_API_PAGE_PARAM_TEMP_THUMBNAIL = "temp_thumbnail";
    String MX_API_PAGE_PARAM_ROTATE = "rotate";
    String MX_API_PAGE_UPDATE_PAGE = "UPDATE_PAGE";
    String MX_API_PAGE_UPDATE_PAGE_VECTOR = "UPDATE_PAGE_VECTOR";
    String MX_API_PAGE_UPDATE_PAGE_VECTOR_PARAM_FILE_PATH = "file_path";
    String MX_API_PAGE_UPDATE_PAGE_VECTOR_PARAM_GENERATE_FEED = "generate_feed";
    String MX_API_PAGE_REQUEST_PAGE_EDITOR_LOCK = "REQUEST_PAGE_EDITOR_LOCK";
    String MX_API_PAGE_REMOVE_PAGE_EDITOR_LOCK = "REMOVE_PAGE_EDITOR_LOCK";
    String MX_API_PAGE_UPDATE_PAGE_TEMP_THUMBNAIL = "UPDATE_PAGE_TEMP_THUMBNAIL";
    String MX_API_PAGE_UPDATE_PAGE_EDITOR_TYPE = "UPDATE_PAGE_EDITOR_TYPE";

    String MX_API_PAGE_CREATE_ELEMENT = "CREATE_PAGE_ELEMENT";
    String MX_API_PAGE_UPDATE_ELEMENT = "UPDATE_PAGE_ELEMENT";
    String MX_API_PAGE_DELETE_ELEMENT = "DELETE_PAGE_ELEMENT";
    String MX_API_PAGE_UPLOAD_ELEMENT = "UPLOAD_PAGE_ELEMENT";
    String MX_API_PAGE_PARAM_RESOURCE_PATH = "resource_path";
    String MX_API_PAGE_PARAM_RESOURCE_PATHS = "resource_paths";
    String MX_API_PAGE_PARAM_RESOURCE_NAME = "resource_name";
    String MX_API_PAGE_PARAM_RESOURCE_NAMES = "resource_names";
    String MX_API_PAGE_PARAM_RESOURCE_CLIENT_UUID = "client_uuid";
    String MX_API_PAGE_PARAM_ELEMENT_TYPE = "type";
    String MX_API_PAGE_PARAM_ELEMENT_TYPES = "types";
    String MX_API_PAGE_ELEMENT_PARAM_RESOURCE_NAME = "resource_name";
    String MX_API_PAGE_PARAM_ELEMENT_SVG_TAG = "svg_tag";
    String MX_API_PAGE_PARAM_ELEMENT_SVG_TAGS = "svg_tags";
    /**
     * "TYPE" is uppercase and differs from "type" at MX_API_PAGE_PARAM_ELEMENT_TYPE. String keys
     * compared with equals are case-sensitive, so these two keys are not interchangeable.
     */
    String MX_API_PAGE_PARAM_ELEMENT_TAG_TYPE = "TYPE";
    String MX_API_PAGE_PARAM_ELEMENT_IS_SIGNED = "is_signed";
    String MX_API_PAGE_CREATE_SIGNATURE_ELEMENT = "CREATE_PAGE_SIGNATURE_ELEMENT";
    String MX_API_PAGE_UPLOAD_SIGNATURE_ELEMENT_RESOURCE = "UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE";
    String MX_API_PAGE_UPDATE_SIGNATURE_ELEMENT = "UPDATE_PAGE_SIGNATURE_ELEMENT";
    String MX_API_PAGE_ASSIGN_SIGNATURE_ELEMENT = "ASSIGN_PAGE_SIGNATURE_ELEMENT";
    String MX_API_PAGE_UNASSIGN_SIGNATURE_ELEMENT = "UNASSIGN_PAGE_SIGNATURE_ELEMENT";
    String MX_API_PAGE_DELETE_SIGNATURE_ELEMENT = "DELETE_PAGE_SIGNATURE_ELEMENT";
    String MX_API_PAGE_LOCAL_UPDATE_SIGNATURE_ELEMENT = "LOCAL_UPDATE_SIGNATURE_ELEMENT";
    String MX_API_PAGE_LOCAL_RESET_SIGNATURE_ELEMENT = "LOCAL_RESET_SIGNATURE_ELEMENT";
    String MX_API_PAGE_ELEMENT_API_GET_RESOURCE_PATH = "GET_RESOURCE_PATH";
    String MX_API_PAGE_ELEMENT_API_HAS_RESOURCE = "HAS_RESOURCE";
    String MX_API_PAGE_ELEMENT_API_GET_RESOURCE_CONTENT_TYPE = "GET_RESOURCE_CONTENT_TYPE";
    String MX_API_PAGE_ELEMENT_API_GET_RESOURCE_SIZE = "GET_RESOURCE_SIZE";

    // ORG_BOARD_REQUEST
    String MX_API_ORG_BOARD_REQUEST_FOLLOW_ORG_PUBLIC_BOARD = "FOLLOW_ORG_PUBLIC_BOARD";
    String MX_API_ORG_BOARD_REQUEST_UNFOLLOW_ORG_PUBLIC_BOARD = "UNFOLLOW_ORG_PUBLIC_BOARD";
    String MX_API_ORG_BOARD_REQUEST_UPDATE_ORG_PUBLIC_BOARD = "UPDATE_ORG_PUBLIC_BOARD";
    String MX_API_ORG_BOARD_REQUEST_UPDATE_ORG_PUBLIC_BOARD_PARAM_ACCESSED_TIME = "accessed_time";
    String MX_API_ORG_BOARD_REQUEST_UPDATE_ORG_PUBLIC_BOARD_PARAM_IS_FAVORITE = "is_favorite";

    String MX_API_PASSWORD_RULE_PARAM_RULE = "rule";
    String MX_API_PASSWORD_RULE_PARAM_LOWCASE = "lowercase";
    String MX_API_PASSWORD_RULE_PARAM_UPPERCASE = "uppercase";
    String MX_API_PASSWORD_RULE_PARAM_DIGIT = "digit";
    String MX_API_PASSWORD_RULE_PARAM_CHARACTER = "character";
    String MX_API_PASSWORD_RULE_PARAM_SPECIAL = "special";
    String MX_API_PASSWORD_RULE_PARAM_SPECIAL_CHARACTERS = "special_characters";

    String MX_API_OBJECT_IS_EXISTED = "IS_OBJECT_EXISTED";
    String MX_API_PARAM_IS_BOARD_SUBSCRIBED = "is_subscribed";

    String MX_API_PARAMETER_KEY_APP_ID = "app_id";
    String MX_API_PARAMETER_KEY_DATA = "data";
    String MX_API_PARAMETER_KEY_CROSS_ORG_ID = "org_id";
    String MX_API_PARAMETER_KEY_CROSS_ORG_UNIQUEIDS = "cross_org_unique_ids";
    String MX_API_PARAMETER_KEY_USER_IDS = "user_ids";
    String MX_API_PARAMETER_KEY_UNIQUEIDS = "unique_ids";
    String MX_API_PARAMETER_KEY_OPTIONS = "options";
    String MX_API_PARAMETER_KEY_FILTERS = "filters";
    /**
     * The constant name can be renamed without effect. The value "supress_feed" is the string that
     * gets compared, so a key spelled any other way will not equal it.
     */
    String MX_API_PARAMETER_KEY_OPTIONS_SUPRESS_FEED = "supress_feed";
    String MX_API_PARAMETER_KEY_OPTIONS_SILIENT = "silent";
    String MX_API_PARAMETER_KEY_OPTIONS_FLOW_ATTACH_CLIP = "attach_clip";
    String MX_API_PARAMETER_KEY_OPTIONS_FLOW_NOTIFIY_ALL = "notify_all";
    String MX_API_PARAMETER_KEY_OPTIONS_ENABLE_SUPRESS_FEED_NEW = "enable_supress_feed_new";
    /**
     * KRY in the name does not appear in the value, which is "device_token". The same applies to
     * the VOIP token and crash file keys.
     */
    String MX_API_PARAMETER_KRY_DEVICE_TOKEN = "device_token";
    String MX_API_PARAMETER_DEVICE_TOKEN_VENDOR = "vendor";
    String MX_API_PARAMETER_DEVICE_TOKEN_VENDOR_EXT = "vendor_ext";
    String MX_API_PARAMETER_KRY_VOIP_TOKEN = "voip_token";

    /**
     * The value begins with ANONYMOUS, while the constant name begins with QUERY. The
     * group-by-token command below follows the same pattern.
     */
    String MX_API_QUERY_ANONYMOUS_BOARD_BY_TOKEN = "ANONYMOUS_QUERY_BOARD_BY_TOKEN";
    String MX_API_QUERY_ANONYMOUS_BOARD_BY_TOKEN_PARAM_INVITED_USER_EMAIL = "invited_user_email";
    String MX_API_QUERY_ANONYMOUS_BOARD_BY_TOKEN_PARAM_INVITED_USER_ID = "invited_user_id";
    String MX_API_QUERY_ANONYMOUS_BOARD_BY_TOKEN_PARAM_TOKEN = "token";
    String MX_API_QUERY_ANONYMOUS_BOARD_BY_TOKEN_PARAM_INVITED_BOARD_ID = "board_id";

    String MX_API_QUERY_ANONYMOUS_FILE = "QUERY_ANONYMOUS_FILE";
    String MX_API_QUERY_ANONYMOUS_FILE_PARAM_BOARD_ID = "board_id";
    String MX_API_QUERY_ANONYMOUS_FILE_PARAM_FILE_ID = "file_id";
    /**
     * The value is camel case ("file_clientUuid"), unlike "client_uuid" at
     * MX_API_PAGE_PARAM_RESOURCE_CLIENT_UUID. Keep the exact casing, since a lookup with the other
     * form will not match.
     */
    String MX_API_QUERY_ANONYMOUS_FILE_PARAM_FILE_CLIENTUUID = "file_clientUuid";
    String MX_API_QUERY_ANONYMOUS_FILE_PARAM_FILE_SEQUENCE = "file_sequence";

    String MX_API_QUERY_ANONYMOUS_SELF_USER = "QUERY_ANONYMOUS_SELF_USER";
    String MX_API_QUERY_ANONYMOUS_SELF_USER_PARAM_SELF_USER_ID = "self_user_id";
    String MX_API_QUERY_ANONYMOUS_SELF_USER_PARAM_ACCESS_BOARD_ID = "access_board_id";

    String MX_API_QUERY_ANONYMOUS_ACTOR = "QUERY_ANONYMOUS_ACTOR";
    String MX_API_QUERY_ANONYMOUS_ACTOR_PARAM_ACTOR_ID = "actor_id";

    String MX_API_QUERY_ANONYMOUS_GROUP_BY_TOKEN = "ANONYMOUS_QUERY_GROUP_BY_TOKEN";
    String MX_API_QUERY_ANONYMOUS_GROUP_BY_TOKEN_PARAM_GROUP_USER_ID = "group_user_id";
    String MX_API_QUERY_ANONYMOUS_GROUP_BY_TOKEN_PARAM_TOKEN = "token";
    String MX_API_QUERY_ANONYMOUS_GROUP_BY_TOKEN_PARAM_GROUP_ID = "group_id";

    /**
     * The value's wording (agent upload progress) does not follow the constant name.
     */
    String MX_API_QUERY_IMPORT_AGENT_RESOURCE_PROGRESS = "AGENT_REQUEST_QUERY_UPLOAD_PROGRESS";
    String MX_API_QUERY_IMPORT_AGENT_RESOURCE_PROGRESS_PARAM_ENTRY_ID = "entry_id";

    String MX_API_PERSONAL_ROOM_PARAM_ORG_ALIAS = "org_alias";
    String MX_API_PERSONAL_ROOM_PARAM_ORG_MEMBER_ALIAS = "org_member_alias";
    String MX_API_PERSONAL_ROOM_PARAM_WAITING_TIMEOUT = "waiting_timeout";
    String MX_API_PERSONAL_ROOM_START = "START_PERSONAL_ROOM";

    String MX_API_PARAMETER_KRY_CRASH_REPORT_FILE = "crash_file";

}
