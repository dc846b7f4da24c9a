/*
 * Gathers the shared integer and string codes of the binder model: each nested interface acts as a
 * namespace of related codes, and two enums cover states that need methods or ordering. Fields
 * declared in an interface are implicitly public static final, so callers read them as
 * Constants.Group.NAME without any instance. Many numeric codes step by 10, leaving gaps between
 * members. The same member name carries different values in different groups (TEAM is 10 in
 * UserGroupType but 20 in UserCategoryType), and plain ints give no type check across groups, so
 * each value must be read against the group it came from.
 */
package com.belrazo.binder.model;

public interface Constants {

	public static final String EMPTY_STRING = "";
	/**
	 * "UTF8" is an alias of the UTF-8 charset in the Java platform, so Charset.forName and String
	 * byte conversions accept it.
	 */
	public static final String UTF8 = "UTF8";


    /**
     * ORG is 0, which is also Java's default for an unset int field, so an int that was never
     * assigned reads as ORG.
     */
    public interface UserGroupType {
        public static final int ORG = 0;
        public static final int TEAM = 10;
    }

    /**
     * Shares member names with UserGroupType but not values: TEAM here is 20, not 10.
     */
    public interface UserCategoryType {
        public static final int DEFAULT = 0;
        public static final int REAL = 10;
        public static final int TEAM = 20;
        public static final int BUSINESS_ORG = 30;
    }

    /**
     * Unlike most groups these codes are contiguous, 0 to 5, with no gaps left for insertion.
     */
    public interface MemberType {
        public static final int CONTACT = 0;
        public static final int TEAM = 1;
        public static final int ORG = 2;
        public static final int ORG_MEMBER = 3;
        public static final int TEAM_MEMBER = 4;
        public static final int BINDER_MEMBER = 5;
    }

    /**
     * VIEWTOKENNULL is a third outcome beside SUCCESS and ERROR, so a check for "not SUCCESS"
     * covers both ERROR and it.
     */
    public interface WebAppRequestStatus {
        public static final int SUCCESS = 0;
        public static final int ERROR = 10;
        public static final int  VIEWTOKENNULL= 20;
    }

    /**
     * Holds the same numbers as TeamMemberStatus (0, 30, 40); they are separate interfaces, so
     * changing one set leaves the other untouched.
     */
    public interface GroupMemberStatus {
        public static final int INVALID = 0;
        public static final int INVITED = 30;
        public static final int MEMBER = 40;
    }

    public interface TeamMemberStatus {
        public static final int INVALID = 0;
        public static final int INVITED = 30;
        public static final int MEMBER = 40;
    }

    /**
     * BOARD_MEMBER is 0, so an unset int field reads as a member rather than as an invited or
     * requested state.
     */
    public interface BinderMemberStatus {
        public static final int BOARD_MEMBER = 0;
        public static final int BOARD_INVITED = 10;
        public static final int BOARD_MEMBER_REQUESTED = 20;
        public static final int BOARD_VISITED = 30;
    }

    /**
     * Values rise in the listed order, 0, 90, 100, 200, 300, with UPLOAD_ONLY placed below READ;
     * any new level needs a number that keeps that order.
     */
    public interface BinderAccessType {
        public static final int BOARD_NO_ACCESS = 0;
        public static final int BOARD_UPLOAD_ONLY = 90;
        public static final int BOARD_READ = 100;
        public static final int BOARD_READ_WRITE = 200;
        public static final int BOARD_OWNER = 300;
    }

    public interface UserRelationStatus {
        public static final int INIT = 0;
        public static final int PENDING = 100;
        public static final int NORMAL = 200;
    }

    /**
     * PAGE_TYPE_ANY, 999, sits far outside the 0 to 90 range of concrete page types, so it never
     * equals a real page's type.
     */
    public interface BinderPageType {
        public static final int PAGE_TYPE_ANY = 999;
        /**
         * 0 is whiteboard, so an unset int type reads as a whiteboard page.
         */
        public static final int PAGE_TYPE_WHITEBOARD = 0;
        public static final int PAGE_TYPE_NOT_SUPPORTED = 1;
        public static final int PAGE_TYPE_IMAGE = 10;
        public static final int PAGE_TYPE_WEB = 20;
        public static final int PAGE_TYPE_VIDEO = 30;
        public static final int PAGE_TYPE_AUDIO = 40;
        public static final int PAGE_TYPE_PDF = 50;
        public static final int PAGE_TYPE_URL = 60;
        public static final int PAGE_TYPE_NOTE = 70;
        public static final int PAGE_TYPE_DESKTOPSHARE = 80;
        public static final int PAGE_TYPE_GEO = 90;
    }

