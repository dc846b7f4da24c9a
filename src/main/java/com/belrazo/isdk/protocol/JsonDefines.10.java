package com.belrazo.isdk.protocol;

/**
 * String constants that name JSON fields for meetings, users, organizations, pages, pins,
 * resources, routing channels, to-dos and transactions.
 */
public interface JsonDefines {

    // members
    String MX_PPE_MEETROSTER_USER_ID = "user_id";
    /**
     * Every field in this interface is implicitly public, static and final, and each is a
     * compile-time constant. Its string is copied into the classes that read it, so after changing
     * a value those classes need recompiling too.
     */
    String MX_PPE_MEETROSTER_UPDATE_TYPES = "update_types";


    // /////////////////// meeting related ////////////////////////////////////

    String MX_PPE_MEET_TOPIC = "topic";
    /**
     * This key is separate from "scheduled_start_time" and "dtstart" further down. The three
     * constants read three different fields.
     */
    String MX_PPE_MEET_START_TIME = "start_time";
    String MX_PPE_MEET_IS_PASSWORD_PROTECTED = "is_password_protected";
    String MX_PPE_MEET_PASSWORD = "password";
    String MX_PPE_MEET_KEY = "meet_key";

    String MX_PPE_MEET_AUDIO_CONF_ID = "audio_conf_id";
    String MX_PPE_MEET_AUDIO_FINGERPRINT = "fingerprint";
    String MX_PPE_MEET_AUDIO_CONF_ADDRESS = "audio_conf_address";
    String MX_PPE_MEET_AUDIO_CONF_TOKEN = "audio_conf_token";
    String MX_PPE_MEET_AUDIO_CONF_SERVER_NAME = "audio_conf_server_name";
    String MX_PPE_MEET_AUDIO_CONF_SERVER_URL = "audio_conf_server_url";

    String MX_PPE_MEET_VIDEO_CONF_ID = "video_conf_id";
    String MX_PPE_MEET_VIDEO_CONF_ADDRESS = "video_conf_address";
    String MX_PPE_MEET_VIDEO_CONF_TOKEN = "video_conf_token";
    String MX_PPE_MEET_VIDEO_CONF_SERVER_NAME = "video_conf_server_name";
    String MX_PPE_MEET_VIDEO_CONF_SERVER_URL = "video_conf_server_url";
    String MX_PPE_MEET_HOST_ROSTER = "host_roster";
    String MX_PPE_MEET_PRESENTER_ROSTER = "presenter_roster";
    String MX_PPE_MEET_MY_ROSTER = "myself_roster";

    String MX_PPE_MEET_IS_HOST = "is_host";
    String MX_PPE_MEET_IS_PRESENTER = "is_presenter";
    String MX_PPE_MEET_SESSION_VIDEO_STATUS = "session_video_status";
    String MX_PPE_MEET_TELEPHONE_CONF = "telephone_conf";

    /**
     * Scheduled start and end are kept apart from "start_time", so each schedule value has a key
     * of its own.
     */
    String MX_PPE_MEET_SCHEDULE_START_TIME = "scheduled_start_time";
    String MX_PPE_MEET_SCHEDULE_END_TIME = "scheduled_end_time";

    String MX_PPE_MEET_IS_LOCKED = "is_locked";
    String MX_PPE_MEET_AUDIO_EDGE_SERVERS = "audio_edge_servers";
    String MX_PPE_MEET_TIMEZONE = "timezone";

    String MX_PPE_MEET_HOST_ROSTER_COUNT = "rosters_count";
    String MX_PPE_MEET_IS_JBH = "is_jbh";

    String MX_PPE_MEET_RRULE = "rrule";
    String MX_PPE_MEET_EXDATE = "exdate";
    String MX_PPE_MEET_IS_FLEXIBLE = "is_flexible";

    String MX_PPE_MEET_AUDIO_TCP_PORT = "audio_tcp_port";
    String MX_PPE_MEET_AUDIO_UDP_PORT = "audio_udp_port";

    String MX_PPE_MEET_VIDEO_TCP_PORT = "video_tcp_port";
    String MX_PPE_MEET_VIDEO_UDP_PORT = "video_udp_port";

    String MX_PPE_MEET_DTSTART = "dtstart";
    String MX_PPE_MEET_RECORDING_STATUS = "recording_status";

