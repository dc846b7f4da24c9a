/*
 * Holds constants shared across the SDK: intent extra and bundle keys, broadcast action names, URL
 * scheme parameter names and actions, activity request codes, small integer mode codes, domain
 * fragments, and logo and quick-link sizes. The String and int fields are implicitly public static
 * final compile-time constants, so their values are inlined where they are used and a change needs
 * those callers rebuilt. A sender and a receiver must agree on the string value, not on the field
 * name.
 */
package com.belrazo.mepsdk;

public interface MEPConsts {

    String KEY_IS_FROM_NOTIFICATION = "key_is_from_notification";

    //action
    String ACTION_CLOSE_ACTIVITY = "action_close_activity";
    /**
     * Unlike most action values, this one is upper case, so receivers must compare against the
     * constant rather than a lowercased spelling.
     */
    String ACTION_SHOW_COLOR_MAIN_LOGO = "ACTION_SHOW_COLOR_MAIN_LOGO";
    String ACTION_BACK_TO_CHAT_STREAM = "action_back_to_chat_stream";
    String ACTION_INVITE_INTERNAL_USER_SUCCESS = "action_invite_internal_user_success";
    String ACTION_INVITE_USER_SUCCESS = "ACTION_INVITE_USER_SUCCESS";
    String ACTION_ANONYMOUS_JOIN_CLOSE = "action_anonymous_join_close";

    //args
    String ARG_SCHEME_SESSION_CODE = "sessioncode";
    String ARG_SCHEME_TOPIC = "topic";
    String ARG_SCHEME_TOKEN = "token";
    String ARG_SCHEME_URL = "url";
    String ARG_SCHEME_ACCESS_TOKEN = "access_token";
    String ARG_SCHEME_ACTION = "action";

    String EXTRA_ARG_SHOW_TOOLBAR = "show_toolbar";
    String EXTRA_ARG_POP_UP_BIOMETRIC_PROMPT = "pop_up_biometric_prompt";
    String EXTRA_ARG_PHONE = "phone";
    String EXTRA_ARG_USER_ID = "user_id";
    String EXTRA_ARG_ORG_ID = "org_id";
    String EXTRA_ARG_DOMAIN = "domain";
    String EXTRA_ARG_EMAIL = "email";
    String EXTRA_ARG_PASS = "pass";
    String EXTRA_ARG_SSO_OPTION = "sso_option";
    String EXTRA_ARG_IS_EMAIL = "extra_arg_is_email";
    String EXTRA_ARG_USER_BINDER = "user_binder";
    String KEY_REGISTER_ENCODED_URI = "register_uri";
    String KEY_REFERRER_REGISTER_ENCODED_URI ="referrer_register_uri";
    String EXTRA_ARG_SIGN_UP_TOKEN = "sign_up_token";
    String EXTRA_ARG_FROM_TAG = "from_tag";
    String EXTRA_ARG_VERIFICATION_CODE_ACTION = "verification_code_action";
    String EXTRA_ARG_LOGIN_BY_BIOMETRIC = "login_by_biometric";
    String EXTRA_ARG_SHOW_MEETING_LINK_DETECTED_DIALOG = "show_meeting_link_detected_dialog";
    String EXTRA_ARG_IS_PHONE_NUMBER_PRIMARY = "is_phone_number_primary";
    String EXTRA_ARG_DISPLAYED_PHONE_NUMBER = "displayed_phone_number";
    String EXTRA_ARG_DISPLAYED_EMAIL = "displayed_email";
    String EXTRA_ARG_SHOW_INPUT_DOMAIN_PAGE = "show_input_domain_page";

    String KEY_SSO_LOGIN_URL = "key_sso_login_url";

    String TAG_SSO_LOGIN = "tag_sso_login";
    String SE_KEY_NAME = "se_key_name";
    String SIV_KEY_NAME = "siv_key_name";
    String KEY_BIOMETRIC_FILE_NAME = "key_biometric_file_name";
    String KEY_BIOMETRIC_SWITCH_ENABLE = "key_biometric_switch_enable";
    String KEY_PREF_APP_BASE_DOMAIN = "key_pref_app_base_domain";

    String KEY_BIOMETRIC_USER_ID = "key_biometric_user_id";
    String KEY_BIOMETRIC_DOMAIN = "key_biometric_domain";
    String KEY_BIOMETRIC_PASSWORD = "key_biometric_password";
    String KEY_BIOMETRIC_TYPE = "key_biometric_type";

    String HYBRID_SSO_LOGIN_USER_ID = "hybrid_sso_login_user_id";
    String PURE_SSO_LOGIN_USER_ID = "pure_sso_login_user_id";

    String ARG_REQUEST_CODE = "arg_request_code";
    String ARG_CLOSED = "arg_closed";
    String ARG_OPEN_FROM = "arg_open_from";

    String IMAGE_RESOURCE_VERSION = "image_v2";

    String EXTRA_ARG_CONTACTS = "extra_arg_contacts_key";

    String EXTRA_ARG_ITEM_ID = "item_id";
    String EXTRA_ARG_PAGE_ID = "page_id";
    String EXTRA_ARG_URI = "arg_uri";

    String DEFAULT_SCHEME = "product";
    String HTTPS_SCHEME = "https";
    String SCHEME_ACTION_JOIN = "join";
    String SCHEME_ACTION_REGISTER = "register";
    String SCHEME_ACTION_VIEW = "view";
    String SCHEME_ACTION_LOGIN = "login";

