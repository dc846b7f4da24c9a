package com.belrazo.isdk.protocol;

/**
 * @hide
 */
public interface JsonDefines {
    //keys for Group/OrgInfo

    /**
     * @hide
     * value:String
     */
    String MX_PPE_GROUP_BOARD_INTEGRATION_SEQUENCE = "group_board_sequence";
    /**
     * value:String
     */
    String MX_PPE_GROUP_DESCRIPTION = "description";
    /**
     * value:String
     */
    String MX_PPE_GROUP_NAME = "name";

    //keys for OrgGroupUnit
    /**
     * value:JSONArray
     */
    String MX_PPE_GROUP_TAGS = "group_tags";
    /**
     * value:JSONObject
     */
    String MX_PPE_GROUP_TAC = "group_tac";
    /**
     * value:JSONObject
     */
    String MX_PPE_GROUP_ROUTING_OFFICE_HOUR = "office_hour";
    /**
     * value:JSONArray
     */
    String MX_PPE_GROUP_ROUTING_OFFICE_HOUR_WEEK_DAYS = "weekdays";
    /**
     * Each key in this interface is implicitly public static final and a compile-time constant, so
     * its string is copied into every class that uses it. Changing a value only takes effect in
     * callers that are recompiled. Unlike its neighbours, this key carries no value-type note.
     */
    String MX_PPE_GROUP_ROUTING_OFFICE_HOUR_DAY_OF_WEEK = "day_of_week";
    /**
     * value:String
     */
    String MX_PPE_GROUP_ROUTING_OFFICE_HOUR_START_TIME = "start_time";
    /**
     * value:String
     */
    String MX_PPE_GROUP_ROUTING_OFFICE_HOUR_END_TIME = "end_time";
    /**
     * value:JSONArray
     */
    String MX_PPE_GROUP_ROUTING_OFFICE_HOUR_SPECIAL_DAYS = "special_days";
    /**
     * value:String
     */
    String MX_PPE_GROUP_ROUTING_OFFICE_HOUR_DATE = "date";
    /**
     * value:Integer
     */
    String MX_PPE_GROUP_ROUTING_OFFICE_HOUR_IS_CLOSE = "is_close";
    /**
     * value:JSONArray
     */
    String MX_PPE_GROUP_CAPS = "group_caps";

    /**
     * value:Integer
     */
    String MX_PPE_GROUP_SUBSCRIPTION_STATUS = "subscription_status";

    /**
     * value:Integer
     */
    String MX_PPE_GROUP_TOTAL_MEMBERS = "total_group_members";

    /**
     * value:String
     */
    String MX_PPE_GROUP_INVITATION_TOKEN = "invitation_token";
    /**
     * value:String
     */
    String MX_PPE_GROUP_INVITATION_TOKEN_CREATOR = "invitation_token_creator";
    /**
     * value:Integer
     */
    String MX_PPE_GROUP_INVITATION_TOKEN_LAST_UPDATED_TIME
            = "invitation_token_last_updated_time";

    /**
     * value:JSONObject
     */
    String MX_PPE_GROUP_SETTINGS = "group_settings";

    /**
     * The SETTING_ prefix ties these keys to the group_settings object declared just above. None
     * of them carries a value-type note. They are listed in alphabetical order of their string
     * values, so keep new ones in that order to make a key easy to find.
     */
    String MX_PPE_GROUP_SETTING_CONTENT_EDITABLE_INTERVAL = "content_editable_interval";
    String MX_PPE_GROUP_SETTING_DISABLE_MEET_RECORDING_SHARING = "disable_meet_recording_sharing";
    String MX_PPE_GROUP_SETTING_ENABLE_CLIENT_SELF_SIGNUP = "enable_client_self_signup";
    String MX_PPE_GROUP_SETTING_ENABLE_CONTENT_LIBRARY = "enable_content_library";
    String MX_PPE_GROUP_SETTING_ENABLE_DIGEST_EMAIL = "enable_digest_email";
    String MX_PPE_GROUP_SETTING_ENABLE_MEET_AUTO_RECORDING = "enable_meet_auto_recording";
    String MX_PPE_GROUP_SETTING_ENABLE_MEET_PASSWORD = "enable_meet_password";
    String MX_PPE_GROUP_SETTING_ENABLE_MOBILE_WEB_MEETING_JOIN = "enable_mobile_web_meeting_join";
    String MX_PPE_GROUP_SETTING_ENABLE_PRIVATE_MEET = "enable_private_meet";
    String MX_PPE_GROUP_SETTING_EXPOSE_CONTACT_INFO_TO_CLIENTS = "expose_contact_info_to_clients";
    String MX_PPE_GROUP_SETTING_HIDE_MEET_RECORDING = "hide_meet_recording";