    String MX_PPE_MEET_DESKTOP_SHARE_CONF_IP = "desktop_share_conf_ip";
    String MX_PPE_MEET_DESKTOP_SHARE_CONF_PORT = "desktop_share_conf_port";
    String MX_PPE_MEET_DESKTOP_SHARE_CONF_TOKEN = "desktop_share_conf_token";
    String MX_PPE_MEET_DESKTOP_SHARE_CONF_ID = "desktop_share_conf_id";
    String MX_PPE_MEET_DESKTOP_SHARE_CONF_URL = "desktop_share_conf_url";
    String MX_PPE_MEET_DESKTOP_SHARE_CONF_ADDRESS = "desktop_share_conf_address";

    String MX_PPE_MEET_TELEPHONE_NUMBERS = "telephone_numbers";
    String MX_PPE_MEET_USER_ZONE = "user_zone";

    String MX_PPE_MEET_DESKTOP_SHARE_ID= "desktop_share_id";
    String MX_PPE_MEET_DESKTOP_SHARE_IS_COBROWSING = "desktop_share__is_cobrowsing";
    String MX_PPE_MEET_DESKTOP_SHARE_STATUS = "desktop_share_status";

    String MX_PPE_MEET_AUDIO_CONF_IS_PROGRESS= "is_audio_conf_in_progress";
    String MX_PPE_MEET_VIDEO_CONF_IS_PRGRESS= "is_video_conf_in_progress";
    String MX_PPE_MEET_DESKTOP_SHARE_IS_PROGRESS= "desktop_share_is_in_progress";

    String MX_PPE_MEET_PAGE_SHARE_IS_STARTED = "page_share_is_started";
    String MX_PPE_MEET_PAGE_SHARE_SHARING_PAGE = "page_share_sharing_page";
    String MX_PPE_MEET_PAGE_SHARE_ACTOR_ID = "page_share_actor_id";

    // server update timestamp
    String MX_PPE_ME_APPPROXY_SERVER_TIME = "appproxy_server_time";

    // user related
    String MX_PPE_ME_USER_ID = "user_id";
    /**
     * MX_PPE_ME_USER_ID above holds the same "user_id" string as MX_PPE_MEETROSTER_USER_ID, so
     * both constants name one key.
     */
    String MX_PPE_ME_USER_UNIQUEID = "unique_id";
    String MX_PPE_ME_NAME = "name";
    String MX_PPE_ME_LEGAL_NAME = "legal_name";
    String MX_PPE_ME_TITLE = "title";
    String MX_PPE_ME_DEPARTMENT = "department";
    String MX_PPE_ME_DIVISION = "division";
    /**
     * Three picture keys sit side by side: "picture", "picture2x" and "picture4x". Each one is its
     * own field.
     */
    String MX_PPE_ME_PICTURE = "picture";
    String MX_PPE_ME_PICTURE2X = "picture2x";
    String MX_PPE_ME_PICTURE4X = "picture4x";
    String MX_PPE_ME_IS_SIP_REGISTERED = "is_sip_registered";
    String MX_PPE_ME_TEAMS = "teams";
    String MX_PPE_ME_INITIALS = "initials";
    String MX_PPE_ME_INITIALS_TEXT = "initials_text";
    String MX_PPE_ME_HAS_INITIALS = "has_initials";
    String MX_PPE_ME_HAS_SIGNATURE = "has_signature";
    String MX_PPE_ME_SIGNATURE = "signature";
    String MX_PPE_ME_SIGNATURE_STYLE = "signature_style";
    String MX_PPE_ME_HAS_INITIALS_TEXT = "has_initials_text";

    String MX_PPE_ME_BADGE_NUMBER = "badge_number";

    /**
     * These keys are separate from "badge_number". Reading one of the three never fills the
     * others.
     */
    String MX_PPE_ME_BADGE_NUMBER_ACTIVE = "badge_number_active";
    String MX_PPE_ME_BADGE_NUMBER_INACTIVE = "badge_number_inactive";