    String ARG_TRANSACTION_FILTER_DATA = "arg_transaction_filter";

    /**
     * Display labels for amount filters: 25 entries in ascending order, from "250" to "5,000,000",
     * with grouping commas. As strings they sort and compare as text, so numeric use needs the
     * commas stripped first, e.g. "25,000" becomes 25000.
     */
    String[] TRANSACTION_FILTER_AMOUNT = new String[] {"250", "500", "750", "1000", "25,000", "50,000", "75,000", "100,000", "150,000", "200,000", "250,000", "300,000",
            "350,000", "400,000", "450,000","500,000", "600,000", "700,000", "800,000", "900,000", "1,000,000", "2,000,000", "3,000,000", "4,000,000", "5,000,000"};

    String EXTRA_ARG_MEETING_LINK_BUNDLE = "meeting_link_bundle";
    String EXTRA_ARG_APP_LINK = "app_link";

    String EXTRA_USER_ALREADY_REGISTERED = "user_already_registered";

    String USER_TAG_KEY_QR_CODE = "qrcode_url";
    String USER_TAG_KEY_INVITATION_MESSGAE = "invitation_message";

    String EXTRA_ARG_MEET = "meet";
    String EXTRA_ARG_SHOW_MEETING_DETAILS = "show_meeting_details";
    String EXTRA_ARG_QR_TOKEN = "qr_token";
    String EXTRA_ARG_INITIAL_MEMBERS = "initial_members";

    int REQUEST_CODE_BASE = 1000;
    int REQUEST_CODE_BENEFICIARYS = 202;
    int REQUEST_CODE_CURRENCYS = 203;
    int REQUEST_CODE_TYPES = 201;
    /**
     * Derived from REQUEST_CODE_BASE: 1000 + 1 = 1001 here and 1000 + 2 = 1002 below, which keeps
     * them clear of the 201–203 codes above.
     */
    int REQUEST_CODE_SCAN = REQUEST_CODE_BASE + 1;
    int REQUEST_EDIT_NAME = REQUEST_CODE_BASE + 2;
    String OPEN_FROM_SOCIAL = "open_from_social";

    /**
     * Login mode codes 100, 200 and 300 overlap the VerificationCodeAction values, so an int alone
     * doesn't say which group it belongs to.
     */
    interface LoginMode {
        int LOGIN_MODE_EMAIL = 100;
        int LOGIN_MODE_SSO = 200;
        int LOGIN_MODE_PHONE_NUMBER = 300;
    }

    interface VerificationCodeAction {
        int RESET_PWD = 100;
        int ACCESS_PORTAL_URL = 200;
        int EDIT_EMAIL = 300;
        int EDIT_PHONENUM = 400;
    }

    //domains
    String BELRAZO = ".vendor.";
    /**
     * Together with BELRAZO above, each dotted fragment is a substring of its own suffix below.
     * The dot after the name keeps ".vendor." from matching inside ".vendorcn.", and
     * BELRAZO_DOMAIN and MOXO_DOMAIN each end with their own suffix.
     */
    String MOXO = ".product.";
    String MOXTRACN = ".vendorcn.";
    String BELRAZO_DOMAIN_SUFFIX = ".vendor.example";
    String MOXO_DOMAIN_SUFFIX = ".product.example";
    String MOXTRACN_DOMAIN_SUFFIX = ".vendorcn.example";
    String BELRAZO_DOMAIN = "vendor.vendor.example";
    String MOXO_DOMAIN = "product.product.example";

    //period of unread badge number update
    int UPDATE_BADGE_NUMBER_PERIOD = 10;

    String ACTIVITY_TAG_SIGNUP = "signup";
    String ACTIVITY_TAG_SPLASH = "splash";

    int LOGO_VIEW_MAX_WIDTH = 231;
    int LOGO_VIEW_MAX_HEIGHT = 44;
    int LOGO_VIEW_PADDING_LEFT = 16;
    int LOGO_VIEW_PADDING_TOP = 10;

    String EXTRA_ARG_OBJECT_ID = "object_id";

    int MAX_QUICK_LINK_COUNT = 3;
    int MAX_QUICK_LINK_COUNT_TILE = 4;
    /**
     * 1 and 2 are separate bits and 255 sets all eight low bits, so DISPLAY_ALL contains both,
     * while 0 sets none.
     */
    int QUICK_LINK_DISPLAY_NONE = 0;
    int QUICK_LINK_DISPLAY_DASHBOARD = 1;
    int QUICK_LINK_DISPLAY_INSIDE_BINDER = 2;
    int QUICK_LINK_DISPLAY_DISPLAY_ALL = 255;

    int QUICK_LINKS_LIST_VIEW_MODE = 0;
    int QUICK_LINKS_TILE_VIEW_MODE = 1;
    int QUICK_LINKS_FULL_VIEW_MODE = 2;

    int SINGLE_CHOICE_MODE = 0;
    int MULTI_CHOICE_MODE = 1;
    /**
     * -1 lies outside 0 and 1, the values of the two choice modes above, so it can't be confused
     * with either.
     */
    int CHOICE_MODE_NONE = -1;

    String ARG_CHOICE_MODE = "choiceMode";
    String ARG_FILTER_TYPE = "filter_type";

    String QUICK_LINK_PLATFORM_ANDROID = "android";
    String QUICK_LINK_ID_JWT = "JWT";
    String QUICK_LINK_ID_STONEHAGE = "stonehage";
    String QUICK_LINK_ID_APP = "app";
}