    /**
     * value:String
     */
    String MX_PPE_GROUP_TIMEZONE = "timezone";

    /**
     * guest_role has no value-type note. The roles listed under the user status key further down
     * are given as integers, but nothing here says this key uses the same codes.
     */
    String MX_PPE_GROUP_GUEST_ROLE = "guest_role";

    /**
     * @hide
     * value:Integer
     */
    String MX_PPE_GROUP_HAS_LINE_INTEGRATION = "has_line_integration";

    /**
     * @hide
     * value:Integer
     */
    String MX_PPE_GROUP_HAS_WECHAT_INTEGRATION = "has_wechat_integration";

    /**
     * @hide
     * value:Integer
     */
    String MX_PPE_GROUP_HAS_APP_PORTAL = "has_app_portal";

    /**
     * @hide
     * value:Boolean
     */
    String MX_PPE_GROUP_HAS_APP_SUBSCRIPTION = "has_app_subscription";

    /**
     * @hide
     * value:Integer
     */
    String MX_PPE_GROUP_HAS_WHATSAPP_INTEGRATION = "has_whatsapp_integration";

    /**
     * @hide
     * value:Integer
     */
    String MX_PPE_GROUP_HAS_READ_RECEIPT = "has_read_receipt";

    /**
     * value:boolean
     */
    String MX_PPE_GROUP_CAP_ENABLE_2FA = "enable_2fa";
    /**
     * These capability keys have no type note of their own; the CAP_ keys documented around them
     * are marked boolean. Unlike the settings block, they are not kept in alphabetical order, so
     * search by string rather than by position before adding one.
     */
    String MX_PPE_GROUP_CAP_ENABLE_2FA_TRUST_DEVICE = "enable_2fa_trust_device";
    String MX_PPE_GROUP_CAP_ENABLE_ACD = "enable_acd";
    String MX_PPE_GROUP_CAP_ENABLE_CHANNEL_SUBSCRIPTION = "enable_channel_subscription";
    String MX_PPE_GROUP_CAP_ENABLE_SERVICE_REQUEST = "enable_service_request";
    String MX_PPE_GROUP_CAP_DISABLE_INVITE_CLIENT = "disable_invite_client";
    String MX_PPE_GROUP_CAP_HAS_BOARD_OWNER_DELEGATE = "has_board_owner_delegate";
    String MX_PPE_GROUP_CAP_IS_BOARD_DELEGATE_OPTION_ENABLED = "is_board_delegate_option_enabled";
    String MX_PPE_GROUP_CAP_HAS_BRANDING = "has_branding";
    String MX_PPE_GROUP_CAP_HAS_PUSH_PRIVACY = "has_push_privacy";
    String MX_PPE_GROUP_CAP_HIDE_BELRAZO_LOGO = "hide_belrazo_logo";
    String MX_PPE_GROUP_CAP_IGNORE_EMAIL_VERIFICATION = "ignore_email_verification";
    String MX_PPE_GROUP_CAP_IS_ONLINE_BILLING = "is_online_billing";
    /**
     * value:boolean
     */
    String MX_PPE_GROUP_CAP_BOARD_VIEWER_PRIVILEGES = "board_viewer_privileges";
    /**
     * value:boolean
     */
    String MX_PPE_GROUP_CAP_BOARD_EDITOR_PRIVILEGES = "board_editor_privileges";
    /**
     * value:boolean
     */
    String MX_PPE_GROUP_CAP_BOARD_OWNER_PRIVILEGES = "board_owner_privileges";
    /**
     * value:boolean
     */
    String MX_PPE_GROUP_CAP_DISABLE_USER_CREATION = "disable_user_creation";

    /**
     * @hide
     * value:String[]
     * NULL[]:not set
     * E.g.
     * [0]: country code
     * [1]: phone number
     */
    String MX_PPE_GROUP_CAP_PRIMARY_SIGN_UP_PHONE_NUMBER = "primary_sign_up_phone_number";

    /**
     * value:boolean
     */
    String MX_PPE_GROUP_CAP_ENABLE_PHONE_NUMBER_SIGN_UP = "enable_phone_number_sign_up";

    /**
     * @hide
     * value:boolean
     */
    String MX_PPE_GROUP_CAP_HAS_SIP = "has_sip";

