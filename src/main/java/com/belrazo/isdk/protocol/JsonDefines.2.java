package com.belrazo.isdk.protocol;

/**
 * String constants for board API commands and their parameter names, covering
 * board, page, file, folder, signature, todo, comment and sharing requests.
 */
public interface JsonDefines {
    /**
     * Fields of an interface are implicitly public, static and final, and these String constants
     * are compile-time constants, so callers copy the literal into their own class files. After
     * changing a value, rebuild every class that uses it, or that class keeps sending the old
     * string.
     */
    String MX_API_BOARD_UPDATE = "UPDATE_BOARD";

    String MX_API_BOARD_UNMUTE = "UNMUTE_BOARD";

    String MX_API_BOARD_MUTE = "MUTE_BOARD";

    String MX_API_BOARD_UNFAVORITE = "UNFAVORITE_BOARD";

    String MX_API_BOARD_MOVE_FOLDER = "BOARD_MOVE_FOLDER";

    String MX_API_BOARD_TAG_MOVED_FILES = "TAG_MOVED_FILES";

    String MX_API_BOARD_TAG_IS_MOVE_CROSS_BOARD = "TAG_IS_MOVE_CROSS_BOARD";

    String MX_API_BOARD_PARAM_IS_NOTE = "is_note";

    String MX_API_BOARD_MOVE_FILE = "BOARD_MOVE_FILE";

    String MX_API_BOARD_PARAM_NEW_FILE_NAME = "new_file_name";

    String MX_API_BOARD_PARAM_TO_NEW_BOARD_NAME = "to_new_board_name";

    String MX_API_BOARD_PARAM_NAME = "name";

    String MX_API_BOARD_PARAM_PAGES = "pages";

    String MX_API_BOARD_PARAM_PAGES_COPY_ANNOTATIONS = "copy_annotations";

    String MX_API_BOARD_PARAM_PAGES_COPY_COMMENTS = "copy_comments";

    String MX_API_BOARD_PARAM_TO_FOLDER_ID = "to_folder_id";

    String MX_API_BOARD_PARAM_TO_FILE_ID = "to_file_id";

    String MX_API_BOARD_PARAM_FOLDER_ID = "folder_id";

    String MX_API_BOARD_PARAM_FOLDERS = "folders";

    String MX_API_BOARD_PARAM_TO_BOARD_ID = "to_board_id";

    String MX_API_BOARD_PARAM_TEMP_BOARD_ID = "temp_board_id";

    String MX_API_BOARD_PARAM_FILES = "files";

    String MX_API_BOARD_PARAM_FILE_NAMES = "file_names";

    /**
     * The board id key is the bare "id". MX_API_BOARD_PARAM_INNERBOARD_ID is "board_id" and
     * MX_API_BOARD_PARAM_USERBOARD_ID is "userboard_id", so choosing the wrong constant yields a
     * different key.
     */
    String MX_API_BOARD_PARAM_BOARD_ID = "id";

    String MX_API_BOARD_UPLOAD_COVER = "UPLOAD_BOARD_COVER";

    String MX_API_BOARD_UPLOAD_COVER_WITH_BOARD_PAGE = "with_board_page";

    String MX_API_BOARD_PARAM_COVER_PATH = "cover_path";

    String MX_API_BOARD_PARAM_IS_TEMP = "is_temp";

    String MX_API_BOARD_PARAM_IS_TEAM = "is_team";

    String MX_API_BOARD_PARAM_COVER_NAME = "cover_name";

    String MX_API_BOARD_PARAM_COVER_BOARD_PAGE_URL = "cover_board_page_url";

    String MX_API_BOARD_UPDATE_FILE = "UPDATE_FILE";

    String MX_API_BOARD_UPDATE_FOLDER = "UPDATE_FOLDER";

    String MX_API_BOARD_UPLOAD_FILE = "UPLOAD_FILE";

    String MX_API_BOARD_UPLOAD_ORIGINAL_FILE = "UPLOAD_ORIGINAL_FILE";

    String MX_API_BOARD_PARAM_IS_LOCAL_MODE = "is_local_mode";

    String MX_API_BOARD_PARAM_USER_ID = "user_id";