    String MX_PPE_ME_IS_BELRAZO_USER = "is_belrazo_user";
    String MX_PPE_ME_PRESENTER = "is_presence";
    String MX_PPE_ME_IS_MYSELF = "is_myself";
    String MX_PPE_ME_MUMBER_TYPE = "member_type";
    /**
     * The key is "org_id", not "org_group_id". The constant name and the JSON key differ in the
     * word "group".
     */
    String MX_PPE_ME_ORG_GROUP_ID = "org_id";
    String MX_PPE_ME_ORG_HAS_BOARD_OWNER_DELEGATE = "org_has_board_owner_delegate";
    String MX_PPE_ME_ORG_GROUP_NAME = "org_name";
    String MX_PPE_ME_ORG_GROUP_MEMBER_ALIAS = "org_member_alias";
    String MX_PPE_ME_ORG_GROUP_TYPE = "org_type";
    String MX_PPE_ME_ORG_TAGS = "org_tags";
    /**
     * Unlike the org keys around it, this key has no "org_" prefix. The field is "has_partner".
     */
    String MX_PPE_ME_ORG_HAS_PARTNER = "has_partner";
    String MX_PPE_ME_IS_EMAIL_VERIFIED = "is_email_verified";
    String MX_PPE_ME_IS_ONLINE = "is_online";
    String MX_PPE_ME_ORG_HAS_SIP = "org_has_sip";
    String MX_PPE_ME_SIP_REGISTRATION_MESSAGE = "sip_registration_message";
    String MX_PPE_ME_ORG_HAS_BRANDING = "org_has_branding";
    String MX_PPE_ME_ORG_BRANDING_MAIN_LOGO_PATH = "branding_main_logo_path";
    String MX_PPE_ME_ORG_BRANDING_WHITE_POWERBY_LOGO_PATH = "branding_white_powerby_logo_path";
    String MX_PPE_ME_ORG_BRANDING_COLOR_POWERBY_LOGO_PATH = "branding_color_powerby_logo_path";
    String MX_PPE_ME_ORG_BRANDING_MAIN_COLOR_SQUARE_LOGO_PATH = "branding_main_color_square_logo_path";
    String MX_PPE_ME_ORG_BRANDING_MAIN_COLOR_RECTANGLE_LOGO_PATH = "branding_main_color_rectangle_logo_path";
    String MX_PPE_ME_ORG_BRANDING_MAIN_WHITE_SQUARE_LOGO_PATH = "branding_main_white_square_logo_path";
    String MX_PPE_ME_ORG_BRANDING_MAIN_WHITE_RECTANGLE_LOGO_PATH = "branding_main_white_rectangle_logo_path";
    String MX_PPE_ME_ORG_BRANDING_MAIN_COLOR_RECTANGLE_LOGO_LEFT_PATH = "branding_main_color_rectangle_logo_left_path";
    String MX_PPE_ME_ORG_BRANDING_BINDER_COVER_PATH = "branding_binder_cover_path";
    String MX_PPE_ME_ORG_BRANDING_RECORDING_WATER_MARK_PATH = "branding_record_water_mark_path";
    String MX_PPE_ME_IS_ORG_INVITED = "is_org_invited";
    String MX_PPE_ME_ORG_TOTAL_MEMBERS = "total_members";
    String MX_PPE_ME_IS_ORG_OWNER = "is_org_owner";
    String MX_PPE_ME_IS_DISABLED = "is_disabled";
    String MX_PPE_ME_ORG_IS_HIDE_BELRAZO_LOGO = "org_is_hide_belrazo_logo";

    String MX_PPE_ME_ORG_IS_BOARD_DELEGATE_OPTION_ENABLED = "is_board_delegate_option_enabled";

    /**
     * "creator" is also held by the to-do, page, element and transaction creator constants.
     * Changing this value moves only this constant to a new key.
     */
    String MX_PPE_REFERENCE_CREATOR = "creator";
    String MX_PPE_REFERENCE_IS_ORIGINAL_FILE_DELETED = "is_original_file_deleted";

    String MX_PPE_TODO_IS_SERVER_TODO = "is_server_todo";
    String MX_PPE_TODO_TYPE = "todo_type";

    /**
     * MX_PPE_TODO_PIN below uses the same "pin" string.
     */
    String MX_PPE_SIGNATURE_PIN = "pin";

    String MX_PPE_TODO_ACTIVITY_COUNT = "activity_count";
    String MX_PPE_TODO_ASSIGNEE = "assignee";
    String MX_PPE_TODO_DUE_DATE = "due_date";
    String MX_PPE_TODO_IS_COMPLETED = "is_completed";
    String MX_PPE_TODO_NOTE = "note";