    /**
     * value:boolean
     */
    String MX_PPE_GROUP_CAP_ENABLE_DIRECT_INVITATION = "enable_direct_invitation";


    //keys for OrgUserInfo
    /**
     * value:Integer
     */
    String MX_PPE_GROUP_USER_ORDER_NUMBER = "order_number";

    /**
     * value:Integer
     * ///OWNER     = 2;
     * ///ADMIN     = 1;
     * ///GUEST     = 3;
     * //the status is for user member status
     */
    String MX_PPE_GROUP_USER_STATUS = "status";
    /**
     * value:Boolean
     */
    String MX_PPE_GROUP_USER_IS_OWNER = "is_owner";
    /**
     * value:JSONArray
     * ///PERM_SEARCH             = "search";
     * ///PERM_CREATE_BOARD       = "create_board";
     * ///PERM_RECORD_BOARD       = "record_board";
     * ///PERM_INVITE_ADMIN       = "invite_admin";
     * ///PERM_INVITE_MEMBERS     = "invite_member";
     * ///PERM_MANAGE_MEMBERS     = "manage_member";
     * ///PERM_DELETE_BOARD       = "delete_board";
     * //the acl is for the user in organization
     */
    String MX_PPE_GROUP_USER_ACL = "acl";

    //keys for OrgUnitInfo
    /**
     * value:org_id
     */
    String MX_PPE_GROUP_UNIT_ID = "id";
    /**
     * value:JSONObject
     */
    String MX_PPE_GROUP_UNIT_PARENT = "parent";
    /**
     * value:String
     */
    String MX_PPE_GROUP_UNIT_NAME = "name";
    /**
     * value:Integer
     */
    String MX_PPE_GROUP_UNIT_ORDER_NUMBER = "order_number";

    /**
     * These two keys use the plain GROUP_ prefix even though they follow the OrgUnitInfo block.
     * Nothing in this interface ties them to the unit object.
     */
    String MX_PPE_GROUP_WEBAPP_ID = "webapp_id";
    String MX_PPE_GROUP_SUPPORT_EMAIL = "support_email";

    //keys for ppe messages.
    /**
     * value:String
     * binderId
     * 11111-111111-1111-1111111
     */
    String MX_PPE_FILE_BINDER_ID = "board_id";
    /**
     * value:String
     * org id
     * 11111-111111-1111-1111111
     */
    String MX_PPE_MEETROSTER_ORG_GROUP_ID = "org_id";
    /**
     * value: Boolean
     * eg:person in the group
     */
    String MX_PPE_MEETROSTER_IS_TEAM = "is_team";

    /**
     * value: Integer
     */
    String MX_PPE_MEETROSTER_ROSTER_ID = "id";
    /**
     * value:String
     * eg:name
     */
    String MX_PPE_MEETROSTER_NAME = "name";
    /**
     * value:String
     * eg:first_name
     */
    String MX_PPE_MEETROSTER_FIRST_NAME = "first_name";
    /**
     * value:String
     * eg:last_name
     */
    String MX_PPE_MEETROSTER_LAST_NAME = "last_name";
    /**
     * value:String
     * eg:email
     */
    String MX_PPE_MEETROSTER_EMAIL = "email";
    /**
     * value:String
     * eg:unique_id
     */
    String MX_PPE_MEETROSTER_UNIQUE_ID = "unique_id";
    /**
     * value:String
     * eg:phone_number
     */
    String MX_PPE_MEETROSTER_PHONE_NUMBER = "phone_number";
    /**
     * value:Integer
     * eg:0/1-bool-type
     */
    String MX_PPE_MEETROSTER_DISPLAY_PHONE_NUMBER = "display_phone_number";
    /**
     * value:Integer
     * eg:0/1-bool-type
     */
    String MX_PPE_MEETROSTER_DISPLAY_EMAIL = "display_email";
    /**
     * value:Integer
     * eg:0/1-bool-type
     */
    String MX_PPE_MEETROSTER_IS_ONLINE = "isonline";
    /**
     * value:Integer
     * eg:0(TimeZoneID_Pacific)
     */
    String MX_PPE_MEETROSTER_TIME_ZONE = "time_zone";
    /**
     * value: Int
     * Invite State
     */
    String MX_PPE_MEETROSTER_INVITE_RESPONSE = "invite_response";
    /**
     *
     * value: Boolean
     */
    String MX_PPE_MEETROSTER_IS_MYSELF = "is_myself";
    /**
     *
     * value: Boolean
     */
    String MX_PPE_MEETROSTER_IS_IN_VIDEO_SESSION = "is_in_video_session";
    /**
     * value: Boolean
     */
    String MX_PPE_MEETROSTER_IS_PRESENTER = "is_presenter";
    /**
     * value: Boolean
     */
    String MX_PPE_MEETROSTER_IS_HOST = "is_host";
    /**
     * value: Boolean
     */
    String MX_PPE_MEETROSTER_IS_DELETED = "is_deleted";
    /**
     * value: Boolean
     * @hide
     */
    String MX_PPE_MEETROSTER_IS_BROADCAST = "is_broadcast";