    String MX_API_BOARD_PARAM_SEQUENCE = "sequence";

    String MX_API_BOARD_UPLOAD_TRANSACTION_ATTACHMENT = "UPLOAD_TRANSACTION_ATTACHMENT";

    String MX_API_BOARD_SHARE_GET_PUBLIC_URL = "GET_PUBLIC_URL";

    String MX_API_BOARD_SHARE_RESPONSE_URL = "url";

    String MX_API_BOARD_SHARE_RESPONSE_DOWNLOAD_URL = "download_url";

    String MX_API_BOARD_SHARE_RESPONSE_PICTURE_URL = "picture_url";

    String MX_API_BOARD_SHARE_EMAIL_PUBLIC_URL = "EMAIL_PUBLIC_URL";

    String MX_API_BOARD_SHARE_PARAM_EMAILS = "emails";

    String MX_API_BOARD_SHARE_PARAM_MESSAGE = "message";

    String MX_API_BOARD_SHARE_GET_PAGES_FILES_FOLDERS_PUBLIC_URL = "GET_PAGES_FILES_FOLDERS_PUBLIC_URL";

    /**
     * These three keys hold the same strings as MX_API_BOARD_PARAM_PAGES, MX_API_BOARD_PARAM_FILES
     * and MX_API_BOARD_PARAM_FOLDERS. Either set produces identical keys.
     */
    String MX_API_BOARD_SHARE_PARAM_PAGES = "pages";

    String MX_API_BOARD_SHARE_PARAM_FILES = "files";

    String MX_API_BOARD_SHARE_PARAM_FOLDERS = "folders";

    String MX_API_BOARD_SHARE_EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL = "EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL";

    String MX_API_BOARD_SHARE_GET_RESOURCE_PUBLIC_URL = "GET_RESOURCE_PUBLIC_URL";

    String MX_API_BOARD_SHARE_GET_MEET_RECORDING_PUBLIC_URL = "GET_MEET_RECORDING_PUBLIC_URL";

    /**
     * The constant names spell RESOUECE, while their strings are "resource_id" and
     * "resource_sequence". Callers must use the names exactly as spelled.
     */
    String MX_API_BOARD_SHARE_PARAM_RESOUECE_ID = "resource_id";

    String MX_API_BOARD_SHARE_PARAM_RESOUECE_SEQUENCE = "resource_sequence";

    String MX_API_BOARD_SHARE_EMAIL_RESOURCE_PUBLIC_URL = "EMAIL_RESOURCE_PUBLIC_URL";

    String MX_API_BOARD_PARAM_ACCESS_TYPE = "access_type";

    String MX_API_BOARD_PARAM_DESCRIPTION = "description";

    String MX_API_BOARD_PARAM_USERBOARD_ID = "userboard_id";

    String MX_API_BOARD_PARAM_INNERBOARD_ID = "board_id";

    /**
     * This key is the singular "email", while MX_API_BOARD_SHARE_PARAM_EMAILS and
     * MX_API_BOARD_PARAM_INVITE_EMAILS are "emails". These constants produce different keys and
     * cannot stand in for one another.
     */
    String MX_API_BOARD_PARAM_EMAILS = "email";

    String MX_API_BOARD_REQUEST_UPDATE_RESOURCE = "BOARD_REQUEST_UPDATE_RESOURCE";

    String MX_API_BOARD_REQUEST_UPDATE_RESOURCE_PARAM_HASHED_PASSWORD = "hashed_password";

    String MX_API_BOARD_PARAM_IS_USE_MEMBER_AVATAR_AS_COVER = "is_use_member_avatar_as_cover";

    /**
     * This holds the same "user_ids" string as MX_API_BOARD_PARAM_INVITE_USERIDS, and
     * MX_API_BOARD_PARAM_TEAMIDS matches MX_API_BOARD_PARAM_INVITE_TEAMIDS. Editing one constant
     * of such a pair leaves the other unchanged.
     */
    String MX_API_BOARD_PARAM_USERIDS = "user_ids";

    String MX_API_BOARD_PARAM_TEAMIDS = "team_ids";

    String MX_API_BOARD_INVITE = "BOARD_INVITE";

    String MX_API_BOARD_PARAM_INVITE_USERIDS = "user_ids";