    // todo related
    String MX_PPE_TODO_NAME = "name";
    /**
     * This is one of several constants holding "creator". They stay separate fields in code, so
     * editing one value leaves the rest on "creator".
     */
    String MX_PPE_TODO_CREATOR = "creator";
    /**
     * "is_deleted" is shared with the resource, page and page element constants. Each constant
     * must be changed on its own if keys diverge.
     */
    String MX_PPE_TODO_IS_DELETED = "is_deleted";
    /**
     * MX_PPE_PAGE_BINDER_ID uses the same "binder_id" string.
     */
    String MX_PPE_TODO_BINDER_ID = "binder_id";
    String MX_PPE_TODO_BASE_OBJECT_FEED = "base_object_feed";
    /**
     * MX_PPE_PAGE_ELEMENT_CREATED_TIME uses the same "created_time" string.
     */
    String MX_PPE_TODO_CREATED_TIME = "created_time";

    String MX_PPE_TODO_COMMENT_COUNT = "comment_count";
    String MX_PPE_TODO_IS_MARKED = "is_marked";
    String MX_PPE_TODO_MY_REMINDER = "my_reminder";
    String MX_PPE_TODO_MY_REMINDER_TIME = "my_reminder_time";
    String MX_PPE_TODO_PIN = "pin";
    /**
     * MX_PPE_ROUTING_CHANNEL_SEQUENCE uses the same "sequence" string, while the page sequence key
     * is different.
     */
    String MX_PPE_TODO_SEQUENCE = "sequence";

    String MX_PPE_TODO_HAS_REFERENCES = "has_references";

    String MX_PPE_TODO_COMPLETABLE_EDITOR_TYPE = "completable_editor_type";
    String MX_PPE_TODO_EDITABLE_EDITOR_TYPE = "editable_editor_type";

    // ///////////////////pin related
    String MX_PPE_PIN_ACTOR = "actor";
    String MX_PPE_PIN_BASE_OBJECT = "base_object";
    String MX_PPE_PIN_BASE_OBJECT_TYPE = "base_object_type";
    String MX_PPE_PIN_FEED = "feed";

    //author and editor type
    String MX_PPE_PIN_EDITOR_TYPE = "pin_editor_type";

    // resource related
    String MX_PPE_RESOURCE_IS_SERVER_RESOURCE = "is_sync_to_server";
    String MX_PPE_RESOURCE_IS_DELETED = "is_deleted";
    /**
     * The key here is "resource", not "creator". Code that looks up the creator through this
     * constant reads the "resource" field.
     */
    String MX_PPE_RESOURCE_CREATOR = "resource";
    String MX_PPE_RESOURCE_TYPE = "type";
    String MX_PPE_RESOURCE_CONTENT_LENGTH = "content_length";
    /**
     * "name" is also the value of the user, to-do, page and routing channel name constants.
     */
    String MX_PPE_RESOURCE_NAME = "name";
    String MX_PPE_RESOURCE_URL = "url";
    String MX_PPE_RESOURCE_FILE = "resource_file";
    String MX_PPE_RESOURCE_PAGES_WITH_ANNOTATION_PATH = "resource_with_annotation_path";
    /**
     * MX_PPE_TRANSACTION_ASSIGNEE_STATUS uses the same "status" string.
     */
    String MX_PPE_RESOURCE_STATUS = "status";
    String MX_PPE_RESOURCE_CONTENT_PATH = "content_path";
    String MX_PPE_RESOURCE_ATTACHED_MEET_CHAT_RESOURCE = "attached_meet_chat_resource";

    // page related
    String MX_PPE_PAGE_IS_SERVER_PAGE = "is_server_page";
    String MX_PPE_PAGE_IS_DELETED = "is_deleted";
    String MX_PPE_PAGE_ROTATE = "rotate";
    String MX_PPE_PAGE_TAGS = "page_tags";
    /**
     * MX_PPE_PAGE_ELEMENT_IS_SIGNATURE uses the same "is_signature" string for elements.
     */
    String MX_PPE_PAGE_IS_SIGNATURE = "is_signature";
    String MX_PPE_PAGE_IS_ORIGINAL_RESOURCE_UPLOAD_BY_CLIENT = "is_original_resource_upload_by_client";
    String MX_PPE_PAGE_UPDATED_TIME = "updated_time";

    String MX_PPE_PAGE_ORIGINAL_RESOURCE = "original_resource";
    String MX_PPE_PAGE_ORIGINAL_RESOURCE_SEQUENCE = "original_resource_sequence";
    String MX_PPE_PAGE_ORIGINAL_RESOURCE_NAME = "original_resource_name";

    String MX_PPE_PAGE_BINDER_ID = "binder_id";