    /**
     * value: Boolean
     * @hide
     */
    String MX_PPE_MEETROSTER_IS_VOIP_SESSION = "is_in_voip_session";
    /**
     * value: Boolean
     * @hide
     */
    String MX_PPE_MEETROSTER_IS_VOIP_MUTED = "is_voip_muted";
    /**
     * value: Boolean
     * @hide
     */
    String MX_PPE_MEETROSTER_IS_IN_TELEPHONY_SESSION = "is_in_telephony_Session";
    /**
     * value: Boolean
     * @hide
     */
    String MX_PPE_MEETROSTER_IS_TEL_MUTED = "is_telephone_muted";
    /**
     * value: Boolean
     */
    String MX_PPE_MEETROSTER_IS_PURE_TELEPHONY_ROSTER = "is_pure_telephony_roster";
    /**
     * value: String
     */
    String MX_PPE_MEETROSTER_PARTICIPANT_NUMBER = "participant_number";
    /**
     * value: String
     */
    String MX_PPE_MEETROSTER_SSRC = "ssrc";
    /**
     * value: org_id
     * @hide
     */
    String MX_PPE_MEETROSTER_TEAM = "team";
    /**
     * value: String
     * TAG
     */
    String MX_PPE_MEETROSTER_TAG = "roster_tag";

    /**
     * value:JSONObject
     * @hide
     */
    String MX_PPE_MEETROSTER_PICTURE = "picture";
    /**
     * value:JSONObject
     * @hide
     */
    String MX_PPE_MEETROSTER_PICTURE2X = "picture2x";
    /**
     * value:JSONObject
     * @hide
     */
    String MX_PPE_MEETROSTER_PICTURE4X = "picture4x";


    /**
     * @hide
     * value:JSONObject
     */
    String MX_PPE_FEED_ACTIVITY_FLOW = "feed_activity_flow";
    /**
     * @hide
     * value:JSONObject
     */
    String MX_PPE_FEED_ACTOR = "actor";
    /**
     * @hide
     * value:String
     */
    String MX_PPE_FEED_BINDER_COMMENT = "board_comment";
    /**
     * @hide
     * value:String
     */
    String MX_PPE_FEED_BINDER_NAME = "board_name";
    /**
     * @hide
     * value:String
     */
    String MX_PPE_FEED_BOARD_ID = "board_id";
    /**
     * @hide
     * value:Integer
     * /// message                = 1;
     * /// reminder               = 2;
     * /// status                 = 3;
     * /// alert_status           = 4;
     * /// special_type           = 5;
     * /// comment                = 6;
     * /// new_file               = 7;
     * /// forward_message        = 8;
     * /// comment_comment        = 9;
     * /// emoji_comment          = 10;
     * /// comment_file           = 11;
     * /// new_folder             = 12;
     * /// client_screen_info     = 13;
     * /// feed_document_name     = 14;
     * /// image_comment          = 15;
     * /// target_message         = 16;
     * /// record_start           = 17;
     * /// record_end             = 18;
     * /// record_expired         = 19;
     * /// user_feedback          = 20;
     * /// change_file_sort_order = 21;
     * /// friend_request         = 22;
     * /// linked_activity        = 23;
     * /// html_email             = 24;
     * /// task_flow_feed         = 25;
     * /// canceled_todo_feed     = 26;
     * /// recall_flow_feed       = 27;
     * /// forward_binder_message = 28;
     * /// feed_document_converted= 29;
     * /// feed_local_log         = 30;
     * /// feed_meet_log          = 31;
     * /// feed_self_sign         = 32;
     * /// feed_completed_self_sign = 33;
     * /// feed_transaction_step_log = 34;
     * /// feed_transaction_log   = 35;
     * /// page_comment           = 38;
     * /// todo                   = 39;
     * /// flow                   = 40;
     * /// user_board             = 41;
     * /// ppe_todo               = 42;
     * /// ppe_flow               = 43;
     * /// ppe_group_integration  = 44;
     * /// ppe_delegate           = 45;
     */
    String MX_PPE_FEED_TYPE = "type";
    /**
     * @hide
     * value:Integer
     */
    String MX_PPE_FEED_CREATE_TIME = "created_time";
    /**
     * @hide
     */
    String MX_PPE_FEED_TIMESTAMP = "timestamp";
    /**
     * @hide
     */
    String MX_PPE_FEED_RESOURCE = "resource";