    String MX_API_BOARD_PARAM_INVITE_EMAILS = "emails";

    String MX_API_BOARD_PARAM_INVITE_PHONE_NUMS = "phone_nums";

    String MX_API_BOARD_PARAM_INVITE_UNIQUEIDS = "unique_ids";

    String MX_API_BOARD_PARAM_INVITE_CROSS_ORG_UNIQUEIDS = "cross_org_unique_ids";

    String MX_API_BOARD_PARAM_INVITE_TEAMIDS = "team_ids";

    String MX_API_BOARD_PARAM_INVITE_IS_MEET = "is_meet";

    String MX_API_BOARD_PARAM_INVITE_EMAIL_OFF = "email_off";

    /**
     * The key string is spelled "supress_invite_feed" and is sent exactly as written.
     */
    String MX_API_BOARD_PARAM_INVITE_SUPRESS_FEED = "supress_invite_feed";

    String MX_API_BOARD_PARAM_INVITE_MESSAGE = "message";

    String MX_API_BOARD_PARAM_INVITE_DIRECTLY = "invite_directly";

    String MX_API_BOARD_PARAM_INVITE_IS_OUT_OF_OFFICE_BACKUP_USER = "is_out_of_office_backup_user";

    String MX_API_BOARD_SIGNATURE_GET_SIGNEE = "GET_SIGNEE";

    String MX_API_BOARD_SIGNATURE_PARAM_SIGNEE_ID = "signee_id";

    String MX_API_BOARD_SIGNATURE_GET_SIGNEE_PARAM_USER_ID = "user_id";

    String MX_API_BOARD_SIGNATURE_GET_SIGNEE_PARAM_EMAIL = "email";

    String MX_API_BOARD_SIGNATURE_CREATE_SIGNEE = "CREATE_SIGNATURE_SIGNEE";

    String MX_API_BOARD_SIGNATURE_CREATE_SIGNEE_PARAM_USER_ID = "user_id";

    String MX_API_BOARD_SIGNATURE_CREATE_SIGNEE_PARAM_EMAIL = "email";

    String MX_API_BOARD_SIGNATURE_UPDATE_SIGNEE = "UPDATE_SIGNATURE_SIGNEE";

    String MX_API_BOARD_SIGNATURE_DELETE_SIGNEE = "DELETE_SIGNATURE_SIGNEE";

    String MX_API_BOARD_UPDATE_SIGNATURE = "UPDATE_BOARD_SIGNATURE";

    String MX_API_BOARD_UPDATE_SIGNATURE_PARAM_IS_TEMPLATE = "is_template";

    String MX_API_BOARD_UPDATE_SIGNATURE_PARAM_SIGN_BY_ORDER = "sign_by_order";

    String MX_API_BOARD_SIGNATURE_SET_SIGNING = "SIGNATURE_SET_SIGNING";

    String MX_API_BOARD_SIGNATURE_SET_SIGNING_PARAM_IS_SIGNING = "is_signing";

    String MX_API_BOARD_SIGNATURE_SUBMIT = "SUBMIT_SIGNED_SIGNATURE_ELEMENTS";

    String MX_API_BOARD_SIGNATURE_SUBMIT_SIGNEE_VIEW_TIME = "SUBMIT_SIGNEE_VIEW_TIME";

    String MX_API_BOARD_SIGNATURE_DECLINE = "DECLINE_SIGNATURE_ELEMENTS";

    String MX_API_BOARD_SIGNATURE_SUBMIT_PARAM_SIGNATURE_STYLE = "signature_style";

    String MX_API_BOARD_SIGNATURE_DECLINE_PARAM_MESSAGE = "message";

    String MX_API_BOARD_SIGNATURE_CREATE_ALL_SIGNEES_PARAM_SIGNEES = "signees";

    String MX_API_BOARD_SIGNATURE_CREATE_ALL_SIGNEES_PARAM_USER_ID = "user_id";

    String MX_API_BOARD_SIGNATURE_CREATE_ALL_SIGNEES_PARAM_EMAIL = "email";

    String MX_API_BOARD_SIGNATURE_CREATE_ALL_SIGNEES = "CREATE_SIGNATURE_SIGNEES";