    /**
     * ENTRY_UNKNOWN takes 0, so an unset int reads as unknown rather than as a file.
     */
    public interface EntryType {
        public static final int ENTRY_UNKNOWN = 0;
        public static final int ENTRY_FILE = 10;
        public static final int ENTRY_FOLDER = 20;
        public static final int ENTRY_DRIVE = 30;
        public static final int ENTRY_BOARD = 40;
    }

    /**
     * NONE is -1 because 0 is already taken by NAME; a default-initialised int therefore means
     * sort by name, not no sort.
     */
    public interface FileSortType {
        public static final int NONE = -1;
        public static final int NAME = 0;
        public static final int DATE = 1;
        public static final int TYPE = 2;
        public static final int AUTHOR = 3;
    }

    /**
     * ASC is 0, so an unset ordering int reads as ascending.
     */
    public interface FileSortOrdering {
        public static final int ASC = 0;
        public static final int DESC = 1;
    }

    /**
     * RSVP_NEEDS_ACTION is 0, the value an unset int field already holds.
     */
    public interface RSVPStatus {
        public static final int RSVP_NEEDS_ACTION = 0;
        public static final int RSVP_ACCEPTED = 10;
        public static final int RSVP_DECLINED = 20;
        public static final int RSVP_TENTATIVE = 30;
    }

    /**
     * Contiguous 0 to 3; CONNECTING is 3, numbered after DISCONNECTED rather than between NONE and
     * CONNECTED.
     */
    public interface ConnectionStatus {
        public static final int NONE = 0;
        public static final int CONNECTED = 1;
        public static final int DISCONNECTED = 2;
        public static final int CONNECTING = 3;
    }

    /**
     * SESSION_ENDED takes 0 here, so an unset int reads as ended rather than as scheduled.
     */
    public interface SessionStatus {
        public static final int SESSION_ENDED = 0;
        public static final int SESSION_SCHEDULED = 10;
        public static final int SESSION_STARTED = 20;
    }

    /**
     * Codes step by 10 from 0 to 40, with RECORDING_STOPPED on 0 as the default int value.
     */
    public interface SessionRecordingStatus {
        public static final int RECORDING_STOPPED = 0;
        public static final int RECORDING_STARTED = 10;
        public static final int RECORDING_PAUSED = 20;
        public static final int RECORDING_RESUMED = 30;
        public static final int RECORDING_SAVED = 40;
    }

    public interface BinderPageElementType
    {
        /**
         * UNDEFINED takes 0; the concrete kinds step by 10 up to 100, and the SIGN_ kinds fill 60
         * to 100 as one run.
         */
        public static final int PAGE_ELEMENT_TYPE_UNDEFINED = 0;
        public static final int PAGE_ELEMENT_TYPE_ARROW = 10;
        public static final int PAGE_ELEMENT_TYPE_DOUBLE_ARROW = 20;
        public static final int PAGE_ELEMENT_TYPE_SIGNATURE = 30;
        public static final int PAGE_ELEMENT_TYPE_AUDIO_TAG = 40;
        public static final int PAGE_ELEMENT_TYPE_TEXT_TAG = 50;
        public static final int PAGE_ELEMENT_TYPE_SIGN_SIGNATURE = 60;
        public static final int PAGE_ELEMENT_TYPE_SIGN_INITIALS = 70;
        public static final int PAGE_ELEMENT_TYPE_SIGN_DATE = 80;
        public static final int PAGE_ELEMENT_TYPE_SIGN_TEXT = 90;
        public static final int PAGE_ELEMENT_TYPE_SIGN_CHECKBOX = 100;
    }