    //  process the flow stuff
    /**
     * @hide
     */
    String MX_PPE_FLOW_ID = "flow_id";
    /**
     * @hide
     */
    String MX_PPE_FLOW_BOARD_ID = "board_id";
    /**
     * @hide
     * value:Int
     */
    String MX_PPE_FLOW_DUE_DATE = "due_date";
    /**
     * @hide
     * value:Int
     */
    String MX_PPE_FLOW_COMMENT_COUNT = "activity_count";
    /**
     * @hide
     * NSDictionary
     */
    String MX_PPE_FLOW_MY_FOLLOWER = "my_follower";
    /**
     * @hide
     */
    String MX_PPE_FLOW_IS_BOOKMARKED = "is_bookmarked";
    /**
     * @hide
     * @desc the flag to indicate the todo is_todo.
     */
    String MX_PPE_FLOW_IS_TODO = "flow_is_todo";
    /**
     * @hide
     * @desc the flag to indicate the todo has references.
     */
    String MX_PPE_FLOW_HAS_REFERENCES = "has_references";
    /**
     * @hide
     * @desc the flag to indicate the todo created time
     */
    String MX_PPE_FLOW_CREATED_TIME = "created_time";

    /**
     * @hide
     * @desc the flag to indicate the todo deleted.
     */
    String MX_PPE_FLOW_IS_DELETED = "is_deleted";

    /**
     * @hide
     * value: NSDictionary
     */
    String MX_PPE_FLOW_LAST_CHECKLIST = "last_checklist";
    /**
     * @hide
     * value: NSString
     */
    String MX_PPE_FLOW_CHECKLIST_NAME = "name";
    /**
     * @hide
     * value: NSString
     */
    String MX_PPE_FLOW_CHECKLIST_CREATOR = "checklist_creator";

    /**
     * @hide
     */
    String MX_PPE_FLOW_CHECKLIST_TASKS = "tasks";

    /**
     * @hide
     * @desc the flag to indicate the isfiled of checklist.
     */
    String MX_PPE_FLOW_CHECKLIST_TASK_IS_COMPLETED = "is_completed";

    /**
     * @hide
     * @desc the flag to indicate the task of checklist.
     */
    String MX_PPE_FLOW_CHECKLIST_TASK_NAME = "name";
    /**
     * @hide
     * value: NSNumber
     */
    String MX_PPE_FLOW_CHECKLIST_COUNT = "checklist_count";
    /**
     * @hide
     */
    String MX_PPE_FLOW_TOTAL_COMMENTS = "total_comments";
    /**
     * @hide
     */
    String MX_PPE_FLOW_TOTAL_ACTIONS = "total_actions";
    /**
     * @hide
     */
    String MX_PPE_FLOW_TOTAL_COMPLETED_ACTIONS = "total_completed_actions";
    /**
     * @hide
     */
    String MX_PPE_FLOW_BOARD_BASE_OBJECT = "base_object";
    /**
     * @hide
     * value: NSString
     */
    String MX_PPE_FLOW_BASE_OBJECT_TYPE = "base_object_type";
    /**
     * @hide
     * value: NSDictionary
     */
    String MX_PPE_FLOW_BASE_OBJECT_FEED = "base_object_feed";
    /**
     * @hide
     * value: NSNumber
     */
    String MX_PPE_FLOW_TOTAL_POSITION_COMMENTS = "total_position_comments";

    /**
     * @hide
     */
    String MX_PPE_FILE_ORIGINAL_RESOURCE = "original_resource";
    /**
     * @hide
     */
    String MX_PPE_FEED_ORGINAL_RESOURCE = "original_resource";
    /**
     * @hide
     */
    String MX_PPE_FEED_CURRENT_USER_TOKEN = "current_user_token";
    /**
     * @hide
     */
    String MX_PPE_CURRENT_USER_TOKEN = "current_user_token";
    /**
     * @hide
     */
    String MX_PPE_FEED_CURRENT_USER_ID = "current_user_id";

    /**
     * @hide
     * value: NSNumber[int]
     */
    String MX_PPE_IS_PURE_FLOW = "is_pure_flow";