    String MX_API_BOARD_SIGNATURE_DELETE_INVALID_SIGNEE = "DELETE_INVALID_SIGNEE";

    String MX_API_BOARD_SIGNATURE_REORDER_SIGNEE = "REORDER_SIGNATURE_SIGNEE";

    String MX_API_BOARD_SIGNATURE_DELETE_SIGNEE_PARAM_SIGNEES = "signees";

    String MX_API_BOARD_UPDATE_PIN_EDITOR_TYPE = "UPDATE_PIN_EDITOR_TYPE";

    String MX_API_BOARD_SEARCH_CONTENT = "SEARCH_BOARD_CONTENT";

    String MX_API_BOARD_SET_LOCAL_MODE = "SET_LOCAL_MODE";

    String MX_API_BOARD_UPLOAD_COMMENT = "UPLOAD_COMMENT";

    String MX_API_BOARD_UPDATE_COMMENT = "UPDATE_COMMENT";

    String MX_API_BOARD_UPDATE_COMMENT_PARAM_IS_UPDATE_URL_PREVIEW = "is_update_url_preview";

    String MX_API_BOARD_UPDATE_COMMENT_PARAM_IS_DELETE_URL_PREVIEW = "is_delete_url_preview";

    String MX_API_BOARD_REQUEST_ASSIGN_FLOW = "BOARD_REQUEST_ASSIGN_FLOW";

    String MX_API_BOARD_REQUEST_COPY_FLOW = "BOARD_REQUEST_COPY_FLOW";

    /**
     * Despite the constant's name, the key sent is the bare "is_null".
     */
    String MX_API_BOARD_REQUEST_ASSIGN_FLOW_PARAM_IS_NULL_ASSIGNEE = "is_null";

    String MX_API_BOARD_REQUEST_ASSIGN_FLOW_PARAM_ASSIGNEE_ID = "assignee_id";

    String MX_API_BOARD_REQUEST_ASSIGN_FLOW_PARAM_ASSIGNEE_TEAM_ID = "assignee_team_id";

    String MX_API_BOARD_REQUEST_COPY_FLOW_PARAM_FLOW_ID = "flow_id";

    /**
     * This is the same "to_board_id" string as MX_API_BOARD_PARAM_TO_BOARD_ID. The neighbouring
     * name key, "to_board_name", differs from MX_API_BOARD_PARAM_TO_NEW_BOARD_NAME's
     * "to_new_board_name".
     */
    String MX_API_BOARD_REQUEST_COPY_FLOW_PARAM_TO_BOARD_ID = "to_board_id";

    String MX_API_BOARD_REQUEST_COPY_FLOW_PARAM_TO_BOARD_NAME = "to_board_name";

    String MX_API_BOARD_UPDATE_PAGE = "BOARD_UPDATE_PAGE";

    String MX_API_BOARD_PARAM_PAGE_ID = "page_id";

    String MX_API_BOARD_PARAM_FEED_ID = "feed_id";

    String MX_API_BOARD_PARAM_IS_FAVORITE = "is_favorite";

    String MX_API_BOARD_PARAM_PAGE_NAME = "page_name";

    String MX_API_BOARD_GET_FEEDS_BY_PAGINATION = "GET_FEEDS_BY_PAGINATION";

    String MX_API_BOARD_GET_FEED_BY_FAVORITE_OR_MENTIONME = "GET_FAVORITE_OR_MENTIONME_FEED";

    /**
     * The feed status key is the generic "status". Its constant name is the only place it is tied
     * to feeds.
     */
    String MX_API_BOARD_PARAM_FEED_STATUS = "status";

    String MX_API_BOARD_PARAM_FAVORITE_OR_MENTIONME_ID = "favorite_or_mentionme_id";

    String MX_API_BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE = "BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE";

    String MX_API_BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE_PARAM_RESOURCE_CLIENT_UUID = "resource_client_uuid";

    String MX_API_BOARD_REQUEST_SIGNEE_UPDATE = "BOARD_REQUEST_SIGNEE_UPDATE";

    String MX_API_BOARD_REQUEST_SIGNEE_UPDATE_PARAM_SIGNATURE_STYLE = "signature_style";

