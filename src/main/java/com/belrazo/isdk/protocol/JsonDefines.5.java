package com.belrazo.isdk.protocol;

/**
 * String constants for API method names and their parameter keys.
 */
public interface JsonDefines
{
    /* Below are defines for Agent Query Import Progress API */
    public static final String MX_API_QUERY_IMPORT_AGENT_RESOURCE_PROGRESS_PARAM_PROGRESS           = "progress";
    /**
     * Every field here is a compile-time String constant, so its value is inlined into each class
     * that reads it. Changing a value needs every user recompiled, or the old string keeps being
     * sent.
     */
    public static final String MX_API_QUERY_IMPORT_AGENT_RESOURCE_PROGRESS_PARAM_UPLOAD_SEQUENCE   = "upload_sequence";

    /* API method for query invite info by token */
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN                            = "QUERY_INVITE_INFO_BY_TOKEN";

    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_INVITED_USER_ID      = "invited_user_id";
    /**
     * The keys from here to the contact key are uppercase, in the style of method names, unlike
     * the lowercase keys around them. Keep the case as written, since JSON keys are
     * case-sensitive.
     */
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_INVITE_ACTION_TYPE   = "QUERY_INVITE_ACTION_TYPE";
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_INVITE_BOARD         = "QUERY_INVITE_BOARD";
    /**
     * "board_id" is shared by many constants in this interface, including the user, search,
     * activity, call log, global search and flow keys. Any of them reads or writes the same field.
     */
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_INVITED_BOARD_ID     = "board_id";

    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_INVITE_GROUP         = "QUERY_INVITE_GROUP";
    /**
     * "group_id" and "group_user_id" are also the QR token keys below. Invite and QR token
     * requests use the same field names.
     */
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_GROUP_ID             = "group_id";
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_INVITE_CONTACT       = "QUERY_INVITE_CONTACT";
    /**
     * "token" is also the value of MX_API_QUERY_QR_TOKEN_PARAM_TOKEN and
     * MX_API_USER_CREATE_JWT_PARAM_TOKEN. Equal strings are one key, whichever constant is used.
     */
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_TOKEN                = "token";
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_INVITED_USER_EMAIL   = "invited_user_email";
    public static final String MX_API_QUERY_INVITE_INFO_BY_TOKEN_PARAM_GROUP_USER_ID        = "group_user_id";

    /* API method for query object by sequence */
    public static final String MX_API_QUERY_OBJECT_BY_SEQUENCE                              = "QUERY_OBJECT_BY_SEQUENCE";

    /* API method for send http request */
    public static final String MX_API_SEND_HTTP_REQUEST                                     = "SEND_HTTP_REQUEST";

    public static final String MX_API_SEND_HTTP_REQUEST_PARAM_URL                           = "url";
    public static final String MX_API_SEND_HTTP_REQUEST_PARAM_METHOD                        = "method";
    public static final String MX_API_SEND_HTTP_REQUEST_PARAM_CONTENT_TYPE                  = "content_type";
    public static final String MX_API_SEND_HTTP_REQUEST_PARAM_CONTENT                       = "content";
    /**
     * Same string as MX_API_USER_CREATE_JWT_PARAM_PAYLOAD, so either constant produces the key
     * "payload".
     */
    public static final String MX_API_SEND_HTTP_REQUEST_PARAM_PAYLOAD                       = "payload";

    /* API method for read board by access token */
    public static final String MX_API_READ_BOARD_BY_ACCESS_TOKEN                            = "READ_BOARD_BY_ACCESS_TOKEN";

    public static final String MX_API_READ_BOARD_BY_ACCESS_TOKEN_PARAM_ACCESS_TOKEN         = "access_token";
    public static final String MX_API_READ_BOARD_BY_ACCESS_TOKEN_PARAM_ORIGINAL_BOARD_ID    = "original_board_id";
    public static final String MX_API_READ_BOARD_BY_ACCESS_TOKEN_PARAM_ACCESS_BOARD_ID      = "access_board_id";

