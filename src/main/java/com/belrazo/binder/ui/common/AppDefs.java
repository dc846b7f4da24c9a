/*
 * Gathers shared constants into one interface with no methods, for use by whichever classes
 * reference them: bundle and intent keys, request codes, menu and action ids, image and layout
 * sizes, timing values and short code strings. Primitive and String fields set from constant
 * expressions are compile-time constants, so javac copies their values into every class that uses
 * them, and changing one means recompiling those classes. The array fields and the two Color.rgb
 * results are not compile-time constants; they are built once when the interface is initialised.
 * No field here depends on another at run time except the MSG_* codes, which add to MSG_BASE.
 */
package com.belrazo.binder.ui.common;

import android.graphics.Color;

/**
 * Every field of an interface is implicitly public, static and final, so each constant below is
 * reachable as AppDefs.NAME. For the array fields only the reference is final: every user shares
 * the same array instance, and a write to an element is seen by all of them.
 */
public interface AppDefs {

    /**
     * The text of BUSINESS_FREE is a prefix of BUSINESS_PRO's, so a startsWith or contains test
     * for "Business" also matches "Business Pro"; only an equals comparison tells the two plans
     * apart.
     */
    String BUSINESS_FREE = "Business";
    String BUSINESS_PRO = "Business Pro";
    String INDIVIDUAL_FREE = "Individual";

    String BELRAZO_SOCIAL_SUSPENDED = "API_BELRAZO_SOCIAL_SUSPENDED";

    String BINDER_COVER_NAME = "binder_cover_image";

    /**
     * The first three arrays hold the same {320, 280} values but are separate objects, so changing
     * an element of one leaves the other two as they are.
     */
    int[] MAX_IMG_SIZE_BINDER_COVER = new int[] {320, 280};
    int[] MAX_IMG_SIZE_USER_AVATAR = new int[] {320, 280};
    int[] MAX_IMG_SIZE_PAGE_THUMBNAIL = new int[] {320, 280};
    /**
     * Both bounds here are 280, the second value of the 320 by 280 arrays above.
     */
    int[] MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE = new int[] {280, 280};
    /**
     * PAGEIMG_MAX_SIZE repeats this array's first value as its own literal.
     */
    int[] MAX_IMG_SIZE_PAGE = new int[] {1024, 1024};

    /**
     * Color.rgb packs the three channels with full alpha into one int, the same form as the other
     * int colours the platform uses. Because it is a method call, both values are computed when
     * the interface is initialised rather than inlined into callers.
     */
    int COLOR_WHITE = Color.rgb(255, 255, 255);
    int COLOR_ORANGE = Color.rgb(255, 165, 0);

    /**
     * Colours held as raw packed ints rather than built with Color.rgb like the two constants
     * above. The array has five entries, so an index into it must stay in 0 to 4.
     */
    int[] GROUP_PAGE_COLORS = new int[] {-16759655, -12429056, -10092544, -10289053, -8761088};
    /**
     * Ten "#RRGGBB" strings in the form android.graphics.Color.parseColor accepts. Valid indexes
     * are 0 to 9; any index outside that range throws ArrayIndexOutOfBoundsException.
     */
    String[] TYPE_BADGE_COLORS = new String[] {"#0C5E6F", "#A7340F", "#8A2DA3", "#07479A", "#673F15", "#3D660C", "#AC1E4A",
            "#5334BC", "#20664D", "#552C6D"};

    /**
     * Height divided by width for a page. Worked through the thumbnail sizes below: 138 ×
     * 1.1887755 ≈ 164.051 and 196 × 1.1887755 ≈ 233.0.
     */
    float PAGE_SIZE_RATIO = 1.1887755F;
    /**
     * The second value is the first times PAGE_SIZE_RATIO (138 × 1.1887755 ≈ 164.05103), written
     * out as a literal, so a change to the ratio does not carry over here by itself.
     */
    float[] PAGE_THUMBNAIL_SMALL_SIZE = new float[] {138, 164.05103F};
    /**
     * Same ratio as the small size, rounded to 233. Its width of 196 is also repeated on its own
     * in PAGE_THUMB_LARGE.
     */
    float[] PAGE_THUMBNAIL_LARGE_SIZE = new float[] {196, 233};
    /**
     * Phone and tablet variants come in pairs here and in the groups below. The tablet cell is
     * larger in both dimensions, and nothing in this interface chooses between the two.
     */
    float[] BINDER_GRID_VIEW_CELL_SIZE_PHONE = new float[] {139, 183};
    float[] BINDER_GRID_VIEW_CELL_SIZE_TABLET = new float[] {185, 242};

    /**
     * Square cells: both dimensions are equal for phone (140) and for tablet (180).
     */
    float[] MEET_GRID_VIEW_CELL_SIZE_PHONE = new float[] {140, 140};
    float[] MEET_GRID_VIEW_CELL_SIZE_TABLET = new float[] {180, 180};

    float[] AVATAR_GRID_VIEW_CELL_SIZE = new float[] {92, 92};
    float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_PHONE = new float[] {92, 96};
    float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_TABLET = new float[] {98, 110};

    /**
     * Larger than the 320 by 280 cover, avatar and thumbnail bounds above, and defined
     * independently of them.
     */
    int THUMBNAIL_WIDTH = 380;
    int THUMBNAIL_HEIGHT = 336;
    /**
     * A separate literal, not a reference to the array element, so an edit to MAX_IMG_SIZE_PAGE[0]
     * has to be copied here by hand to keep the two equal.
     */
    int PAGEIMG_MAX_SIZE = 1024; // MAX_IMG_SIZE_PAGE[0]
    /**
     * The three avatar sizes halve at each step: 400, 200, 100.
     */
    int USER_AVATAR_LAG_SIZE = 400;
    int USER_AVATAR_MID_SIZE = 200;
    int USER_AVATAR_SML_SIZE = 100;
    int CONTACT_AVATAR_MAX_SIZE = 360;
    int CONTACT_FILE_LIMIT_SIZE = 64000;
    /**
     * Both quality values lie within the 0 to 100 range that Bitmap.compress accepts. Pages use
     * 85, below the thumbnails' 90, so page images are compressed harder.
     */
    int PAGE_IMG_QUALITY = 85; // quality to use when compressing bitmap to
    // JPEG or PNG
    int THUMB_IMG_QUALITY = 90; // JPEG compress rate, 0-100
    int TIME_INTERVAL = 200; // unit: ms.
    long MAX_RECORDING_DURATION = 60000;// convert from 60*1000
    /**
     * 1000 × 30 × 60 = 1,800,000, which is 30 minutes when counted in milliseconds like
     * MAX_RECORDING_DURATION. The product stays far below the int limit, so it cannot overflow.
     */
    int MAX_EDITING_DURATION = 1000 * 30 * 60;
    /**
     * Numerically equal to MAX_EDITING_DURATION (1,800,000). The two constants are independent
     * literals, so changing one does not change the other.
     */
    long JBH_AHEAD_TIME = 1800000L;
    /**
     * The three codes below are defined as offsets from this base, giving 1011, 1012 and 1013.
     * Changing MSG_BASE moves all three together and keeps them consecutive.
     */
    int MSG_BASE = 1010;
    int MSG_PROCESS_BITMAP = MSG_BASE + 1;
    int MSG_PROCESS_BITMAP_COMPLETED = MSG_BASE + 2;
    int MSG_RECORD_COMPLETED = MSG_BASE + 3;
    /**
     * Equals MAX_RECORDING_DURATION expressed in whole seconds: 60000 / 1000 = 60. The two are
     * separate literals and must be kept in step by hand.
     */
    int AUDIO_RECORD_MAX_TIME = 60;
    int AUDIO_RECORD_MIN_TIME_UNIT = 10;