    /**
     * Contiguous 0 to 6, unlike the step-of-10 groups; FEED_PAGES_CREATE_INVALID is the 0 default.
     */
    public interface BinderFeedPageCreateType {
        public static final int FEED_PAGES_CREATE_INVALID = 0;
        public static final int FEED_PAGES_CREATE_ADD_PAGE = 1;
        public static final int FEED_PAGES_CREATE_IMAGE_TRANSFERING = 2;
        public static final int FEED_PAGES_CREATE_IMAGE_TRANSFERRED = 3;
        public static final int FEED_PAGES_CREATE_FILE_TRANSFERING = 4;
        public static final int FEED_PAGES_CREATE_FILE_TRANSFERRED = 5;
        public static final int FEED_PAGES_CREATE_FILE_CONVERT_FAILED = 6;
    }

    public interface BinderFeedType {
        public static final int FEED_INVALID = 0;

        public static final int FEED_CALL_LOG = 1000;
        public static final int FEED_AUDIO_CALL_LOG = 1010;

        // board relative feed
        public static final int FEED_BOARD_CREATE = 100;
        public static final int FEED_BOARD_NAME_CHANGE = 101;
        public static final int FEED_BOARD_COMMENT = 102;
        public static final int FEED_BOARD_VOICE_COMMENT = 103;
        public static final int FEED_BOARD_COMMENT_DELETE = 104;

        // email relative feed
        public static final int FEED_EMAIL_RECEIVE = 300;  // an email was received by the board
        // page relative feed
        public static final int FEED_PAGES_CREATE = 200;  // a page was added
        public static final int FEED_PAGES_CREATE_WITH_ANNOTATION = 201;  // a page was added with annotation
        public static final int FEED_PAGES_ANNOTATION = 230;  // a page has existing annotation when it is added to the board
        public static final int FEED_PAGES_DELETE = 250;
        public static final int FEED_PAGES_COMMENT = 260;
        public static final int FEED_PAGES_COMMENT_DELETE = 262;
        public static final int FEED_PAGES_RENAME = 270;
        public static final int FEED_PAGES_RECYCLE = 271;
        public static final int FEED_PAGES_MOVE = 272;
        /**
         * 240 sits among the 200s page codes even though it is listed after 272.
         */
        public static final int FEED_PAGES_UPDATE = 240;

        // folder relative feed
        public static final int FEED_FOLDER_CREATE = 700;
        public static final int FEED_FOLDER_RENAME = 701;
        public static final int FEED_FOLDER_RECYCLE = 702;
        public static final int FEED_FOLDER_DELETE = 703;

        // relationship relative feed
        public static final int FEED_RELATIONSHIP_JOIN = 500;      // a group member has joined group 'a'
        public static final int FEED_RELATIONSHIP_LEAVE = 501;     // a group member has left group 'a'
        public static final int FEED_RELATIONSHIP_INVITE = 502;    // a group member has invited into group 'a'
        public static final int FEED_RELATIONSHIP_DECLINE = 503;   // a group member declined the invitation
        public static final int FEED_RELATIONSHIP_CANCEL = 504;    // an invitation to a group was cancelled
        public static final int FEED_RELATIONSHIP_REMOVE = 505;    // a group member was removed from the group
        public static final int FEED_RELATIONSHIP_CHANGE_ROLE = 506; // a group member's role was changed

        /**
         * These 1100-block codes belong to relationships but are kept apart from the 500-block
         * relationship codes above.
         */
        public static final int FEED_RELATIONSHIP_INVITE_PENDING = 1100; // the group invitation is pending
        public static final int FEED_RELATIONSHIP_REMOVE_PENDING = 1110; // the group removal is pending
        /**
         * View token codes share the 1200 block with signature codes: 1200 to 1202 for signatures,
         * 1210 and 1211 here.
         */
        public static final int FEED_VIEWTOKEN_CREATE = 1210;
        public static final int FEED_VIEWTOKEN_DELETE = 1211;

        /**
         * 1200 is listed apart from 1201 and 1202 further down, though all three are signature
         * codes.
         */
        public static final int FEED_SIGNATURE_STATUS_UPDATE = 1200;