    /* API method for query qr token */
    public static final String MX_API_QUERY_QR_TOKEN                                        = "QUERY_QR_TOKEN";
    public static final String MX_API_QUERY_QR_TOKEN_PARAM_TOKEN                            = "token";
    public static final String MX_API_QUERY_QR_TOKEN_PARAM_GROUP_ID                         = "group_id";
    public static final String MX_API_QUERY_QR_TOKEN_PARAM_GROUP_USER_ID                    = "group_user_id";

    /* API method for lookup org by domain */
    public static final String MX_API_READ_ORG_BY_DOMAIN                                    = "READ_ORG_BY_DOMAIN";
    public static final String MX_API_READ_ORG_BY_DOMAIN_PARAM_DOMAIN   = "domain";

    /* API method for read sso options */
    public static final String MX_API_READ_SSO_OPTIONS                                      = "READ_SSO_OPTIONS";
    public static final String MX_API_SSO_PARAM_IDPS                                        = "idps";
    /**
     * These IDP keys are named apart from the "idps" key above. Each must keep its "idp_" prefix
     * in the value.
     */
    public static final String MX_API_SSO_IDP_PARAM_ID      = "idp_id";
    public static final String MX_API_SSO_IDP_PARAM_NAME    = "idp_name";
    public static final String MX_API_SSO_IDP_PARAM_ROLES   = "idp_roles";

    /* API method for redo pending request */
    public static final String MX_API_REDO_PENDING_REQUEST                                  = "REDO_PENDING_REQUEST";

    /* API method for register local user */
    public static final String MX_API_REGISTER_PARAM_EMAIL              = "email";
    public static final String MX_API_REGISTER_PARAM_VERIFICATION_CODE  = "verification_code";
    public static final String MX_API_REGISTER_PARAM_PASSCODE           = "passcode";
    public static final String MX_API_REGISTER_PARAM_FIRST_NAME         = "first_name";
    public static final String MX_API_REGISTER_PARAM_LAST_NAME          = "last_name";
    public static final String MX_API_REGISTER_PARAM_TITLE              = "title";
    public static final String MX_API_REGISTER_PARAM_TIMEZONE           = "timezone";
    public static final String MX_API_REGISTER_PARAM_IS_INTERNAL_USER   = "is_internal_user";
    public static final String MX_API_REGISTER_PARAM_INVITATION_TOKEN   = "invitation_token";
    public static final String MX_API_REGISTER_PARAM_QR_TOKEN           = "qr_token";
    public static final String MX_API_REGISTER_PARAM_FULL_NAME          = "full_name";

    /**
     * The key is the generic "action"; only the constant name ties it to the resend-verification
     * method.
     */
    public static final String MX_API_RESEND_LOCAL_VERIFICATION_CODE_PARAM_ACTION = "action";

    /* API method for search */
    public static final String MX_API_SEARCH_PARAM_KEYWORD          = "keyword";
    /**
     * Paging keys differ per API: this search uses "from_index" and "size", global search uses
     * "start_index" and "page_size", and mentions use "start", "count" and "next_page_start". They
     * cannot be swapped between requests.
     */
    public static final String MX_API_SEARCH_PARAM_FROM_INDEX       = "from_index";
    public static final String MX_API_SEARCH_PARAM_SIZE             = "size";
    public static final String MX_API_SEARCH_PARAM_OLD_BOARDS       = "old_boards";
    public static final String MX_API_SEARCH_PARAM_BOARD_ID         = "board_id";
    
    /**
     * These three are method names, not parameter keys. They take the MX_API_SEARCH_PARAM_* keys
     * above; the search method name is not itself a JSON key.
     */
    public static final String MX_API_SEARCH_GROUP = "SEARCH_GROUP";
    public static final String MX_API_SEARCH_CONTACT = "SEARCH_CONTACT";
    public static final String MX_API_SEARCH_BOARD = "SEARCH_BOARD";


    //****************************************************************************
    //User
    //****************************************************************************