    int AUTO_TEXTVIEW_MIN_SIZE = 15;
    int AUTO_TEXTVIEW_PADDING = 10;

    /**
     * USER_AGENT_PLATFORM has the same text as MEET_LOG_PLATFORM further down. The two are not
     * linked, so each one can change on its own.
     */
    String USER_AGENT_APP = "Belrazo Android";
    String USER_AGENT_SDK = "Belrazo SDK";
    String USER_AGENT_PLATFORM = "Android";

    /**
     * The value is entirely lowercase, so a case-sensitive contains or equals test will not match
     * capitalised text unless the input is lowercased first.
     */
    String KEYWORD_BELRAZO = "belrazo";

    // the minimum width size of the audio message progressbar
    int PB_AUDIO_PROGRESS_MIN_WIDTH = 30;
    // the maximum width size of the audio message progressbar
    int PB_AUDIO_PROGRESS_MAX_WIDTH = 150;

    String NEW_SIGNUP_USER = "new_signup_user";

    /**
     * Plain int states from 0 to 2 rather than an enum, so the compiler accepts any int where
     * these are expected. Code that switches on them should handle unknown values.
     */
    int UIApplicationStateActive = 0;
    int UIApplicationStateInactive = 1;
    int UIApplicationStateBackground = 2;

    /**
     * The value of each short code string in this block, and in the similar blocks below, is
     * identical to its constant name. Received code text can therefore be compared with equals
     * against the constant directly.
     */
    String PM = "PM";
    String CDM = "CDM";
    String MHM = "MHM";
    String PCM = "PCM";
    String MVM = "MVM";
    String PDM = "PDM";
    String MAM = "MAM";
    String MDM = "MDM";
    String CLM = "CLM";
    String MUM = "MUM";
    String MCM = "MCM";
    String BNM = "BNM";
    String TRMM = "TRMM";
    String BIM = "BIM";
    String BMM = "BMM";
    String BPM = "BPM";
    String BEM = "BEM";
    String BAM = "BAM";
    String BFM = "BFM";
    String PAM = "PAM";

    String PMM = "PMM";
    String PPA = "PPA";
    String MIA = "MIA";
    String CDA = "CDA";
    String TRAA = "TRAA";
    String TRMA = "TRMA";
    String BFA = "BFA";

    String TDLA = "TDLA";
    String TCMA = "TCMA";
    String BHA = "BHA";
    String SFA = "SFA";
    String MHA = "MHA";
    String FDDA = "FDDA";
    String CIA = "CIA";
    String PCA = "PCA";
    String MVA = "MVA";
    String MUA = "MUA";
    String PDA = "PDA";
    String MAA = "MAA";
    String TRPA = "TRPA";
    String BCA = "BCA";
    String MDA = "MDA";
    String CLA = "CLA";
    String BNA = "BNA";
    String TRUA = "TRUA";
    String LSA = "LSA";
    String TAA = "TAA";
    String SEA = "SEA";
    String BIA = "BIA";
    String BMA = "BMA";
    String BHM = "BHM";
    String BOA = "BOA";
    String BDA = "BDA";
    String BPA = "BPA";
    String BEA = "BEA";
    String BAA = "BAA";
    String BFDA = "BFDA";
    String FRPA = "FRPA";
    String GMA = "GMA";

    String GMM = "GMM";
    String GIM = "GIM";
    String TIM = "TIM";
    String MCA = "MCA";
    String BLM = "BLM";
    String TDAA = "TDAA";
    String TASM = "TASM";
    String LSM = "LSM";
    String TAM = "TAM";
    String BDM = "BDM";
    String BJM = "BJM";
    String BFDM = "BFDM";
    String CJM = "CJM";
    String CHM = "CHM";
    String PMA = "PMA";
    String BJA = "BJA";
    String FRAA = "FRAA";
    String FPA = "FPA";
    String MRMA = "MRMA";

    String MRA = "MRA";
    String TRSA = "TRSA";
    String CJA = "CJA";
    String CHA = "CHA";
    String GIA = "GIA";
    String BCM = "BCM";
    String TRPM = "TRPM";
    String TCPM = "TCPM";
    String SDA = "SDA";
    String BVM = "BVM";
    String BVA = "BVA";

    /**
     * The six constants that follow share this group's name prefix, and their lowercase values
     * read as values for the "sequence_type" key.
     */
    String QUERY_OBJECT_PARAM_TYPE = "sequence_type";
    String QUERY_OBJECT_PARAM_TYPE_TODO = "todo";
    String QUERY_OBJECT_PARAM_TYPE_FEED = "feed";
    String QUERY_OBJECT_PARAM_TYPE_FILE = "file";
    String QUERY_OBJECT_PARAM_TYPE_PAGE = "page";
    String QUERY_OBJECT_PARAM_TYPE_FLOW = "flow";
    String QUERY_OBJECT_PARAM_TYPE_SIGNATURE = "signature";

    String PA = "PA";
    String SHA = "SHA";
    String ACM = "ACM";
    String TCPA = "TCPA";
    String TDDA = "TDDA";
    String ACA = "ACA";
    String SAA = "SAA";
    String TCRM = "TCRM";
    String TUPA = "TUPA";
    String TASA = "TASA";
    String TCRA = "TCRA";
    String FTDA = "FTDA";
    String SSA = "SSA";
    String FCA = "FCA";
    String FASA = "FASA";
    String FRA = "FRA";
    String FRMA = "FRMA";
    String FDAA = "FDAA";

    // Invite type
    int INVITE_TYPE_NONE = 0;
    /**
     * Counting INVITE_TYPE_NONE at 0, the invite types run from 0 to 24 with no gaps and no
     * repeats. A new type added at 25 keeps the sequence unbroken.
     */
    int INVITE_TYPE_CREATE_BINDER = 1;
    int INVITE_TYPE_CREATE_CHAT = 2;
    int INVITE_TYPE_START_ADHOC_MEET = 3;
    int INVITE_TYPE_BINDER = 4;
    int INVITE_TYPE_JOIN_MEET = 5;
    int INVITE_TYPE_NEW_CONTACT = 6;
    int INVITE_TYPE_SCHEDULE_MEET = 7;
    int INVITE_TYPE_CREATE_ADHOC_MEET = 8;
    int INVITE_TYPE_SHARE_PUBLIC_LINK = 9;
    int INVITE_TYPE_GROUP_CHAT = 10;
    int INVITE_TYPE_FIRST_USER = 11;
    int INVITE_TYPE_TEAM_MEMBERS = 12;
    int INVITE_TYPE_TEAM_GROUP_CREATE = 13;
    int INVITE_TYPE_TEAM_GROUP_INVITE = 14;