        // todo relative feed
        public static final int FEED_TODO_CREATE = 600;
        public static final int FEED_TODO_CREATE_WITH_RESOURCE = 601;
        public static final int FEED_TODO_UPDATE = 602;
        public static final int FEED_TODO_DELETE = 603;
        public static final int FEED_TODO_ASSIGN = 604;
        public static final int FEED_TODO_COMMENT = 605;
        public static final int FEED_TODO_ATTACHMENT = 606;
        public static final int FEED_TODO_DUE_DATE = 607;
        public static final int FEED_TODO_COMPLETE = 608;
        public static final int FEED_TODO_REOPEN = 609;
        public static final int FEED_TODO_DUE_DATE_ARRIVE = 610;
        public static final int FEED_TODO_COMMENT_DELETE = 611;

        // session
        public static final int FEED_SESSION_SCHEDULE = 800;
        public static final int FEED_SESSION_RESCHEDULE = 801;
        public static final int FEED_SESSION_START = 802;
        public static final int FEED_SESSION_END = 803;
        public static final int FEED_SESSION_RECORDING_READY = 804;
        public static final int FEED_SESSION_CANCEL = 805;
        public static final int FEED_SESSION_RENAME = 806;
        /**
         * 810 is listed with the 800 to 806 session codes but starts a separate ten within that
         * block.
         */
        public static final int FEED_NOTE_CREATE = 810;

        // signature
        public static final int FEED_SIGNATURE_DELETE = 1201;
        public static final int FEED_SIGNATURE_RENAME = 1202;

        // transaction
        public static final int FEED_TRANSACTION_CREATE = 1220;
        public static final int FEED_TRANSACTION_DELETE = 1221;
        public static final int FEED_TRANSACTION_UPDATE = 1222;

        /**
         * The transaction run skips 1223 and 1224, so they are not taken by any member here.
         */
        public static final int FEED_TRANSACTION_ASSIGNEE_SUBMIT = 1225;
        public static final int FEED_TRANSACTION_ATTACHMENT = 1226;
        public static final int FEED_TRANSACTION_EXPIRATION_DATE_ARRIVE = 1227;
        public static final int FEED_TRANSACTION_STEP_SUBMIT_BATCH = 1228;
        public static final int FEED_TRANSACTION_STEP_REOPEN = 1229;
        public static final int FEED_TRANSACTION_EXPIRATION_UPDATE = 1230;
    }

    public interface TransactionAssigneeStatus {
        /**
         * QUEUED is 0, so an unset int assignee status reads as queued.
         */
        public static final int ASSIGNEE_STATUS_QUEUED = 0;
        public static final int ASSIGNEE_STATUS_DONE = 10;
        public static final int ASSIGNEE_STATUS_ABORTED = 20;
    }

    public interface TransactionDisplayStatus {
        /**
         * Display statuses are lowercase strings rather than ints, so they compare with equals,
         * not ==.
         */
        public static final String SUCCESS = "success";
        public static final String INFO = "info";
        public static final String DANGER = "danger";
        public static final String WARNING = "warning";
        public static final String EXPIRED = "expired";
    }

    public interface TransactionStepStatus {
        /**
         * Steps go up by 10 from 0 to 50; REOPENED has its own code rather than reusing PENDING.
         */
        public static final int STEP_STATUS_INITIAL = 0;
        public static final int STEP_STATUS_PENDING = 10;
        public static final int STEP_STATUS_COMPLETED = 20;
        public static final int STEP_STATUS_CANCELED = 30;
        public static final int STEP_STATUS_SKIPPED = 40;
        public static final int STEP_STATUS_REOPENED = 50;
    }

    public interface TransactionStatus {
        /**
         * NONE is 0, distinct from ACTIVE at 10, so an unset int never reads as an active
         * transaction.
         */
        public static final int TRANSACTION_STATUS_NONE = 0;
        public static final int TRANSACTION_STATUS_ACTIVE = 10;
        public static final int TRANSACTION_STATUS_INACTIVE = 20;
        public static final int TRANSACTION_STATUS_COMPLETED = 30;
        public static final int TRANSACTION_STATUS_CANCELED = 40;
        public static final int TRANSACTION_STATUS_EXPIRED = 50;
    }