    public static final String MX_API_USER_PARAM_ACCOUNT_ID                     = "account_id";
    public static final String MX_API_USER_PARAM_BOARD_ID                       = "board_id";
    public static final String MX_API_USER_PARAM_ACCESS_TOKEN                   = "access_token";
    /**
     * The constant name says ACCOUNT_STATUS, but the key is the plain "status", shared with the
     * transaction status keys.
     */
    public static final String MX_API_USER_PARAM_ACCOUNT_STATUS                 = "status";
    public static final String MX_API_USER_PARAM_ACCOUNT_BADGE_NUM              = "badge_num";
    public static final String MX_API_USER_PARAM_CATEGORY_ID                    = "category_id";

    public static final String MX_API_USER_PARAM_CALL_LOG_ID                    = "call_log_id";
    public static final String MX_API_USER_PARAM_CALL_LOG_PEER_USER_ID          = "peer_user_id";
    public static final String MX_API_USER_PARAM_CALL_LOG_CLIENT_TYPE           = "call_client_type";
    public static final String MX_API_USER_PARAM_CALL_LOG_PEER_SIP_ADDRESS      = "peer_sip_address";
    public static final String MX_API_USER_PARAM_CALL_LOG_PEER_CLIENT_TYPE      = "peer_client_type";
    public static final String MX_API_USER_PARAM_CALL_LOG_STATUS                = "call_status";
    /**
     * Same key as MX_API_READ_MEET_INFO_PARAM_SESSION_KEY.
     */
    public static final String MX_API_USER_PARAM_CALL_LOG_SESSION_KEY           = "session_key";
    public static final String MX_API_USER_PARAM_CALL_LOG_TYPE                  = "call_type";
    public static final String MX_API_USER_PARAM_CALL_LOG_DTMF_DIGITS           = "dtmf_digits";
    /**
     * A call log's board reference uses the same "board_id" key as the user-level board id above.
     */
    public static final String MX_API_USER_PARAM_CALL_LOG_BOARD_ID              = "board_id";

    /* Below are defines for App Language definition. */
    public static final String MX_API_UPDATE_LANGUAGE                           = "UPDATE_LANGUAGE";
    public static final String MX_API_UPDATE_LANGUAGE_PARAM_LANG                = "lang";

    public static final String MX_API_UPDATE_APP_STATISTICS                     = "UPDATE_APP_STATISTICS";
    public static final String MX_API_UPDATE_APP_STATISTICS_PARAM_APP_STATS     = "app_stats";

    /* Below are defines for Lookup Org. by Email/SMS API */
    public static final String MX_API_USER_LOOKUP_ORG_BY_EMAIL_SMS                  = "LOOKUP_ORG_BY_EMAIL_SMS";
    public static final String MX_API_USER_LOOKUP_ORG_BY_EMAIL_SMS_PARAM_APP_ID     = "app_id";

    /* Below are defines for User List and Modify API */
    public static final String MX_API_USER_LIST_ACCOUNT                             = "LIST_ACCOUNT";
    public static final String MX_API_USER_ADD_ACCOUNT                              = "ADD_ACCOUNT";
    public static final String MX_API_USER_DELETE_ACCOUNT                           = "DELETE_ACCOUNT";

    /* Below are defines for Binder Find API */
    public static final String MX_API_USER_BINDER_FIND                              = "FIND_BINDER";
    public static final String MX_API_USER_BINDER_FIND_PARAM_PEER_USER_ID           = "peer_user_id";
    public static final String MX_API_USER_BINDER_FIND_PARAM_IS_RELATION            = "is_relation";
    public static final String MX_API_USER_BINDER_FIND_PARAM_IS_CONVERSATION        = "is_conversation";

    /*
     * Below are defines for User Activity API
     */
    public static final String MX_API_USER_ACTIVITY_PARAM_ACTION_GROUP_ID           = "action_group_id";
    public static final String MX_API_USER_ACTIVITY_PARAM_ACTION_TYPE_ID            = "action_type_id";
    public static final String MX_API_USER_ACTIVITY_PARAM_PLATFORM                  = "platform";
    public static final String MX_API_USER_ACTIVITY_PARAM_DETAIL                    = "detail";
    public static final String MX_API_USER_ACTIVITY_PARAM_BOARD_ID                  = "board_id";
    public static final String MX_API_USER_ACTIVITY_PARAM_CLIENT_IP                 = "client_ip";