    int INVITE_TYPE_CREATE_ORG = 15;

    int INVITE_TYPE_UC_MEET = 16;
    int INVITE_TYPE_MC = 17;
    int INVITE_TYPE_AUDIO_CALL = 18;
    int INVITE_TYPE_ASSIGN_FIELD = 19;
    int INVITE_TYPE_START_MEET = 20;
    int INVITE_TYPE_GLOBAL_SEARCH_FILTER = 21;
    int INVITE_TYPE_EDIT_MEET = 22;
    int INVITE_TYPE_CALL_NOW = 23;
    int INVITE_TYPE_BACKUP_USER = 24;

    /**
     * Three values from 0 to 2. An int default of 0 from a missing extra therefore reads as
     * NEW_BINDER_TYPE_PROJECT rather than as "unset".
     */
    int NEW_BINDER_TYPE_PROJECT = 0;
    int NEW_BINDER_TYPE_TEAM = 1;
    int NEW_BINDER_TYPE_CHAT = 2;

    /**
     * ACTION_ID_BASE is 100. The ids below it (0, 1, 3, 4, 5) are under that base, while the ids
     * declared further down run from 101 to 114.
     */
    int ACTION_ID_BASE = 100;
    int ACTION_ID_COPY_TO = 0;
    int ACTION_ID_MOVE_TO = 1;
    int ACTION_ID_DOCUMENT_SHARE = 3;
    int ACTION_ID_SCREEN_SHARE = 4;
    int ACTION_ID_COBROWSE = 5;

    String ARG_TODO = "arg_todo";
    String ARG_TODO_ID = "todo_id";
    String ARG_TODO_OBJECT_ID = "todo_object_id";
    String ARG_ACTION_ID = "action_id";
    String ARG_ACTION_MODULE = "action_module";
    String ARG_EDITABLE = "editable";

    // for the action menu
    int MENU_ID_BELRAZO_AUDIO = 0;
    int MENU_ID_PHONE_NUMBER = 1;
    int MENU_ID_WORK_PHONE_NUMBER = 2;
    int MENU_ID_EXT_PHONE_NUMBER = 3;
    /**
     * A second set of menu ids, declared out of numeric order. Together they cover 0 to 10 once
     * each: mute 0, presenter 1, mute all 2, leave audio 3, join audio 4, unmute 5, invite again
     * 6, host 7, remove 8, VoIP 9, dial in 10. They reuse 0 to 3 from the phone-number set above,
     * so the two sets are only unique within their own menus.
     */
    int MENU_ID_MUTE = 0;
    int MENU_ID_CHANGE_TO_PRESENTER = 1;
    int MENU_ID_UNMUTE = 5;
    int MENU_ID_INVITE_AGAIN = 6;
    int MENU_ID_CHANGE_TO_HOST = 7;
    int MENU_ID_REMOVE_PARTICIPANT = 8;
    int MENU_ID_LEAVE_AUDIO = 3;
    int MENU_ID_JOIN_AUDIO = 4;
    int MENU_ID_MUTE_ALL = 2;
    int MENU_ID_CALL_USING_VOIP = 9;
    int MENU_ID_DIAL_IN = 10;

    /**
     * Two ids, 0 and 1, that overlap the other menu sets and are unique only among themselves.
     */
    int MEET_MENU_ID_REMOVE = 0;
    int MEET_MENU_ID_PROFILE = 1;

    /**
     * Lock states numbered 1 to 3; 0 is not assigned to any of them.
     */
    int MENU_ITEM_MEET_LOCK = 1;
    int MENU_ITEM_MEET_LOCK_FOR_ALL = 2;
    int MENU_ITEM_MEET_UNLOCK = 3;

    int MENU_ID_RENAME = 0;
    int MENU_ID_UNGROUP = 1;
    int MENU_ID_SHARE = 2;

    /**
     * startActivityForResult passes this code back unchanged in onActivityResult, and that code is
     * the only value telling which launch produced the result. Each code must therefore differ
     * from every other code handled by the same receiver.
     */
    int REQUEST_CODE_GET_CLICKED_ITEM = 1;
    int REQUEST_CODE_PICK_PHOTO = 2;
    int REQUEST_CODE_TAKE_PHOTO = 3;
    int REQUEST_CODE_PICK_VIDEOS = 5;
    int REQUEST_CODE_TAKE_VIDEO = 6;
    int REQUEST_CODE_INSERT_PICTURE = 8;

    /**
     * A separate range from 101 to 103, distinct from the single-digit codes above.
     */
    int REQUEST_CODE_CHOOSE_PHOTO = 101;
    int REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER = 102;
    int REQUEST_CODE_CHOOSE_FROM_TEMPLATES = 103;

    int REQUEST_CODE_SIP_RECORD_AUDIO_PERMISSION = 123;
    /**
     * requestPermissions passes its code back in onRequestPermissionsResult. The permission codes
     * here run from 104 to 122, and the SIP audio code just above sits at 123.
     */
    int REQUEST_CODE_RECORD_AUDIO_PERMISSION = 104;
    int REQUEST_CODE_TAKE_PHOTO_PERMISSION = 105;
    int REQUEST_CODE_TAKE_VIDEO_PERMISSION = 106;
    int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 107;
    int REQUEST_CODE_READ_CONTACTS_PERMISSION = 108;
    int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    int REQUEST_CODE_CAMERA_PERMISSION = 110;
    int REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION = 111;
    int REQUEST_CODE_WRITE_CALENDAR_PERMISSION = 112;
    int REQUEST_CODE_READ_CALENDAR_PERMISSION = 113;
    int REQUEST_CODE_READ_CALL_PHONE_PERMISSION = 114;
    int REQUEST_CODE_PICK_VIDEO_PERMISSION = 115;
    int REQUEST_CODE_READ_PHONE_STATE_PERMISSION = 116;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_CHAT = 117;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_FILES = 118;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_PAGE_VIEW = 119;
    int REQUEST_CODE_PICK_PHOTOS_PERMISSION = 120;
    int REQUEST_CODE_SELECT_CONTACT = 121;
    int REQUEST_CODE_SELECT_COUNTRY = 122;

    int ACTIVITY_REQ_CODE_ACTION_ID_DESKTOPS = 10;
    int ACTIVITY_REQ_CODE_CHOOSE_BINDER_COVER = 100;
    int REQUEST_CODE_CROP_FROM_CAMERA = 4;
    int REQUEST_CODE_PICK_PHOTOS_VIA_SAF = 12;

    int REQUEST_CODE_OPEN_IN = 9;

    int REQUEST_CODE_LOCATION = 10;
    int REQUEST_CODE_SELECT_REGION = 11;