    String MX_API_BOARD_REQUEST_SIGNEE_UPDATE_PARAM_IS_CLEAR_SIGNATURE = "is_clear_signature";

    String MX_API_BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE_PARAM_RESOURCE_PATH = "resource_path";

    String MX_API_BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE_PARAM_RESOURCE_NAME = "resource_name";

    String MX_API_BOARD_REQUEST_SIGNEE_UPDATE_PARAM_INITIALS_TEXT = "initials_text";

    String MX_API_BOARD_REORDER_FILE = "BOARD_REORDER_FILE";

    String MX_API_BOARD_REORDER_FILE_PARAM_SRC_FILE = "src_file";

    String MX_API_BOARD_REORDER_FILE_PARAM_BEFORE_FILE = "before_file";

    String MX_API_BOARD_REORDER_PAGE = "BOARD_REORDER_PAGE";

    String MX_API_BOARD_REORDER_PAGE_PARAM_SRC_PAGE = "src_page";

    String MX_API_BOARD_REORDER_PAGE_PARAM_BEFORE_PAGE = "before_page";

    String MX_API_BOARD_REORDER_TODO = "BOARD_REORDER_TODO";

    String MX_API_BOARD_REORDER_TODOS = "BOARD_REORDER_TODOS";

    String MX_API_BOARD_REORDER_TODO_PARAM_SRC_TODO = "src_todo";

    String MX_API_BOARD_REORDER_TODO_PARAM_BEFORE_TODO = "before_todo";

    String MX_API_BOARD_SET_FILE_DESCRIPTOR = "SET_FILE_DESCRIPTOR";

    String MX_API_BOARD_SET_FILE_DESCRIPTOR_PARAM_FD = "fd";

    String MX_API_BOARD_SET_FILE_DESCRIPTOR_PARAM_PATH = "path";

    String MX_API_BOARD_SET_FILE_DESCRIPTOR_PARAM_REQUEST_ID = "request_id";

    String MX_API_BOARD_GET_UPLOAD_FEED_ID = "GET_UPLOAD_FEED_ID";

    String MX_API_BOARD_UPDATE_NOTIFICATION_LEVEL = "UPDATE_NOTIFICATION_LEVEL";

    /**
     * This key is "iscall" with no underscore, unlike the "is_" keys elsewhere in this interface.
     */
    String MX_API_BOARD_PARAM_IS_CALL = "iscall";

    String MX_API_BOARD_TODO_UPLOAD_COMMENT = "UPLOAD_TODO_COMMENT";

    String MX_API_BOARD_UPDATE_TODO_COMMENT = "UPDATE_TODO_COMMENT";

    String MX_API_BOARD_UPDATE_TODO = "UPDATE_TODO";

    String MX_API_BOARD_TODO_PARAM_TODO_ID = "todo_id";

    String MX_API_BOARD_TODO_PARAM_NAME = "name";

    String MX_API_BOARD_TODO_PARAM_NOTE = "note";

    String MX_API_BOARD_TODO_PARAM_DUETIME = "due_time";

    String MX_API_BOARD_TODO_PARAM_REMINDERTIME = "reminder_time";

    String MX_API_BOARD_TODO_PARAM_IS_COMPLETE = "is_complete";

    String MX_API_BOARD_TODO_PARAM_IS_OPEN = "is_open";

    String MX_API_BOARD_TODO_PARAM_ATTACHMENT_FILES = "files";

    String MX_API_BOARD_TODO_PARAM_ATTACHMENT_PAGES = "pages";

    String MX_API_BOARD_TODO_PARAM_ATTACHMENT_TYPE = "type";

    /**
     * These two values are upper-case, while the MX_API_BOARD_TODO_PARAM_ATTACHMENT_TYPE key is
     * the lower-case "type". Keep the case of each string exactly as written.
     */
    String MX_API_BOARD_TODO_PARAM_ATTACHMENT_TYPE_PAGE = "PAGE";

    String MX_API_BOARD_TODO_PARAM_ATTACHMENT_TYPE_FILE = "FILE";

    String MX_API_BOARD_TODO_PARAM_IS_FAVORITE = "is_favorite";

    String MX_API_BOARD_TODO_PARAM_ASSIGNEE_USER_ID = "assignee_user_id";