    /*
     * Below are defines for User Tag API
     */
    public static final String MX_API_USER_CREATE_TAG                               = "USER_CREATE_TAG";
    public static final String MX_API_USER_CREATE_TAG_PARAM_TAGS                    = "tags";
    public static final String MX_API_USER_DELETE_TAG                               = "USER_DELETE_TAG";
    /**
     * The value's spelling differs from the constant name. Any comparison against the literal must
     * use the value exactly as written here.
     */
    public static final String MX_API_USER_DELETE_SIGNATURE                         = "USER_DELETE_SINGATURE"; //delete signature images from server
    public static final String MX_API_USER_CREATE_BOARD_CALL_LOG                    = "USER_CREATE_BOARD_CALL_LOG";
    public static final String MX_API_USER_CREATE_USER_CALL_LOG                     = "USER_CREATE_CALL_LOG";
    public static final String MX_API_USER_DELETE_USER_CALL_LOG                     = "USER_DELETE_CALL_LOG";
    /*
     * Below are defines for Create Category API
     */
    public static final String MX_API_USER_CREATE_CATEGORY                          = "CREATE_CATEGORY";
    public static final String MX_API_USER_DELETE_USERBOARD                         = "DELETE_USERBOARD";

    /*
     * Below are defines for Logout Account API
     */
    public static final String MX_API_USER_LOGOUT_ACCOUNT                           = "LOGOUT_ACCOUNT";
    public static final String MX_API_USER_LOGOUT_PARAM_KEEP_DEVICE_TOKEN           = "keep_device_token";

    /*
     * Below are defines for Assign board to Category API
     */
    public static final String MX_API_USER_ASSIGN_BOARD_TO_CATEGORY                 = "ASSIGN_BOARD_TO_CATEGORY";
    public static final String MX_API_USER_DELETE_CATEGORY                          = "DELETE_CATEGORY";
    /* Default avatar */
    public static final String MX_API_USER_GET_DEFAULT_AVATAR                       = "GET_DEFAULT_AVATAR";
    public static final String MX_API_USER_GET_DEFAULT_AVATAR_PARAM_INITIALS        = "initials";

    /*
     * Below are defines for create relation API
     */
    public static final String MX_API_USER_CREATE_RELATION                          = "CREATE_RELATION";
    public static final String MX_API_USER_CREATE_RELATION_PARAM_DISPLAY_ID         = "display_id";
    public static final String MX_API_USER_CREATE_RELATION_PARAM_DISPLAY_PHONE_NUMBER = "display_phone_number";
    public static final String MX_API_USER_CREATE_RELATION_PARAM_DISPLAY_EMAIL      = "display_email";

    public static final String MX_API_USER_CREATE_RELATION_VIA_QR_TOKEN             = "CREATE_RELATION_VIA_QR_TOKEN";
    public static final String MX_API_USER_CONFIRM_RELATION                         = "CONFIRM_RELATION";
    public static final String MX_API_USER_CONFIRM_RELATION_PARAM_RESEND_EMAIL      = "resend_email";
    public static final String MX_API_USER_CONFIRM_RELATION_PARAM_RESEND_SMS        = "resend_sms";
    public static final String MX_API_USER_CONFIRM_RELATION_PARAM_RELATION_ID       = "relation_id";

    /*
     * Below are defines for clear user board unread badge API
     */
    public static final String MX_API_USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE       = "USER_BATCH_CLEAR_USERBOARD_UNREAD_BADGE";
    public static final String MX_API_USER_CLEAR_USERBOARD_UNREAD_BADGE             = "USER_CLEAR_USERBOARD_UNREAD_BADGE";
    /**
     * The key is shared by the single and batch clear-badge methods only through this one
     * constant. The batch method has no key of its own here.
     */
    public static final String MX_API_USER_CLEAR_USERBOARD_UNREAD_BADGE_PARAM_KEEP_UNREAD_FEED_TIMESTAMP    = "keep_unread_feed_timestamp";