    /**
     * Five key strings for a location payload, with latitude and longitude under separate keys
     * "lat" and "lng".
     */
    String GEO_LOCATION = "geo_location";
    String LNG = "lng";
    String LAT = "lat";
    String ADDRESS = "address";
    String LOCATION = "location";

    String ARG_CONTACTS_TYPE = "contact_type";
    String ARG_CONTACTS_FILTER_TYPE = "contact_filter_type";
    String ARG_CONTACTS_EXCLUDE_PENDING = "contact_exclude_pending";
    String ARG_CONTACTS_EXCLUDE_BOTS = "arg_contacts_exclude_bots";
    String ARG_CONTACTS_EXCLUDE_NOEMAIL = "contact_exclude_noemail";

    String ARG_CONTACTS_FILTER_AVAILABLE_CLIENTS = "contact_filter_available_client";
    String ARG_IS_PUBLIC_CONVERSATION = "is_public_conversation";
    String ARG_INPUT_BINDER_TOPIC = "input_binder_topic";
    String ARG_IS_SINGLE_SELECT = "single_select";
    String ARG_IS_UPLOADING_SELECT = "uploading_select";
    String ARG_IS_SUPPORT_TRANSACTION = "arg_is_support_transaction";
    String ARG_NEW_BINDER_TYPE = "new_binder_type";
    String ARG_LAZY_UNLOAD_BOARD = "lazy_unload_board";
    String ARG_BOARD_ID = "board_id";
    String ARG_PAGE_UUID = "page_uuid";
    String ARG_IS_PAGE_GROUP = "is_page_group";
    String ARG_PAGE_CHOICE_MODE = "page_choice_mode";
    String ARG_INVITEES = "invitees";
    String ARG_EMAIL_PUBLIC_LINK_URL = "email_public_link_url";
    String ARG_EMAIL_PUBLIC_LINK_TYPE = "email_public_link_type";
    String ARG_ORG_NAME = "org_name";
    String ARG_TEAM_AME = "team_name";
    String ARG_DEFAULT_MEET_TOPIC = "arg_default_meet_topic";
    String ARG_ORG_MEMBER_ONLY = "org_member_only";
    String EXTRA_ARG_EDIT_TYPE = "arg_edit_type";

    int TYPE_EDIT_EMAIL = 0;
    int TYPE_EDIT_PHONE = 1;

    String ARG_INVITEE_VO = "invitee_vo";
    String ARG_INVITE_TYPE = "invite_type";
    String ARG_INVITE_SUPPORT_EMAIL = "invite_support_email";
    String ARG_INVITE_ENABLE_PRIVATE_MEETING = "invite_enable_private_meeting";
    String ARG_MEET_MEMBER_COUNT = "invite_meet_member_count";
    String ARG_INITIAL_TOPIC = "initial_topic";
    String ARG_STANDALONE = "standalone";
    String ARG_FLATTENED = "flattened";
    String ARG_FEED_SEQUENCE = "feed_sequence";
    String ARG_PUBLIC_LINK = "public_link";
    String ARG_IS_SHOW_CALL_TOPIC = "is_show_call_topic";
    String ARG_ITEM_VIEW = "item_view";
    String ARG_INVITE_ADD_EXISTING_MEMBERS_BY_BINDER_OBJECT_VO = "invite_add_existing_members_by_binder_object_vo";
    String ARG_INCLUDE_DISABLED_USER = "arg_include_disabled_user";
    String ARG_TEXT_INPUT = "textInput";
    String ARG_ROOT_DIR = "arg_root_dir";
    // chat

    String ARG_CONTACT_NUMBER = "contact_number";
    String ARG_MEET_FROM_CALENDAR = "arg_meet_from_calendar";
    String ARG_MEET_ID = "arg_meet_id";
    String ARG_START_DIRECT_MESSAGE = "start_direct_message";

    String ARG_JUMP_TO_TAB = "arg_jump_to_tab";

    /**
     * Three share-link kinds numbered 1 to 3. A missing int extra read with a default of 0 matches
     * none of them.
     */
    int ARG_TYPE_SHARE_PAGE_PUBLIC_URL = 1;
    int ARG_TYPE_SHARE_RESOURCE_PUBLIC_URL = 2;
    int ARG_TYPE_SHARE_FILE_FOLDER_PUBLIC_URL = 3;
    /* view sign file */
    String ARG_VIEW_SIGN_FILE = "view_sign_file";
    String KEY_HANDLE_FINGERPRINT = "key_handle_fingerprint";

    String SEQUENCE = "entity_sequence";

    String JOIN_MEET_FLAG = "join_meer_flag";
    String KEY_FOLDERID = "key_folderid";
    String KEY_IS_SEARCH = "key_is_search";
    String KEY_CHAT_WITH_BOT = "key_chat_with_bot";
    String KEY_FILE_SEQUENCE = "key_file_sequence";
    String KEY_ORG_ID = "key_org_id";
    String KEY_BINDER_ID = "key_binder_id";
    String KEY_INVITER_NAME = "key_inviter_name";
    String KEY_INVITER_EMAIL = "key_inviter_email";
    String KEY_CLIENT_ID = "key_client_id";
    String KEY_ACTIONS_BINDER_BAR = "key_actions_binder_bar";
    String KEY_ACTIONS_BINDER_BAR_IS_HIDE = "key_actions_binder_bar_is_hide";
    String KEY_SHOW_BACK = "key_show_back";
    String KEY_ANONYMOUS_SIGN = "key_anonymous_sign";
    String KEY_SIGN_NOW = "key_sign_now";
    /**
     * Unlike most keys in this interface, this value is uppercase. Keys are case-sensitive, so
     * "KEY_DECLINE_REASON" and "key_decline_reason" would be two different entries.
     */
    String KEY_DECLINE_REASON = "KEY_DECLINE_REASON";
    String ACTION_KILL_ACTIVITY = "action_kill_activity";
    String ACTION_CLOSE_PAGE_FROM_CONTENT_LIBRARY = "action_close_page_from_content_library";
    String KEY_IS_RECORDING = "key_is_recording";
    String KEY_VOICE_MESSAGE_RECORD = "key_voice_message_record";
    String KEY_START_CONVERSATION_DIRECTLY = "key_start_conversation_directly";
    String KEY_VIEW_TOKEN = "key_view_token";
    String KEY_SIGN_OR_DECLINE = "key_sign_or_decline";
    String KEY_TO_LOG_IN = "key_to_log_in";
    String KEY_TO_SIGN_UP = "key_to_sign_up";
    /**
     * The value text is uppercase, so readers must use this exact casing.
     */
    String KEY_MEET_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    String KEY_MEET_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";
    String KEY_PREF_BASE_PID = "key_pref_base_pid";
    String KEY_PREF_TRIM_MEMORY = "key_trim_memory";
    String KEY_PREF_TRIM_MEMORY_PID = "key_trim_memory_pud";
    String PREF_JOIN_AUDIO_AUTO = "join_audio_auto";
    /**
     * Five origins numbered 1 to 5. Bundle.getInt returns 0 for a missing key, and 0 matches none
     * of these, so a caller can tell that no origin was given.
     */
    int ARG_START_FROM_MY_TODO = 1;
    int ARG_START_FROM_BINDER = 2;
    int ARG_START_FROM_TODO_FLOW_DETAIL = 3;
    int ARG_START_FROM_OVERVIEW_TODO = 4;
    int ARG_START_FROM_OVERVIEW_TRANSACTION = 5;
    String ARG_START_FROM_TAG = "arg_start_from_tag";
    String ARG_TRANSACTION = "arg_binder_transaction";
    String ARG_TRANSACTION_ID = "transaction_id";
    String ARG_TRANSACTION_STEP_ID = "arg_transaction_step_id";
    String ARG_TRANSACTION_STEPACTION_ID = "arg_transaction_stepaction_id";
    String ARG_OPEN_TODO_DETAIL = "arg_open_todo_detail";