    String MX_PPE_PAGE_TYPE = "page_type";

    String MX_PPE_PAGE_NUMBER = "page_number";
    /**
     * This key is upper case, unlike every other key in this interface. JSON keys are
     * case-sensitive, so "page_sequence" would be a different field.
     */
    String MX_PPE_PAGE_SEQUENCE = "PAGE_SEQUENCE";
    String MX_PPE_PAGE_NAME = "name";
    /**
     * MX_PPE_RESOURCE_URL uses the same "url" string.
     */
    String MX_PPE_PAGE_URL = "url";
    String MX_PPE_PAGE_FILE = "file";
    String MX_PPE_PAGE_THUMBNAIL_PATH = "thumbnail_path";
    String MX_PPE_PAGE_BACKGROUND_PATH = "background_path";
    String MX_PPE_PAGE_ORIGINAL_IMAGE_PATH = "original_image_path";
    String MX_PPE_PAGE_CREATOR = "creator";
    String MX_PPE_PAGE_VECTOR_PATH = "vector_path";
    String MX_PPE_PAGE_VECTOR_URL = "vector_url";
    String MX_PPE_PAGE_VECTOR_THUMBNAIL = "vector_thumbnail";
    String MX_PPE_PAGE_VECTOR_DURATION = "vector_duration";
    String MX_PPE_PAGE_VECTOR_SIZE = "vector_size";

    String MX_PPE_PAGE_THUMBNAIL_ROTATE = "thumbnail_rotate";

    //vector resource added in page
    String MX_PPE_PAGE_VECTOR_RESOURCE_NAME = "vector_resource_name";
    String MX_PPE_PAGE_VECTOR_RESOURCE_CONTENTTYPE = "vector_resource_content_type";

    String MX_PPE_PAGE_VECTOR_THUMBNAIL_PATH = "vector_thumbnail_path";

    String MX_PPE_PAGE_FLOW = "page_flow";
    String MX_PPE_PAGE_TYPE_STRING = "page_type_string";
    String MX_PPE_PAGE_EDITOR_TYPE = "editor_type";
    String MX_PPE_PAGE_COMMENTS_COUNT = "comments_count";
    String MX_PPE_PAGE_POSITION_COMMENTS_COUNT = "position_comments_count";
    String MX_PPE_PAGE_ORIGINAL_IMAGE_EXIST = "original_image_exist";
    String MX_PPE_PAGE_ELEMENTS_COUNT = "elements_count";

    String MX_PPE_PAGE_HEIGHT = "height";
    String MX_PPE_PAGE_WIDTH = "width";
    String MX_PPE_PAGE_HAS_VECTOR = "has_vector";
    String MX_PPE_PAGE_HAS_THUMBNAIL = "has_thumbnail";
    String MX_PPE_PAGE_HAS_BACKGROUND = "has_background";
    String MX_PPE_PAGE_HAS_ORIGINAL_IMAGE = "has_original_image";
    String MX_PPE_PAGE_HAS_ORIGINAL_RESOURCE = "has_original_resource";

    String MX_PPE_PAGE_ELEMENT_PARAM_ELEMENT_ID = "element_id";
    String MX_PPE_PAGE_ELEMENT_CREATED_TIME = "created_time";
    String MX_PPE_PAGE_ELEMENT_HAS_RESOURCE = "has_resource";
    String MX_PPE_PAGE_ELEMENT_CREATOR = "creator";
    String MX_PPE_PAGE_ELEMENT_IS_DELETED = "is_deleted";
    String MX_PPE_PAGE_ELEMENT_IS_SIGNATURE = "is_signature";

    String MX_PPE_PAGE_ELEMENT_CURRENT_SIGNATURE_PAGE = "element_current_signature_page";
    String MX_PPE_PAGE_ELEMENT_SIGNATURE_SIGNEE = "element_signature_signee";
    String MX_PPE_PAGE_ELEMENT_SIGNATURE_IS_SIGNED = "is_signed";

    /**
     * This key has no "element_" or "signature_" prefix. The field is plain "is_assigned_to_me".
     */
    String MX_PPE_PAGE_ELEMENT_SIGNATURE_IS_ASSGINED_TO_ME = "is_assigned_to_me";

    String MX_PPE_PAGE_ELEMENT_RESOURCE_PATH = "resource_path";
    String MX_PPE_PAGE_ELEMENT_RESOURCE_SIZE = "resource_size";
    String MX_PPE_PAGE_ELEMENT_RESOURCE_CONTNET_TYPE = "resource_content_type";