    /**
     * @hide
     */
    String MX_PPE_FEED_TODO_DUE_DATE = "todo_due_date";
    /**
     * @hide
     */
    String MX_PPE_FEED_FLOW_DUE_DATE = "flow_due_date";

    /**
     * @hide
     */
    String MX_PPE_FILE_UPDATED_TIME = "updated_time";

    /**
     * @hide
     */
    String MX_PPE_FILE_ORIGINAL_CREATED_TIME = "original_created_time";

    /**
     * @hide
     */
    String MX_PPE_FEED_UPDATE_TIME = "updated_time";

    /**
     * @hide
     */
    String MX_PPE_FEED_FILES_COUNT = "files_count";

    /**
     * @hide
     */
    String MX_PPE_FEED_PAGES_COUNT = "pages_count";

    /**
     * @hide
     */
    String MX_PPE_FEED_STATUS = "status";
    /**
     * @hide
     */
    String MX_PPE_FEED_FIRST_PAGE = "first_page";

    /**
     * @hide
     */
    String MX_PPE_FEED_USERBOARD = "userboard";

    /**
     * @hide
     */
    String MX_PPE_FEED_FLOW = "flow";
    /**
     * @hide
     */
    String MX_PPE_FEED_HAS_FLOW = "has_flow";
    /**
     * @hide
     * value : Long (Milliseconds)
     */
    String MX_PPE_FEED_CALL_LOG_START_TIME = "call_log_start_time";
    /**
     * @hide
     * value : Long (Milliseconds)
     */
    String MX_PPE_FEED_CALL_LOG_END_TIME = "call_log_end_time";
    /**
     * @hide
     * value : Integer
     * /// call_log_status_invite = 1;
     * /// call_log_status_cancel = 2;
     * /// call_log_status_decline = 3;
     * /// call_log_status_accept = 4;
     */
    String MX_PPE_FEED_CALL_LOG_STATUS = "call_log_status";

    /**
     * @hide
     */
    String MX_PPE_FEED_TODO = "todo";

    /**
     * @hide
     */
    String MX_PPE_FEED_TODO_COMMENT = "todo_comment";

    /**
     * @hide
     */
    String MX_PPE_FEED_FLOW_COMMENT = "flow_comment";

    /**
     * @hide
     */
    String MX_PPE_FEED_TODO_REFERENCE = "todo_reference";

    /**
     * @hide
     */
    String MX_PPE_FEED_FLOW_REFERENCE = "flow_reference";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_FLOW_REPLY = "is_flow_reply";
    /**
     * @hide
     */
    String MX_PPE_FEED_TODO_ATTCHEMENT_IS_DELETED = "todo_attachment_is_deleted";
    /**
     * @hide
     */
    String MX_PPE_FEED_FLOW_ATTCHEMENT_IS_DELETED = "flow_attachment_is_deleted";

    /**
     * @hide
     */
    String MX_PPE_FEED_FILE = "file";

    /**
     * @hide
     */
    String MX_PPE_FEED_FOLDER = "folder";

    /**
     * @hide
     */
    String MX_PPE_FEED_ACTIVITY_TODO = "activity_todo";

    /**
     * @hide
     * Long (Milliseconds)
     */
    String MX_PPE_FEED_MEET_STARTED_TIME = "meet_started_time";
    /**
     * @hide
     * Long (Milliseconds)
     */
    String MX_PPE_FEED_MEET_ENDED_TIME = "meet_ended_time";
    /**
     * @hide
     * Long (Milliseconds)
     */
    String MX_PPE_FEED_MEET_SCHEDULE_START_TIME = "meet_schedule_start_time";
    /**
     * @hide
     * Long (Milliseconds)
     */
    String MX_PPE_FEED_MEET_SCHEDULE_END_TIME = "meet_schedule_end_time";
    /**
     * @hide
     */
    String MX_PPE_FEED_MEET_TOPIC = "meet_topic";

    /**
     * @hide
     */
    String MX_PPE_FEED_MEET_BINDER_ID = "meet_board_id";

    /**
     * @hide
     * @para meetkey    NSNumber: Int
     */
    String MX_PPE_FEED_MEET_KEY = "meet_key";
    /**
     * @hide
     */
    String MX_PPE_FEED_MEET = "meet";

    /**
     * Their names match the DTSTART, RRULE and EXDATE recurrence fields of calendar data, plus a
     * separate time zone key. No unit or format note is given, so do not assume the millisecond
     * values documented for meet_schedule_start_time apply here.
     */
    String MX_PPE_FEED_MEET_DTSTART = "meet_dtstart";
    String MX_PPE_FEED_MEET_RRULE = "meet_rrule";
    String MX_PPE_FEED_MEET_EXDATE = "meet_exdate";
    String MX_PPE_FEED_MEET_TIMEZONE = "meet_timezone";