    String ARG_BINDER_ID = "binder_id";
    String ARG_FLOW_BASE_OBJECT_TYPE = "arg_base_object_type";
    String ARG_FLOW_BASE_OBJECT = "arg_base_object";

    String ARG_FLOW_DETAIL_SHOW_KEYBOARD = "arg_flow_detail_show_keyboard";

    String ARG_FLOW_DETAIL_SHOW_BINDER_NAME = "arg_flow_detail_show_binder_name";
    String ARG_FLOW_DETAIL_SHOW_BASE_OBJECT = "arg_flow_show_base_info";
    String ARG_FLOW_SHOW_IS_HALT = "arg_flow_show_is_half";
    String ARG_BINDER_OPTIONS_SRC = "binder_option_src";

    String ARG_MAP_PLACE = "place";
    /**
     * Share menu ids from 1 to 10, with no gaps and no repeats. CREATE_BINDER_MENU_ID_REMOVE, on
     * the next line, belongs to a different menu and uses 0.
     */
    int SHARE_MENU_ID_COPY = 1;
    int SHARE_MENU_ID_SAVE_TO_ALBUM = 2;
    int SHARE_MENU_ID_EMAIL = 3;
    int SHARE_MENU_ID_MAIL_LINK = 4;
    int SHARE_MENU_ID_PUBLIC_LINK = 5;
    int SHARE_MENU_ID_PAGES_LINK = 6;
    int SHARE_MENU_ID_ORIGINAL_FILE_LINK = 7;
    int SHARE_MENU_ID_EMAIL_BELRAZO_CLIP = 8;
    int SHARE_MENU_ID_COPY_BELRAZO_CLIP_LINK = 9;
    int SHARE_MENU_ID_OPEN_IN = 10;
    int CREATE_BINDER_MENU_ID_REMOVE = 0;

    String EXTRA_MAINACTIVITY_CONVERSATION_ID = "@mainactivity_conversation_id@";
    String EXTRA_DATA_URL = "extra_data_url";
    String EXTRA_IS_PUSH_NOTIFICATION = "is_notification";
    String EXTRA_ARG_CAN_SELECT_INTERNAL = "can_select_internal";
    String EXTRA_SELECT_CHANNEL = "extra_select_channel";

    int CONVERSATION_MENU_GROUP_ID_BASE = 0;
    int CONVERSATION_MENU_GROUP_ID_CHAT = 1;
    int CONVERSATION_MENU_GROUP_ID_TODO_DETAIL = 2;
    int CHAT_MENU_GROUP_ID_SHARE = 4;
    int PAGES_MENU_GROUP_ID_SHARE = 5;
    int CONVERSATION_MENU_GROUP_ID_FEED_ACTION = 6;
    int CONVERSATION_MENU_GROUP_ID_TODO_ACTION = 7;
    int TODO_LIST_MENU_GROUP_ID_TODO_ACTION = 8;
    int TEAM_MENU_GROUP_ID_ACTION = 9;
    int SEARCH_MENU_GROUP_ID_ACTION = 10;
    int MENU_PAGE_GROUP = 10;
    int MEET_INFO_MENU_GROUP_ID_ACTION = 11;
    int SELECT_CATEGORY_MENU_GROUP_ID_ACTION = 12;
    int MENU_GROUP_PARTICIPANT_LIST = 13;
    int CATEGORY_MGR_MENU_GROUP_ID_ACTION = 14;
    int SHELF_ITEM_MENU_GROUP_ID = 15;
    int TIMELINE_MENU_GROUP_ID = 16;
    int CALL_LOG_MENU_GROUP_ID = 17;
    int FLOW_ACTIVITIES_MENU_GROUP_ID = 18;
    int FLOW_SUB_TASK_MENU_GROUP_ID = 19;
    int FLOW_BASE_OBJECT_MENU_GROUP_ID = 20;

    /**
     * The annotation request codes are written as literals rather than offsets from this base.
     * They occupy 201 to 204, one above the other.
     */
    int ANNOTATION_REQUEST_CODE_BASE = 200;
    int ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE = 202;
    int ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE = 203;
    int ANNOTATION_EDIT_INITIAL_REQUEST_CODE = 204;
    int ANNOTATION_PICK_IMAGE_REQUEST_CODE = 201;

    /**
     * Written as literals, not as ACTION_ID_BASE plus an offset. Between them these ids fill 101
     * to 114 exactly once each, with no gaps and no repeats.
     */
    int ACTION_ID_ADD_FILE = 105;
    int ACTION_ID_SIGN_ADD_SIGNER = 112;
    int ACTION_ID_SIGN_SIGN_DOC = 113;
    int ACTION_ID_STOP_FILE_SHARING = 104;
    int ACTION_ID_STOP_COBROWSE = 114;
    int ACTION_ID_FRONT_CAMERA = 101;
    int ACTION_ID_BACK_CAMERA = 102;
    int ACTION_ID_CLOSE_CAMERA = 103;
    int ACTION_ID_UNMUTE = 107;
    int ACTION_ID_MUTE = 108;
    int ACTION_ID_MUTE_ALL = 109;
    int ACTION_ID_LEAVE_AUDIO = 110;
    int ACTION_ID_JOIN_AUDIO = 111;
    int ACTION_ID_STOP_SCREEN_SHARING = 106;
    /**
     * Panel ids from -1 to 3. The invalid marker is -1, which stays clear of both the pause panel
     * at 0 and a default int of 0.
     */
    int PANEL_ID_MEET_CONTROL = 1;
    int PANEL_ID_LIVE_SHARING = 2;
    int PANEL_ID_VIDEO_PANEL = 3;
    int PANEL_ID_SCREEN_SHARE_PAUSE = 0;
    int PANEL_ID_MEET_INVALID = -1;

    /**
     * Written in hex and declared out of order, but numbered from the smallest unit to the
     * largest: minutes 0, hours 1, days 2, weeks 3. Code comparing units by value can rely on that
     * ordering.
     */
    int REMIND_ME_TIME_UNIT_DAYS = 0x2;
    int REMIND_ME_TIME_UNIT_HOURS = 0x1;
    int REMIND_ME_TIME_UNIT_MINUTES = 0x0;
    int REMIND_ME_TIME_UNIT_WEEKS = 0x3;