    /*
     * Below are defines for create QR token API
     */
    public static final String MX_API_USER_CREATE_QR_TOKEN                          = "CREATE_QR_TOKEN";

    /*
     * Below are defines for create JWT token API
     */
    public static final String MX_API_USER_CREATE_JWT                               = "CREATE_JWT";
    public static final String MX_API_USER_CREATE_JWT_PARAM_PAYLOAD                = "payload";
    public static final String MX_API_USER_CREATE_JWT_PARAM_EXPIRE                  = "expire";
    public static final String MX_API_USER_CREATE_JWT_PARAM_TOKEN                   = "token";
    /*
     * Below are defines for get access token API
     */
    public static final String MX_API_USER_GET_ACCESS_TOKEN                         = "GET_ACCESS_TOKEN";
    /**
     * The second constant below has its own method string. It is not built by joining this one
     * with GET_ACCESS_TOKEN, so each must be changed on its own.
     */
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION                 = "CREATE_SOCIAL_CONNECTION";
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION_GET_ACCESS_TOKEN= "CREATE_SOCIAL_CONNECTION_GET_ACCESS_TOKEN";

    /*
     * Below are defines for change password
     */
    public static final String MX_API_USER_CHANGE_PASSWORD                          = "CHANGE_PASSWORD";
    public static final String MX_API_USER_CHANGE_PASSWORD_PARAM_OLD_PASSWORD       = "old_password";
    public static final String MX_API_USER_CHANGE_PASSWORD_PARAM_NEW_PASSWORD       = "new_password";

    /*
     * Below are defines for global search
     */
    public static final String MX_API_USER_GLOBAL_SEARCH                            = "GLOBAL_SEARCH";
    public static final String MX_API_USER_GLOBAL_SEARCH_CLEAR_CACHE                = "GLOBAL_SEARCH_CLEAR_CACHE";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_BOARD_ID             = "board_id";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_KEYWORD              = "keyword";
    /**
     * Same key as the mentions pagination count. The constants are interchangeable as strings, but
     * each belongs to its own method.
     */
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_COUNT                = "count";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_FEED_SEQUENCE        = "feed_sequence";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_CATEGORY             = "category";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_CREATOR              = "creator";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_FROM_TIME            = "from_time";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_TO_TIME              = "to_time";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_IS_SEARCH_CONTENT_LIBRARY = "is_search_content_library";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_MY_ACCOUNT_FILTER    = "my_account_filter";
    /**
     * Pairs with START_INDEX below. They are distinct from the "from_index" and "size" keys of the
     * plain search API.
     */
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_PAGE_SIZE            = "page_size";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_START_INDEX          = "start_index";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_SEQUENCE             = "sequence";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_ITEM_TYPE            = "item_type";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_ITEM_ID              = "item_id";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_ITEM_OBJECT_ID       = "item_object_id";

    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_AGGREGATE_FILTER_ASSIGNED_TO  = "aggregate_filter_assigned_to";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_AGGREGATE_FILTER_CATEGORY     = "aggregate_filter_category";
    public static final String MX_API_USER_GLOBAL_SEARCH_PARAM_AGGREGATE_FILTER_CREATED_BY_ME= "aggregate_filter_created_by_me";


    /*
     * Below are defines for access user flow
     */
    public static final String MX_API_USER_ACCESS_USER_FLOW                         = "ACCESS_USER_FLOW";
    public static final String MX_API_USER_FLOW_PARAM_FLOW_BOARD_ID                 = "board_id";
    public static final String MX_API_USER_FLOW_PARAM_FLOW_FLOW_ID                  = "flow_id";
    public static final String MX_API_USER_FLOW_PARAM_IS_TODO                       = "is_todo";
    public static final String MX_API_USER_FLOW_PARAM_IS_BOOKMARKED                 = "is_bookmarked";