    /**
     * meet_last_status and meet_status are distinct strings that are looked up separately. Giving
     * them the same value would make one overwrite the other when both are put into the same JSON
     * object.
     */
    String MX_PPE_FEED_MEET_LAST_STATUS = "meet_last_status";
    String MX_PPE_FEED_MEET_STATUS = "meet_status";

    /**
     * @hide
     */
    String MX_PPE_GROUP_BOARD_IS_SUBSCRIBED = "is_subscribed";

    /**
     * @hide
     */
    String MX_PPE_GROUP_ROLE_CAN_SCHEDULE_MEET = "can_schedule_meet";

    /**
     * @hide
     * Integer
     * ///if the ppefile is deleted by the sender, we will need the realsender to remove the file
     */
    String MX_PPE_FILE_IS_DELETED = "is_deleted";

    /**
     * @hide
     * Integer
     */
    String MX_PPE_FILE_IS_SERVER_FILE = "is_server_file";

    /**
     * @hide
     * Integer
     */
    String MX_PPE_FILE_PIN = "pin";

    /**
     * @hide
     * Long(Milliseconds)
     */
    String MX_PPE_FILE_CREATED_TIME = "created_time";

    /**
     * @hide
     */
    String MX_PPE_FILE_PAGE_COUNT = "page_count";

    /**
     * @hide
     */
    String MX_PPE_FILE_NAME = "name";

    /**
     * @hide
     */
    String MX_PPE_FILE_LOCAL_PATH = "local_path";

    /**
     * @hide
     */
    String MX_PPE_FILE_FIRST_PAGE = "first_page";

    /**
     * @hide
     */
    String MX_PPE_FILE_CREATOR = "creator";

    /**
     * @hide
     */
    String MX_PPE_FILE_PARENT = "parent";
    /**
     * @hide
     */
    String MX_PPE_FILE_PAGES = "pages";

    /**
     * @hide
     */
    String MX_PPE_FILE_CONVERT_STATUS = "file_covert_status";

    /**
     * @hide
     */
    String MX_PPE_FILE_CONVERTED_PAGES_COUNT = "converted_page_count";

    /**
     * @hide
     */
    String MX_PPE_FILE_TOTAL_PAGES_COUNT = "total_page_count";

    /**
     * @hide
     * value:JSONObject
     */
    String MX_PPE_FILE_ACTIVITY_COUNT = "file_activity_count";

    /**
     * @hide
     */
    String MX_PPE_FOLDER_PARENT = "parent";

    /**
     * @hide
     */
    String MX_PPE_FOLDER_UPDATED_TIME = "updated_time";

    /**
     * @hide
     * Integer
     */
    String MX_PPE_FOLDER_CREATED_TIME = "created_time";
    /**
     * @hide
     * boolean
     */
    String MX_PPE_FOLDER_IS_DELETED = "is_deleted";

    /**
     * @hide
     */
    String MX_PPE_FOLDER_NAME = "name";

    /**
     * @hide
     * boolean
     */
    String MX_PPE_FOLDER_LEAVE = "leave";

    /**
     * @hide
     */
    String MX_PPE_FEED_SIGNATURE_FILE = "feed_signature_file";
    /**
     * @hide
     */
    String MX_PPE_FEED_IS_SELF_SIGN = "feed_is_self_sign";
    /**
     * @hide
     */
    String MX_PPE_FEED_ORIGINAL_SIGNATURE_FILE = "feed_original_signature_file";
    /**
     * @hide
     */
    String MX_PPE_FEED_SIGNATURE_SIGNEE = "feed_signature_signee";

    /**
     * @hide
     */
    String MX_PPE_FEED_SEQUENCE = "feed_sequence";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_SIGNATURE_REPLY_FEED = "is_signature_reply";

    /**
    * @hide
            */
    String MX_PPE_FEED_IS_SESSION_REPLY_FEED = "is_session_reply";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_FILE_REPLY_FEED = "is_file_reply";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_EMAIL_FEED = "is_email_feed";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_SERVER_FEED = "is_server_feed";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_TODO_FEED = "is_todo_feed";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_MEET_FEED = "is_meet_feed";
    /**
     * @hide
     */
    String MX_PPE_FEED_IS_POSITION_COMMENT_FEED = "is_position_comment";
    /**
     * @hide
     */
    String MX_PPE_FEED_PAGE_POSITION_COMMENT = "page_position_comment";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_POSITION_COMMENT_REPLY_FEED = "is_position_comment_reply";
    /**
     * @hide
     */
    String MX_PPE_FEED_PAGE_COMMENT = "page_comment";
    /**
     * @hide
     */
    String MX_PPE_FEED_PAGE_COMMENTS_COUNT = "page_comments_count";