    public interface TransactionType {
        /**
         * GENERIC is 0, so an unset int type reads as generic.
         */
        public static final int TRANSACTION_TYPE_GENERIC = 0;
        public static final int TRANSACTION_TYPE_APPROVAL = 10;
        public static final int TRANSACTION_TYPE_ACKNOWLEDGE = 20;
        public static final int TRANSACTION_TYPE_FILE_REQUEST = 30;
        public static final int TRANSACTION_TYPE_MEET_REQUEST = 40;
        public static final int TRANSACTION_TYPE_FORM_REQUEST = 50;
    }

    public interface TransactionActionStyle {
        /**
         * BUTTON is 0, the default int value.
         */
        public static final int ACTION_STYLE_BUTTON = 0;
        public static final int ACTION_STYLE_CHECKBOX = 10;
    }

    public interface TransactionActionType {
        /**
         * Each action type string equals its own field name, so the value can be matched against
         * the name it was declared under.
         */
        public static final String ACTION_TYPE_DECLINE = "ACTION_TYPE_DECLINE";
        public static final String ACTION_TYPE_APPROVE = "ACTION_TYPE_APPROVE";
        public static final String ACTION_TYPE_CONFIRM = "ACTION_TYPE_CONFIRM";
        public static final String ACTION_TYPE_ACKNOWLEDGE = "ACTION_TYPE_ACKNOWLEDGE";
        public static final String ACTION_TYPE_REOPEN = "ACTION_TYPE_REOPEN";
        public static final String ACTION_TYPE_UPLOAD = "ACTION_TYPE_UPLOAD";
    }

    public interface MEP_USER_TYPE {
        /**
         * NORMAL 0, SERVICE 90 and LOCAL 120 equal USER_TYPE_NORMAL, USER_TYPE_SERVICE and
         * USER_TYPE_LOCAL in UserType, so a value from one set reads as the same-named member of
         * the other.
         */
        public static final int NORMAL = 0;
        public static final int SERVICE = 90;
        public static final int LOCAL = 120;
    }

    public interface PresenceStatus {
        /**
         * Statuses step by 100 from 100 to 400, and INVALID is -1; 0 belongs to no member, so an
         * unset int matches none of them.
         */
        public static final int ONLINE = 100;
        public static final int BUSY = 200;
        public static final int OFFLINE = 300;
        public static final int OOO = 400;
        public static final int INVALID = -1;
    }

    public interface PresenceType {
        /**
         * Holds a string, unlike the int codes of PresenceStatus.
         */
        public static final String AWAY = "away";
    }

    public interface UserContactStatus {
        /**
         * Step by 100 from 0 to 500; CONTACT_NORMAL is the 0 default.
         */
        public static final int CONTACT_NORMAL = 0;
        public static final int CONTACT_PENDING = 100;
        public static final int CONTACT_INVITED = 200;
        public static final int CONTACT_REGISTERED = 300;
        public static final int CONTACT_UNREGISTERED = 400;
        public static final int CONTACT_UNKNOWN = 500;
    }

    public interface UserType {

        public static final int USER_TYPE_NORMAL = 0;
        public static final int USER_TYPE_DEVICE = 10;
        public static final int USER_TYPE_FACEBOOK = 20;
        public static final int USER_TYPE_AGENT = 30;
        public static final int USER_TYPE_FORCE = 40;
        public static final int USER_TYPE_SSO = 50;
        /**
         * LDAP is 51, breaking the step of 10 to sit right after SSO at 50.
         */
        public static final int USER_TYPE_LDAP = 51;
        public static final int USER_TYPE_WEIBO = 60;
        public static final int USER_TYPE_TENCENT = 70;
        public static final int USER_TYPE_GOOGLE = 80;
        public static final int USER_TYPE_SERVICE = 90;
        public static final int USER_TYPE_BOT = 100;
        public static final int USER_TYPE_LOCAL = 120;
    }

    /**
     * No explicit codes are given, so ordinal() follows the declaration order, NONE 0 to
     * MEET_UPTODATE 3; reordering the constants changes ordinal() and compareTo results.
     */
    public enum BinderState {
        NONE,
        READY,
        UPTODATE,    //the board as a whole is synced
        MEET_UPTODATE
    }