    String EXTRA_CUSTOM_REMIND_OFFSET = "remind_me_offset";
    String EXTRA_CUSTOM_REMIND_ME_NUMBER = "remind_me_number";
    String EXTRA_CUSTOM_REMIND_ME_TIME_UNIT = "remind_me_time_unit";
    String EXTRA_PAGEVIEW_REFRESH = "@pageview_refresh@";
    String EXTRA_PAGEVIEW_INIT_PAGEINDEX = "@pageview_init_page_index@";
    String EXTRA_PAGEVIEW_COLOR_INDEX = "@pageview_annot_color_index@";
    String EXTRA_PAGEVIEW_TOOL_INDEX = "@pageview_annot_tool_index@";
    String EXTRA_PAGEVIEW_IS_EDITING = "@pageview_annot_is_editing@";
    String EXTRA_PAGEVIEW_POSITION_DELETE = "@pageview_page_delete_index@";

    // 0 for Document's paperview
    // 1 for LiveMeet's paperview
    // 2 for Chat's paperview
    // 3 for Flow detail's paperview
    // 4 for Flow file's paperview
    // 5 for File list's paperview
    // 6 for File overview's paperview
    interface ModuleName {
        /**
         * The hex literals 0x1 to 0x6 are the decimal values 1 to 6, so with PAGE_VIEW at 0 the
         * seven modules take 0 to 6 without gaps. Fields of a nested interface are also public
         * static final and are reached as AppDefs.ModuleName.PAGE_VIEW.
         */
        int PAGE_VIEW = 0;
        int LIVE_MEET_PAGE_VIEW = 0x1;
        int CHAT_FEED_PAGE = 0x2;
        int FLOW_PAGE = 0x3;
        int FLOW_FILE = 0x4;
        int FILE_LIST_VIEW = 0x5;
        int FILE_OVERVIEW = 0x6;
    }

    String EXTRA_SOURCE_MODULE = "@pageview_activity@";
    String EXTRA_SOURCE_BOARD_ID = "sourceBoardId";
    String EXTRA_PATH = "path";
    String EXTRA_AUTO_LAUNCH = "auto_launch";
    String EXTRA_XEAGENT_CALLER = "src";
    String EXTRA_BINDER_THUMBNAIL_PATH = "current_binder_thumbnail_path";
    String EXTRA_SCREEN_BMP_PATH = "screen_bmp_path";
    String EXTRA_SCREEN_BMP_THUMB_PATH = "screen_bmp_thumb_path";
    String EXTRA_PANEL_ID = "panel_id";
    String EXTRA_FLOATING_ORIENTATION = "floating_orientation";

    String EXTRA_PAGEVIEW_ADD_PAGE_CHECKED = "@pageview_addpage_checked@";
    String EXTRA_PAGEVIEW_THUMB_STATE = "@pageview_thumb_view_state@";
    String EXTRA_DATA = "data";
    String EXTRA_DOWNLOAD_LINK = "downloadLink";
    String EXTRA_IS_APP_ACTIVE = "isAppActive";

    String EXTRA_SELECTED_CATEGORY_SEQUENCE = "selectedCategorySequence";
    String EXTRA_CATEGORY_SEQUENCE = "categorySequence";
    String EXTRA_START_TIME = "startTime";
    String EXTRA_DURATION = "duration";
    String EXTRA_WIDTH = "video_width";
    String EXTRA_HEIGHT = "video_height";
    String EXTRA_CALL_PEER_USER = "call_peer_user";
    String EXTRA_CALL_PEER_NUMBER = "call_peer_number";
    String EXTRA_CALL_PEER_NAME = "call_peer_name";
    String EXTRA_CALL_IS_MUTED = "call_is_muted";
    String EXTRA_CALL_SPEAKER_ON = "call_speaker_on";
    String EXTRA_CALL_ITEM = "call_item";
    String EXTRA_SIP_CALLEE = "sip_callee";
    String SIP_CALL_ID = "sip_call_id";
    String DOWNLOAD_ID = "download_id";
    String EXTRA_TIMEZONE = "extra_timezone";

    String EXTRA_INVITED_MEMBERS = "extra_invited_members";
    String EXTRA_INVITED_TEAMS = "extra_invited_teams";
    String EXTRA_INVITED_EMAILS = "extra_invited_emails";
    String EXTRA_INVITED_PHONENUMS = "extra_invited_phone_nums";
    String EXTRA_SCHEDULE_MEET_START_TIME = "extra_schedule_meet_start_time";
    String EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER = "show_invite_contacts_for_first_user";

    // chat result
    String EXTRA_SELECTED_CONTACT_NUMBER = "selected_contact_number";

    /**
     * Same string as ARG_BINDER_ID, so a value stored under either constant is read back by the
     * other.
     */
    String EXTRA_ARG_BINDER_ID = "binder_id";
    /**
     * The $ is an ordinary character in a Java string literal. No substitution happens, and the
     * suffix is the five characters "$meet".
     */
    String MEET_NOTIFICATION_CHANNEL_SUFFIX = "$meet";

    /**
     * Takes exactly one argument through String.format, so a message of "joined" becomes
     * "[Meet][Native] joined". MEET_LOG_FORMAT below works the same way and gives "[Meet] joined".
     */
    String NATIVE_MEET_LOG_FORMAT = "[Meet][Native] %s";

    String MEET_LOG_FORMAT = "[Meet] %s";

    String MEET_LOG_PLATFORM = "Android";
    /**
     * Five rule names in lowercase. Comparing them with received rule text is case-sensitive.
     */
    String PWD_RULE_CHARACTOR = "character";
    String PWD_RULE_DIGIT = "digit";
    String PWD_RULE_LOWCASE = "lowercase";
    String PWD_RULE_UPPERCASE = "uppercase";
    String PWD_RULE_SPECIAL = "special";

    /**
     * Request codes from 124 to 137, declared out of numeric order. Code 128 sits further down as
     * REQUEST_PERMISSION_GET_ACCOUNTS.
     */
    int REQUEST_CODE_INVITE_TO_BINDER = 124;
    int REQUEST_CODE_DECLINE_SIGN_REASON = 125;
    int REQUEST_CODE_PICK_CONTACTS = 135;
    int REQUEST_CODE_DOWNLOAD_APK = 131;
    int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION_IN_CHAT = 127;
    int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_WEBVIEW = 137;
    int REQUEST_CODE_RECORD_AUDIO_PERMISSION_IN_CHAT = 136;
    int REQUEST_CODE_ADD_BOT_TO_BINDER = 130;
    int REQUEST_CODE_SAVE_TO_ALBUM_ = 134;
    int REQUEST_CODE_PICK_FILE = 132;
    int REQUEST_CODE_SCREEN_CAPTURE = 129;
    int REQUEST_CODE_START_JOIN_MEET = 133;
    int REQUEST_CODE_SIGNER_CHOOSE = 126;