    String MX_API_BOARD_TODO_PARAM_ASSIGNEE_ITEM_ID = "assignee_item_id";

    String MX_API_BOARD_TODO_SET_REMINDER = "TODO_SET_REMINDER";

    String MX_API_BOARD_TODO_CREATE_REFERENCE = "TODO_CREATE_REFERENCE";

    String MX_API_BOARD_TODO_DELETE_REFERENCE = "TODO_DELETE_REFERENCE";

    String MX_API_BOARD_GET_SIMILAR = "GET_SIMILAR_BOARD";

    String MX_API_BOARD_GET_BOTS = "BOARD_GET_BOTS";

    /**
     * This shares "url" with MX_API_BOARD_SHARE_RESPONSE_URL, and MX_API_BOARD_GET_BOTS_NAME
     * shares "name" with MX_API_BOARD_PARAM_NAME. Swapping constants with equal strings changes
     * nothing in the key used, so the choice only marks which request it belongs to.
     */
    String MX_API_BOARD_GET_BOTS_AVATAR_URL = "url";

    String MX_API_BOARD_GET_BOTS_NAME = "name";

    String MX_API_BOARD_IMPORT_AGENT_RESOURCE = "BOARD_IMPORT_AGENT_RESOURCE";

    String MX_API_BOARD_IMPORT_AGENT_RESOURCE_PARAM_ENTRY_ID = "entry_id";

    String MX_API_BOARD_IMPORT_AGENT_RESOURCE_PARAM_FILE_ID = "file_id";

    String MX_API_BOARD_IMPORT_AGENT_RESOURCE_PARAM_AGENT_ID = "agent_id";

    String MX_API_BOARD_PAGE_CREATE_COMMENT = "CREATE_PAGE_COMMENT";

    String MX_API_BOARD_PAGE_DELETE_COMMENT = "DELETE_PAGE_COMMENT";

    String MX_API_BOARD_PAGE_UPDATE_COMMENT = "UPDATE_PAGE_COMMENT";

    String MX_API_BOARD_PAGE_UPLOAD_COMMENT = "UPLOAD_PAGE_COMMENT";

    String MX_API_BOARD_INCREASE_CONTENT_LIBRARY_USED_COUNT = "INCREASE_CONTENT_LIBRARY_USED_COUNT";

    String MX_API_BOARD_GET_FLOW_FROM_ITEMOBJECT = "GET_FLOW_FROM_ITEMOBJECT";

    String MX_API_BOARD_GET_FLOW_FROM_ITEMOBJECT_PARAM_ITEM_ID = "item_id";

    String MX_API_BOARD_SET_OWNER_DELEGATE = "BOARD_SET_OWNER_DELEGATE";

    String MX_API_BOARD_SET_OWNER_DELEGATE_OPTION = "BOARD_SET_OWNER_DELEGATE_OPTION";

    String MX_API_BOARD_SET_OWNER = "BOARD_SET_OWNER";

    String MX_API_BOARD_SET_FEED_STATUS = "BOARD_SET_FEED_STATUS";

    String MX_API_BOARD_PARAM_IS_RESTRICTED = "is_restricted";

    String MX_API_BOARD_PARAM_IS_OWNER_DELEGATE_ENABLED = "is_owner_delegate_enabled";

    String MX_API_BOARD_SET_FEED_UNREAD = "SET_FEED_UNREAD";

    /**
     * This command string and the one for MX_API_BOARD_REOPEN_TRANSCATION_STEP are spelled
     * differently from MX_API_BOARD_UPDATE_TRANSACTION. Each value is the command name itself, so
     * it must stay exactly as written.
     */
    String MX_API_BOARD_SUBMIT_TRANSCATION_STEP = "SUBMIT_TRANSCATION_STEP";

    String MX_API_BOARD_REOPEN_TRANSCATION_STEP = "REOPEN_TRANSCATION_STEP";

    String MX_API_BOARD_UPDATE_TRANSACTION = "UPDATE_TRANSACTION";

    String MX_API_BOARD_START_SIGNATURE = "START_SIGNATURE";

    String MX_API_BOARD_SEND_TYPING_INDICATION = "BOARD_SEND_TYPING_INDICATION";
}