    public interface BinderResourceStatus {
        /**
         * NONE is 0; the failure outcomes take 40 and 60 to 80, after CONVERTED at 30 and
         * KEEP_UNCONVERTED at 50.
         */
        public static final int BOARD_RESOURCE_STATUS_NONE = 0;
        public static final int BOARD_RESOURCE_STATUS_QUEUED = 10;
        public static final int BOARD_RESOURCE_STATUS_CONVERTING = 20;
        public static final int BOARD_RESOURCE_STATUS_CONVERTED = 30;
        public static final int BOARD_RESOURCE_STATUS_CONVERT_FAILED = 40;
        public static final int BOARD_RESOURCE_STATUS_KEEP_UNCONVERTED = 50;
        public static final int BOARD_RESOURCE_STATUS_TOO_MANY_PAGES = 60;
        public static final int BOARD_RESOURCE_STATUS_TOO_LARGE = 70;
        public static final int BOARD_RESOURCE_STATUS_INVALID_PASSWORD = 80;
    }

    public interface MeetAutoRecordingState {
	    /**
	     * Numbers held as strings ("-1", "0", "1"), so they are compared with equals and parsed
	     * before any arithmetic.
	     */
	    public static final String NONE = "-1";
		public static final String DISABLED = "0";
		public static final String ENABLED = "1";
	}

    public  interface UserOSType{
        /**
         * Windows codes take 0 to 40 and Mac codes 100 to 150, each family in its own range; CLOUD
         * stands alone at 300.
         */
        public static final int OS_TYPE_WINDOWS_XP = 0;
        public static final int OS_TYPE_WINDOWS_VISTA = 10;
        public static final int OS_TYPE_WINDOWS_7 = 20;
        public static final int OS_TYPE_WINDOWS_8 = 30;
        /**
         * The general OS_TYPE_WINDOWS is 40, above the version-specific Windows codes.
         */
        public static final int OS_TYPE_WINDOWS = 40;

        /**
         * OS_TYPE_MAC is 100, the start of the Mac range, below its version-specific codes.
         */
        public static final int OS_TYPE_MAC = 100;
        public static final int OS_TYPE_MAC_10_6 = 110;
        public static final int OS_TYPE_MAC_10_7 = 120;
        public static final int OS_TYPE_MAC_10_8 = 130;
        public static final int OS_TYPE_MAC_10_9 = 140;
        public static final int OS_TYPE_MAC_10_10 = 150;
        public static final int OS_TYPE_CLOUD = 300;

    }
    public interface UserOrgType{
        /**
         * Plan identifiers are plain strings, compared with equals.
         */
        public static final String FREE = "belrazo-business-free";
        public static final String SINGLE = "belrazo-business-single";
        public static final String MONTHLY = "belrazo-business-pro-monthly";
        public static final String ANNUAL = "belrazo-business-pro-annual";
    }

    public interface BinderFeedStatus {
        /**
         * Values 0, 10, 20 and 30 match the state numbers of WaitingStatus below, so
         * WaitingStatus.valueOf turns one of these ints into the matching enum constant.
         */
        public static final int FEED_STATUS_INVALID = 0;
        public static final int FEED_STATUS_PENDING = 10;
        public static final int FEED_STATUS_APPROVED = 20;
        public static final int FEED_STATUS_DENIED = 30;
    }

    public  interface BinderSignatureStatus{
        /**
         * INVALID is 0 and the live statuses step by 10 up to DECLINED at 40.
         */
        public static final int SIGNATURE_STATUS_INVALID = 0;
        public static final int SIGNATURE_STATUS_PREPARING = 10;
        public static final int SIGNATURE_STATUS_IN_PROGRESS = 20;
        public static final int SIGNATURE_STATUS_FINISHED = 30;
        public static final int SIGNATURE_STATUS_DECLINED = 40;
    }

    public  interface BinderSigneeStatus{
        /**
         * Contiguous 0 to 5, unlike the step-of-10 signature statuses above.
         */
        public static final int INVALID=0;
        public static final int PENDING=1;
        public static final int SIGNING=2;
        public static final int DECLINED=3;
        public static final int COMPLETED=4;
        public static final int CANCELED=5;
    }