    String EXTRA_ANNOTATION_SDK = "caller_annotation_sdk";
    String EXTRA_NOTE_SDK = "caller_note_sdk";
    String GLOBAL_SEARCH_FROM = "global_search_from";
    String SEARCH_TYPE_FILES = "search_type_files";
    String SEARCH_TYPE_MEETINGS = "search_type_meetings";
    String SEARCH_TYPE_MESSAGE = "search_type_message";
    String SEARCH_TYPE_ACTIONS = "search_type_actions";
    String EXTRA_SHARED_IN_FILTER = "shared_in_filter";
    String EXTRA_SHARED_BY_FILTER = "shared_by_filter";
    String EXTRA_DATE_SENT_FILTER = "date_sent_filter";
    String EXTRA_TEAM_ID = "team_id";
    String EXTRA_IS_BINDER_SEARCH = "binder_search";

    String SEARCH_RESULT_TAB = "search_result_tab";

    // for request self permission
    int REQUEST_PERMISSION_GET_ACCOUNTS = 128;
    int REQUEST_CODE_SCAN_DOC = 140;
    int REQUEST_CODE_CREATE_SIGNATURE_INITIALS = 139;

    String BELRAZO_ADMINISTRATOR_EMAIL = "upgrade@company.example";

    /**
     * Web note codes occupy their own 300 to 302 range, clear of the 100s and 200s used elsewhere
     * in this interface.
     */
    int REQUEST_CODE_CHOOSE_WEB_NOTE = 300;
    int REQUEST_CODE_WEB_CLIP = 301;
    int REQUEST_CODE_EDIT_WEB_NOTE = 302;
    int REQUEST_CODE_MEMBER_INVITE = 142;
    int REQUEST_CODE_SELECT_SIGNER = 142;
    int REQUEST_CODE_RESEND_INVITE = 141;
    int REQUEST_CODE_SELECT_SIGNEE_REQUEST = 138;
    String EXTRA_IS_FROM_TRANSACTION_OVERVIEW = "extra_is_from_transaction_overview";
    String EXTRA_IS_TRANSACTION_TC = "extra_is_transaction_tc";

    /**
     * Intent action strings carry a package-style prefix, unlike the short extra keys. An
     * IntentFilter has to list these exact values for a receiver to get the broadcast.
     */
    String ACTION_HIDE_SESSION_TIMEOUT = "com.belrazo.action.HIDE_SESSION_TIMEOUT";
    String ACTION_FORCE_CHECKING_SESSION_TIMEOUT = "com.belrazo.ACTION_FORCE_CHECKING_SESSION_TIMEOUT";

    String EXTRA_PAGE_TEMPLATE_TYPE = "pageTemplateType";
    String EXTRA_RESEND_INVITE_RESULT = "isSuccess";

    String EXTRA_FROM_NORMAL_MIA = "fromNormalMIA";

    /**
     * Two template kinds, 0 and 1. An int default of 0 reads as the sketch template.
     */
    int PAGE_TEMPLATE_SKETCH = 0;
    int PAGE_TEMPLATE_QUICK_NOTES = 1;

    /**
     * The two sources of email verification take 101 and 102.
     */
    String EXTRA_EMAIL_VERIFY_FROM = "extra_email_verify_from";
    int TYPE_EMAIL_VERIFY_FROM_JOIN_ORG = 101;
    int TYPE_EMAIL_VERIFY_FROM_SIGN_UP = 102;

    String ACTION_OPEN_FILE = "action_open_binder_file";
    String ACTION_FEED_NOT_FOUND = "action_feed_not_found";
    String KEY_INITIAL_PATH = "KEY_INITIAL_PATH";
    String KEY_IS_INITIAL_EDIT = "KEY_IS_INITIAL_EDIT";
    String KEY_SIGN_FILE = "KEY_SIGN_FILE";
    String KEY_SIGNATURE_PATH = "KEY_SIGNATURE_PATH";
    String KEY_SIGN_FILE_PATH = "KEY_SIGN_FILE_PATH";
    String KEY_VIBRATE = "KEY_VIBRATE";

    String ACTION_BINDER_UPDATED = "com.belrazo.action.ACTION_BINDER_UPDATED";

    String PRIVACY_POLICY_UPDATE_TIPS = "privacy_policy_update_tips";

    String START_THE_CONVERSATION_TIPS = "start_the_conversation_tips";
    String SHARING_CONTENT_TIPS = "sharing_content_tips";

    String ACTION_SCROLL_TO_FEED = "com.belrazo.action.SCROLL_TO_FEED";
    String EXTRA_FILE_PAGE_FEED_SEQUENCE = "file_page_feed_sequence";

    String ACTION_TEMP_WHITEBOARD = "com.belrazo.temp.whiteboard";
    String EXTRA_CREATE_TEMP_WHITE_BOARD = "createTempWhiteBoard";

    String ARG_KEY_URI = "arg_uri";
    String ARG_KEY_DOMAIN = "arg_domain";

    // --------for push notification
    String EXTRA_RING_TYPE = "ring_type";
    String EXTRA_MESSAGE = "message";
    String EXTRA_NOTIFICATION_CONTENT_TEXT = "content_text";
    String EXTRA_IS_FROM_DIRECT_CONVERSATION = "is_from_direct_conversation";

    String ARG_IS_ORG_MEMBER = "is_org_member"; // to judge if the user selected by invite member
                                                // page is a org member

    String K_PREF_GOOGLE_CONTACTS_SHOWN = "pref_google_contact_shown";

    String ARG_SIGN_IS_FIELD_ASSIGN = "sign_field_assign";
    String ARG_MY_TURN_TO_SIGN = "my_turn_to_sign";
    String ARG_CONTINUE_PREP_SIGN = "continue_prep_sign";
    String ARG_CONTAINS_MYSELF = "arg_contains_myself";

    String ACTION_ACCEPT_TO_JOIN_MEET = "com.belrazo.action.ACCEPT_TO_JOIN_MEET";
    String ACTION_CALL_NOW = "com.belrazo.action.ACTION_CALL_NOW";
    String EXTRA_NEXT_TASK_INTENT = "next_task_intent";
    String EXTRA_NEXT_TASK_URI = "next_task_uri";

    String EXTRA_URL_PREVIEW = "url_preview";

    String EXTRA_RECORD_NAME = "recordName";
    String EXTRA_AUTO_RECORDING = "startRecording";

    /**
     * Equal to PAGE_THUMBNAIL_LARGE_SIZE[0] but written as its own int literal, so the two do not
     * change together.
     */
    int PAGE_THUMB_LARGE = 196;