    /**
     * @hide
     */
    String MX_PPE_FEED_EMAIL_SUBJECT = "email_subject";
    /**
     * @hide
     */
    String MX_PPE_FEED_EMAIL_ATTACHMENT_FILES_COUNT = "email_attachment_files_count";

    /**
     * @hide
     */
    String MX_PPE_FEED_SENDER_EMAIL = "sender_email";

    /**
     * @hide
     */
    String MX_PPE_FEED_PINNED_CONTENT_TYPE = "pinned_content_type";

    /**
     * @hide
     */
    String MX_PPE_FEED_IS_FAVORITE = "is_favorite";
    /**
     * @hide
     */
    String MX_PPE_FEED_FAVORITE_TIMESTAMP = "favorite_timestamp";

    /**
     * @hide
     */
    String MX_PPE_FEED_SESSION_RECORDING_NAME = "session_recording_name";

    /**
     * @hide
     */
    String MX_PPE_FEED_SESSION_RECORDING_URL = "session_recording_url";

    /**
     * @hide
     */
    String MX_PPE_FEED_SESSION_RECORDING_SEQUENCE = "session_recording_sequence";

    /**
     * @hide
     */
    String MX_PPE_FEED_WEBAPP_CALLBACK_URL = "webapp_callback_url";

    /**
     * @hide
     */
    String MX_PPE_FEED_VIEW_TOKEN_SEQUENCE = "view_token_sequence";

    /**
     * @hide
     */
    String MX_PPE_FEED_VIEW_TOKEN_ACTOR_FILE_AS = "view_token_actor_file_as";

    /**
     * @hide
     */
    String MX_PPE_FEED_FILES = "files";

    String MX_PPE_FEED_OWNER_DELEGATE = "owner_delegate";

    /**
     * has_actor is a separate flag key; the actor object itself is read under the actor key
     * declared near the top of the feed keys.
     */
    String MX_PPE_FEED_HAS_ACTOR = "has_actor";

    /**
     * The string is view_tokens_token, with plural tokens, while the neighbouring keys start with
     * view_token_. It must stay exactly as written, because making it match would change the key
     * that is read and written.
     */
    String MX_PPE_FEED_BOARD_VIEW_TOKENS_TOKEN = "view_tokens_token";

    String MX_PPE_FEED_TRANSACTION = "transaction";

    /**
     * The string is the generic is_active, with no transaction_ prefix. Several constants in this
     * interface already share one string, for example name, id, status, order_number and
     * is_deleted. Which field a key denotes depends on the JSON object it is read from, not on the
     * constant used.
     */
    String MX_PPE_FEED_TRANSACTION_IS_ACTIVE = "is_active";
    /**
     * No unit is given for this date. The call-log and meeting times in this interface are
     * documented as Long milliseconds, while the invitation token time is documented as Integer.
     * Check the reader before assuming either format.
     */
    String MX_PPE_FEED_TRANSACTION_EXPIRATION_DATE = "transaction_expiration_date";
    /**
     * display_status and transaction_status are separate keys with different strings; do not merge
     * them.
     */
    String MX_PPE_FEED_TRANSACTION_DISPLAY_STATUS = "display_status";
    String MX_PPE_FEED_SIGNATURE_NAME = "signature_name";
    String MX_PPE_FEED_FILE_NAME = "file_name";
    /**
     * transaction_step_logs and transaction_steps differ only by the _logs suffix and name
     * different entries. Renaming either one changes which field is read.
     */
    String MX_PPE_FEED_TRANSACTION_STEP_LOGS = "transaction_step_logs";
    String MX_PPE_FEED_TRANSACTION_STEPS = "transaction_steps";
    String MX_PPE_FEED_TRANSACTION_STATUS = "transaction_status";
    String MX_PPE_FEED_TRANSACTION_TYPE = "transaction_type";
    /**
     * is_meet_deleted is its own key, separate from the shared is_deleted string used by the
     * roster, flow, file and folder keys.
     */
    String MX_PPE_FEED_IS_MEET_DELETED = "is_meet_deleted";
}