    public interface CallType{
        /**
         * INVALID is 0, so an unset int type is neither outbound nor inbound.
         */
        public static final int INVALID = 0;
        public static final int OUTBOUND = 10;
        public static final int INBOUND = 20;
    }

    public interface CallStatus{
        /**
         * Ongoing states take 100 to 130 and final outcomes 200 to 240; DECLINED (220) is listed
         * before NOANSWER (210), so the listing order is not numeric order.
         */
        public static final int INVALID = 0;
        public static final int INITIALIZED = 100;
        public static final int RINGING = 110;
        public static final int CONNECTING = 120;
        public static final int CONNECTED = 130;
        public static final int CANCELLED = 200;
        public static final int DECLINED = 220;
        public static final int NOANSWER = 210;
        public static final int ENDED = 230;
        public static final int FAILED = 240;
    }

    public interface CallClientType{
        /**
         * INVALID is 0, the default int value, so an unset client type reads as invalid.
         */
        public static final int INVALID = 0;
        public static final int UC = 10;
        public static final int PHONE = 20;
    }

    public interface RecurringMeetSaveType{
        /**
         * No member is 0, so an unset int matches none of the save types.
         */
        public static final int TYPE_THIS_MEET = 10;
        public static final int TYPE_THIS_AND_FOLLOWING_MEET = 20;
        public static final int TYPE_ALL_MEET = 30;
    }

    public interface BoardEditorType{
        /**
         * ALL is 0, so an unset int editor type reads as editable by all members.
         */
        public static final int EDITOR_TYPE_ALL = 0; // can be edited by all members
        public static final int EDITOR_TYPE_INTERNAL_ONLY = 10; // can be edited by internal members
        public static final int EDITOR_TYPE_ASSIGNEE_ONLY = 20; // can be edited by the assignee
    }

    public interface TodoControlsType{
        /**
         * Codes start at 1; 0 is not a member.
         */
        public static final int CONTROLS_TYPE_EDITOR = 1;
        public static final int CONTROLS_TYPE_COMPLETABLE = 2;
    }

    public interface BinderRoutingStatus{
        /**
         * OPEN_NO_TIMEOUT is 12, placed between OPEN at 10 and IN_PROGRESS at 20.
         */
        public static final int ROUTING_STATUS_INVALID = 0;
        public static final int ROUTING_STATUS_OPEN = 10; // the initial state: open to customers for message submission
        public static final int ROUTING_STATUS_OPEN_NO_TIMEOUT = 12; // the initial state: open to customers for message submission, with no timeout
        public static final int ROUTING_STATUS_IN_PROGRESS = 20; // in progress: occupied by an agent
        public static final int ROUTING_STATUS_AGENT_COMPLETE = 30; // completed and waiting for customer's final confirmation
        public static final int ROUTING_STATUS_CLOSE = 40; // closed
        public static final int ROUTING_STATUS_CLOSE_TIMEOUT = 50; // closed due to the customer timeout
        public static final int ROUTING_STATUS_OFFICE_CLOSE = 60; // office close: the customer would reach me in the office hour only
    }

    public interface BaseObjectType {
        /**
         * NONE is 0; object kinds step by 10 from 10 to 80.
         */
        public static final int NONE = 0;
        public static final int COMMENT = 10;
        public static final int PAGE = 20;
        public static final int PAGE_POSITION = 30;
        public static final int TODO = 40;
        public static final int SIGNATURE = 50;
        public static final int SESSION = 60;
        public static final int FILE = 70;
        public static final int TRANSACTION = 80;
    }

    public interface GroupSubscriptionStatus {
        /**
         * TRIAL is 0, so an unset int reads as a trial subscription.
         */
        public static final int GROUP_TRIAL_SUBSCRIPTION = 0;
        public static final int GROUP_NORMAL_SUBSCRIPTION = 100;
        public static final int GROUP_CANCELED_SUBSCRIPTION = 200;
        public static final int GROUP_EXPIRED_SUBSCRIPTION = 300;
    }

    public interface PushNotificationLevel{
        /**
         * ALL is 0, so an unset int level reads as all.
         */
        public static final int PUSH_NOTIFICATION_LEVEL_ALL = 0;
        public static final int PUSH_NOTIFICATION_LEVEL_RELATED = 10;
        public static final int PUSH_NOTIFICATION_LEVEL_NOTHING = 20;
    }