    /*
     * Below are defins for dismiss user flow
     */
    public static final String MX_API_USER_DISMISS_USER_FLOW                        = "DISMISS_USER_FLOW";

    /*
     * Below are defines for CRUD Meet Reminders
     */
    public static final String MX_API_USER_CREATE_MEET_REMINDER                     = "CREATE_MEET_REMINDER";
    public static final String MX_API_USER_DELETE_MEET_REMINDER                     = "DELETE_MEET_REMINDER";

    /*
     * Below are defines for get mentions/me by pagination
     */
    public static final String MX_API_USER_GET_MENTIONMES_BY_PAGINATION             = "GET_MENTIONMES_BY_PAGINATION";
    /**
     * The next-page key is a separate key from "start". The value under it is for the following
     * request's "start", by the names; nothing here moves it across.
     */
    public static final String MX_API_USER_GET_MENTIONMES_BY_PAGINATION_PARAM_START = "start";
    public static final String MX_API_USER_GET_MENTIONMES_BY_PAGINATION_PARAM_COUNT = "count";
    public static final String MX_API_USER_GET_MENTIONMES_BY_PAGINATION_PARAM_NEXT_PAGE_START = "next_page_start";

    /**
     * These keys belong to the social connection methods declared earlier in this interface.
     * "first_name", "last_name" and "email" repeat the register keys.
     */
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION_PARAM_RESEND_INVITATION_CODE = "resend_invitation_code";
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION_PARAM_TYPE              = "type";
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION_PARAM_USER_ID           = "user_id";
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION_PARAM_PHONE_NUM         = "phone_num";
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION_PARAM_FIRST_NAME        = "first_name";
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION_PARAM_LAST_NAME         = "last_name";
    public static final String MX_API_USER_CREATE_SOCIAL_CONNECTION_PARAM_EMAIL             = "email";

    /* Temp board and team */
    public static final String MX_API_TEMP_BOARD_CREATE                                      = "CREATE_TEMP_BOARD";
    public static final String MX_API_TEMP_BOARD_DELETE                                      = "DELETE_TEMP_BOARD";
    public static final String MX_API_TEAM_CREATE                                      = "CREATE_TEAM";
    public static final String MX_API_TEAM_LEAVE                                      = "LEAVE_TEAM";
    public static final String MX_API_TEAM_UPDATE                                      = "UPDATE_TEAM";
    public static final String MX_API_TEAM_DELETE                                      = "DELETE_TEAM";
    public static final String MX_API_TEAM_PARAM_NAME                                = "name";
    /**
     * The constant name says TEAM_ITEM_ID and the key is "team_id". The group key just below is
     * not "group_id".
     */
    public static final String MX_API_TEAM_PARAM_TEAM_ITEM_ID                                = "team_id";
    /**
     * The key for the team group is the bare "id", unlike the "team_id" key above. Building the
     * request from the constant name alone gives the wrong key.
     */
    public static final String MX_API_TEAM_PARAM_TEAM_GROUP_ID                                = "id";

    //dismiss meet
    public static final String MX_API_USER_DECLINE_MEET_BY_ACCOUNT                  = "DECLINE_MEET_BY_ACCOUNT";
    public static final String MX_API_USER_DISMISS_MEET                             = "DISMISS_MEET";