    /**
     * Category labels are matched as exact text, including spaces and capitals, so "Product
     * Feedback" and "Billing request" must be spelled exactly as written.
     */
    String FEEDBACK_CATEGORY_BUG = "Bug";
    String FEEDBACK_CATEGORY_QUESTION = "Question";
    String FEEDBACK_CATEGORY_PRODUCT = "Product Feedback";
    String FEEDBACK_CATEGORY_BILLING_REQUEST = "Billing request";
    String FEEDBACK_CATEGORY_SALES_QUESTION = "Sales question";
    /**
     * String.format needs five arguments, in order. With a, b, c, d and e, the result is the lines
     * "a", "b", "Sent via", "c App Version: d" and "Device/OS: e". Passing fewer than five
     * arguments throws MissingFormatArgumentException.
     */
    String FEEDBACK_CONTENT_PATTERN = "%s\n%s\nSent via\n%s App Version: %s\nDevice/OS: %s";

    String TAG_MENTION_LIST_LAST_TIMESTAMP = "Mention_List_Last_Timestamp";
    String ARG_DOWNLOAD_FOLDER = "downloads";
    int REQUEST_CODE_BASE = 100;
    String ARG_SELECT_CALLEE = "select_callee";

    /**
     * The upload source labels are uppercase words, some joined with underscores, and they are
     * compared as exact strings. They are spread over this group and the one further down.
     */
    String UPLOAD_FROM_ACTIONS = "ACTIONS";
    String UPLOAD_FROM_MEET = "MEET";
    String UPLOAD_FROM_MEET_CHAT = "MEET_CHAT";
    String ARG_UPLOAD_REQUEST_FROM = "REQUEST_FROM";
    String UPLOAD_FROM_NEW_APPROVAL = "NEW_APPROVAL";
    String UPLOAD_FROM_LIVE_SHARE = "LIVE_SHARE";

    String EXTRA_IS_VIEW_ONLY = "extra_is_view_only";
    String ARG_BACK_FROM_FLOATING = "back_from_floating";

    String EXTRA_SHOW_OPTIONS_MENU = "show_options_menu";
    String EXTRA_AUTO_ENABLE_ANNOTATION = "autoEnableAnno";
    String EXTRA_AUTO_ENABLE_COMMENT = "autoEnableComment";
    String EXTRA_AUTO_EDIT_WEBDOC = "autoEditWebDoc";
    String EXTRA_EDIT_TAG = "editmode";
    String EXTRA_JUST_SHOW_THIS_FILE = "extra_just_show_this_file";
    String EXTRA_REMOVE_CONVERSATION_FRAGMENT = "remove_conversation_fragment";

    String EXTRA_OPEN_IN_BIDNER = "extra_open_in_binder";
    String EXTRA_OPEN_IN_FILE_PATH = "com.belrazo.binder.open_in_file_path";
    String EXTRA_OPEN_IN_SHARE_TEXT = "extra_open_in_share_text";

    String ARG_BIZFRAGMENT_IS_IN_TAB = "arg_bizfragment_is_in_tab";
    String TITLE = "title";

    String HIGHLIGHTS_TAG_ID = "highlights_access_timestamp";

    String PAA = "PAA";
    String BLA = "BLA";
    String FAA = "FAA";
    String FCPA = "FCPA";
    String FCRA = "FCRA";
    String MIM = "MIM";
    String SCA = "SCA";
    String SGA = "SGA";
    String TATA = "TATA";
    String TATM = "TATM";
    String TDAM = "TDAM";
    String TIA = "TIA";
    String TREA = "TREA";

    String EXTRA_ARG_STATE_CODE = "state_code";
    String EXTRA_ARG_ERROR_CODE = "error_code";
    String START_MEET_IS_RESTART_FLAG = "start_meet_is_restart_flag";
    /**
     * A package-prefixed key, unlike most of the short keys in this interface. It must be read
     * back with exactly this full string.
     */
    String EXTRA_SHARE_RECEIVED_URIS = "com.belrazo.binder.share_received_uris";

    String TODO_ASSIGNEE_TEAM = "com.belrazo.binder.todo_assignee_team";

    String EXTRA_ARG_TODO_COMPLETABLE_TYPE = "todo_completable_type";
    String EXTRA_ARG_TODO_EDITABLE_TYPE = "todo_editable_type";
    String UPLOAD_FROM_FILE_REQUEST_ADD_FILE = "FILE_REQUEST_ADD_FILE";
    String UPLOAD_FROM_FLOW = "FLOW";

    String UPLOAD_FROM_TODO = "TODO";
    String UPLOAD_FROM_PAGE_VIEW = "PAGE_VIEW";
    String UPLOAD_FROM_NEW_ACKNOWLEDGEMENT = "NEW_ACKNOWLEDGEMENT";
    String UPLOAD_FROM_CHAT = "CHAT";
    String UPLOAD_FROM_SR = "SR";
    String UPLOAD_FROM_NEW_FILE_REQUEST = "NEW_FILE_REQUEST";
    String UPLOAD_FROM_FILES = "FILES";
    String UPLOAD_FROM_LEAVE_MESSAGE = "LEAVE_MESSAGE";

    String EXTRA_ARG_EMAIL = "arg_email"; // include the 2 parts.
    String EXTRA_ARG_PHONE = "arg_phone"; // has international code

    String EXTRA_ARG_USER_ID = "user_id";

    String EXTRA_ARG_IS_FROM_TIMELINE = "extra_arg_is_from_timeline";
    String EXTRA_ARG_SHOW_NO_FEED_FOUND_WARNING = "show_no_feed_found_warning";
    String EXTRA_ARG_SHOW_SHARE_FILE_WARNING = "show_share_file_warning";

    String EXTRA_ARGS_CONTENT_LIBRARY_DST_BINDER_ID = "extra_args_content_library_dst_binder_id";
    String EXTRA_ARGS_CONTENT_LIBRARY_ORGINAL_BINDER_ID = "extra_args_content_library_orginal_binder_id";
    String EXTRA_ARGS_CONTENT_LIBRARY_ESIGN_FILE_ID = "extra_args_content_library_esign_file_id";
    String EXTRA_ARG_INVITED_MEMBERS = "extra_arg_invited_members";

    String EXTRA_ARG_PENDING_DOCUMENTS_NUM = "pending_documents_num";
    String EXTRA_ARG_PENDING_TRANSACTIONS_NUM = "pending_transactions_num";

    String ARG_IS_FROM_OVERVIEW = "arg_is_from_overview";

    String ARG_ENABLE_FILE_IN_CONTENT_LIBRARY = "arg_enable_file_in_content_library";
    String ARG_ENABLE_ESIGN_IN_CONTENT_LIBRARY = "arg_enable_esign_in_content_library";
    /**
     * The value mixes capital and lowercase letters, so a lookup must match that casing exactly.
     */
    String ARG_IS_USER_PRESENCE_ENABLE = "is_User_Presence_Enabled";
    String TAG_MEMBER_PROFILE_FRAGMENT = "memberProfile";

    String EXTRA_FILE_SORT_TYPE = "sortType";
    String EXTRA_FILE_SORT_ORDERING = "sortOrdering";

    /**
     * Read as a date-format pattern, m gives unpadded minutes and ss gives two-digit seconds, so
     * 65 seconds shows as "1:05" and 600 seconds as "10:00".
     */
    String M_SS = "m:ss";
}