    public interface BoardFolderType{
        /**
         * NONE is 0; the typed folders take 10 and 20.
         */
        public static final int FOLDER_TYPE_NONE = 0;
        public static final int FOLDER_TYPE_EMAIL = 10;
        public static final int FOLDER_TYPE_TRANSACTION = 20;
    }

    public interface InvitationTokenType {

        /**
         * Token types are lowercase strings, compared with equals.
         */
        public static final String BOARD_INVITATION_TOKEN="board";
        public static final String GROUP_INVITATION_TOKEN="group";
        public static final String CONTACT_INVITATION_TOKEN="contact";

        public static final String PUBLIC_VIEW_TOKEN_BOARD="view";

    }

    public interface RichTextFormat {

        /**
         * No member is 0, so an unset int matches neither format.
         */
        public static final int TEXT_FORMAT_BBCODE = 10;
        public static final int TEXT_FORMAT_CARD = 20;
    }

    public interface ChannelStatus{
        /**
         * NORMAL is 0, the default int value.
         */
        public static final int NORMAL = 0;
        public static final int PENDING = 10;
        public static final int UNFOLLOWED = 20;
    }

    public interface SocialType{
        /**
         * NONE is 0; named kinds step by 10 up to 30.
         */
        public static final int NONE = 0;
        public static final int WECHAT = 10;
        public static final int LINE = 20;
        public static final int WHATSAPP = 30;
    }

    /**
     * These tag strings don't all repeat their field names; TAG_API_CALL_FLAG, for one, holds a
     * different text.
     */
    public static final String BELRAZO_SOCIAL_SUSPENDED = "API_BELRAZO_SOCIAL_SUSPENDED";
    public static final String TAG_API_CALL_FLAG = "API_MXCallFlag";
    public static final String TAG_API_REOPEN = "API_REOPEN";
    public static final String TAG_API_QUICK_LINK_CHANNEL = "API_IS_QUICK_LINK";
    public static final String TAG_API_GENERIC_CHANNEL = "API_Is_Generic_Channel";
    public static final String BELRAZO_ACD_LEAVE_MESSAGE = "API_Is_ACD_Leave_Message";



    public interface SignatureStyle{
        /**
         * NONE is 0, the default int value.
         */
        public static final int SIGNATURE_STYLE_NONE = 0;
        public static final int SIGNATURE_STYLE_PRESELECTED = 10;
        public static final int SIGNATURE_STYLE_DRAWN_ON_DEVICE = 20;
    }

    /**
     * Ends with an underscore, so appending a suffix to it yields a separated key.
     */
    public static final String MX_INBOX_TIP_SHOWN_FLAG = "MXInboxTipShownFlag_";

    public static final String USER_TAG_DEF_NOTIFICATION_SETTINGS = "default_notification_settings";

    public interface UserNotificationLocKey {
        /**
         * Each key string equals its own field name.
         */
        public static final String SAM = "SAM";
        public static final String TRAM = "TRAM";
        public static final String TREM = "TREM";
        public static final String TDAM = "TDAM";
        public static final String TRPM = "TRPM";  // loc key: add file
        public static final String SHM = "SHM";
        public static final String GIM = "GIM";
        public static final String GAMM = "GAMM";
        public static final String TRROM = "TRROM";  // loc key: reorganize board
        public static final String UCASM = "UCASM";
        public static final String UCAIM = "UCAIM";
        public static final String TASM = "TASM";
    }

    /**
     * Each constant carries an int state that matches the BinderFeedStatus codes (0, 10, 20, 30).
     */
    public enum WaitingStatus {
        none(0),
        pending(10),
        approved(20),
        denied(30);

        /**
         * Package-private and not final, so code in this package can change a constant's state
         * after creation.
         */
        int state;

        WaitingStatus(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        // falls back to none when no status has the given value
        public static WaitingStatus valueOf(int state) {
            for (WaitingStatus status : values()) {
                if (status.getState() == state) {
                    return status;
                }
            }
            return none;
        }
    }
}