    String MX_PPE_PAGE_ELEMENT_SVG_TAG = "svg_tag";
    String MX_PPE_PAGE_ELEMENT_SVG_TAG_TYPE = "svg_tag_type";

    // transaction
    String MX_PPE_TRANSACTION_CALLBACK_URL = "callback_url";
    String MX_PPE_TRANSACTION_CUSTOM_DATA = "custom_data";
    String MX_PPE_TRANSACTION_EXPIRATION_DATE = "expiration_date";

    String MX_PPE_TRANSACTION_CONTENT = "content";
    String MX_PPE_TRANSACTION_CARD = "card";
    String MX_PPE_TRANSACTION_DISPLAY_STATUS = "display_status";
    String MX_PPE_TRANSACTION_ACTION_LOG_CLICK_BTN_ID = "click_btn_id";
    String MX_PPE_TRANSACTION_ACTION_LOG_CLICK_BTN_TIMESTAMP = "click_btn_timestamp";
    String MX_PPE_TRANSACTION_ACTION_LOG_CLICK_BTN_FROM_IP = "click_btn_from_ip";

    String MX_PPE_TRANSACTION_IS_ACTIVE = "is_active";

    /**
     * MX_PPE_PIN_ACTOR uses the same "actor" string.
     */
    String MX_PPE_TRANSACTION_ASSIGNEE_ACTOR = "actor";
    String MX_PPE_TRANSACTION_ASSIGNEE_STATUS = "status";

    //button
    String MX_PPE_TRANSACTION_ASSIGNEE_BUTTONS = "buttons";

    /**
     * This is the fifth constant holding "creator", after the reference, to-do, page and element
     * ones.
     */
    String MX_PPE_TRANSACTION_CREATOR = "creator";

    //Routing
    String MX_PPE_ROUTING_CHANNEL_BINDER = "binder";

    /**
     * MX_PPE_TODO_SEQUENCE uses the same "sequence" string.
     */
    String MX_PPE_ROUTING_CHANNEL_SEQUENCE = "sequence";
    String MX_PPE_ROUTING_CHANNEL_NAME = "name";

    String MX_PPE_ROUTING_CHANNEL_PICTURE_SEQUENCE = "picture_sequence";
    String MX_PPE_ROUTING_CHANNEL_DESCRIPTION = "description";

    String MX_PPE_ROUTING_CHANNEL_ORDER_NUM = "order_num";
    String MX_PPE_ROUTING_CHANNEL_INCLUDE_ALL_ADMINS = "include_all_admins";
    String MX_PPE_ROUTING_CHANNEL_UNASSIGNED_CLIENT_ONLY = "unassigned_client_only";

    // organization feature config
    String MX_PPE_ORG_DOMAIN = "org_domain";
    String MX_PPE_ORG_ENABLE_TODO = "enable_todo";
    String MX_PPE_ORG_HAS_ENABLE_TODO = "has_enable_todo";
    /**
     * Each setting here comes with a "has_" key beside it, such as "has_content_editable_interval"
     * and "has_enable_todo". Both keys of a pair are defined, and neither one replaces the other.
     */
    String MX_PPE_ORG_CONTENT_EDIT_INTERVAL = "content_editable_interval";
    String MX_PPE_ORG_HAS_CONTENT_EDIT_INTERVAL = "has_content_editable_interval";
    String MX_PPE_ORG_ENABLE_PRIVATE_MEET = "enable_private_meet";

    //group binder
    String MX_PPE_SUB_GROUP_BOARD_TYPE = "group_board_type";
    /**
     * These group board keys carry no "group_" prefix. The fields are "has_subscribe" and the
     * force-subscribe key below.
     */
    String MX_PPE_SUB_GROUP_BOARD_HAS_SUBSCRIBE = "has_subscribe";
    String MX_PPE_SUB_GROUP_BOARD_IS_FORCE_SUBSCRIBE = "is_force_subscirbe";

    //org public board
    String MX_PPE_ORG_PUBLIC_BOARD_IS_FOLLOW = "is_follow";
    /**
     * This key is "is_board_owner", distinct from the "is_org_owner" user key.
     */
    String MX_PPE_ORG_PUBLIC_BOARD_IS_BOARD_OWNER = "is_board_owner";
    String MX_PPE_ORG_BOARD_IS_ORG_PUBLIC_BOARD = "is_org_public_board";


}