    /* Transaction workflow */
    public static final String MX_API_TRANSACTION_SUBMIT = "SUBMIT_TRANSCATION";
    /**
     * Three constants here map to "status": this one, MX_API_TRANSACTION_PARAM_STATUS and
     * MX_API_TRANSACTION_SUBMIT_STEP_PARAM_STATUS. In one object they overwrite each other rather
     * than add separate fields.
     */
    public static final String MX_API_TRANSACTION_SUBMIT_PARAM_STATUS = "status";
    public static final String MX_API_TRANSACTION_PARAM_TRANSACTION_ID = "transaction_id";
    public static final String MX_API_TRANSACTION_PARAM_TRANSACTION_SEQUENCE = "transaction_sequence";
    public static final String MX_API_TRANSACTION_PARAM_TYPE = "type";
    public static final String MX_API_TRANSACTION_PARAM_STATUS = "status";
    public static final String MX_API_TRANSACTION_PARAM_CONTENT = "content";
    public static final String MX_API_TRANSACTION_PARAM_CALLBACK_URL = "callback_url";
    public static final String MX_API_TRANSACTION_PARAM_IS_TEMPLATE = "is_template";
    public static final String MX_API_TRANSACTION_PARAM_CUSTOM_DATA = "custom_data";
    public static final String MX_API_TRANSACTION_PARAM_EXPIRATION_DATE = "expiration_date";
    public static final String MX_API_TRANSACTION_PARAM_CARD = "card";
    public static final String MX_API_TRANSACTION_PARAM_TITLE = "title";
    public static final String MX_API_TRANSACTION_PARAM_SUB_TITLE = "sub_title";
    public static final String MX_API_TRANSACTION_PARAM_STEP_ORDER_NUMBER = "order_number";
    public static final String MX_API_TRANSACTION_PARAM_STEP_ASSIGNEE_USER_ID = "assignee_user_id";
    public static final String MX_API_TRANSACTION_PARAM_STEP_ACTIONS = "actions";
    public static final String MX_API_TRANSACTION_PARAM_STEP_ACTION_STYLE = "action_style";
    /**
     * The value sent for this method is the string on the right, not the constant name. Its
     * letters differ from the name, so a search for the name's spelling will not find the literal,
     * and the value must be kept character for character.
     */
    public static final String MX_API_TRANSACTION_SUBMIT_STEP = "SUBMIT_TRANSCATION_STEP";
    public static final String MX_API_TRANSACTION_SUBMIT_STEP_PARAM_STATUS = "status";
    public static final String MX_API_TRANSACTION_SUBMIT_STEP_PARAM_BTN_ID = "btn_id";
    /**
     * Identical to MX_API_TRANSACTION_PARAM_TRANSACTION_STEP_ID below. Both produce the one
     * "step_id" entry.
     */
    public static final String MX_API_TRANSACTION_SUBMIT_STEP_PARAM_STEP_ID = "step_id";
    /**
     * Same key as MX_API_TRANSACTION_SUBMIT_STEP_PARAM_STEP_ID. Both constants write to one
     * "step_id" entry, so putting both into one JSON object leaves only the last one written.
     */
    public static final String MX_API_TRANSACTION_PARAM_TRANSACTION_STEP_ID = "step_id";
    
    public static final String MX_API_READ_MEET_INFO                                    = "READ_MEET_INFO";
    public static final String MX_API_READ_MEET_INFO_PARAM_SESSION_KEY                         = "session_key";
    /**
     * Also the value of the org telephony domain key, so a reader written for one response finds
     * the field under the same name in the other.
     */
    public static final String MX_API_READ_MEET_INFO_PARAM_TELEPHONE_CONF                              = "telephone_conf";
    
    public static final String MX_API_READ_ORG_TELEPHONY_DOMAIN                                    = "READ_ORG_TELEPHONY_DOMAIN";
    public static final String MX_API_READ_ORG_TELEPHONY_DOMAIN_PARAM_ORG_ID                         = "org_id";
    /**
     * Same string as the meet info telephone key above.
     */
    public static final String MX_API_READ_ORG_TELEPHONY_DOMAIN_PARAM_TELEPHONE_CONF                              = "telephone_conf";
    
    public static final String MX_API_UNLOAD_ACCESS_TOKEN_BOARD = "UNLOAD_ACCESS_TOKEN_BOARD";
    /**
     * Same key as MX_API_READ_BOARD_BY_ACCESS_TOKEN_PARAM_ACCESS_BOARD_ID, so a board id read from
     * that response can be passed back under the same name.
     */
    public static final String MX_API_UNLOAD_ACCESS_TOKEN_BOARD_PARAM_ACCESS_BOARD_ID = "access_board_id";
}
