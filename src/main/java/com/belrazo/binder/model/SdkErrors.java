/*
 * Groups the binder SDK's integer error codes into general, HTTP-style, connection and agent,
 * quota, session and internal-user sets, as constants of one interface so any class can refer to
 * them by name. The values are plain ints, and the same number can belong to more than one name.
 */
package com.belrazo.binder.model;

public interface SdkErrors {

    // General Errors
    int SDK_ERROR_LOGIN_ACCOUNT_DEACTIVATED = 2000;
    int SDK_ERROR_SSO_ENFORCED = 2020;
    int SDK_ERROR_MALWARE_DETECTED = 2040;
    int SDK_ERROR_FILE_TYPE_NOT_SUPPORTED = 2050;
    int SDK_ERROR_VERIFICATION_CODE_EXPIRED = 2070;
    /**
     * Shares the value 2000 with SDK_ERROR_LOGIN_ACCOUNT_DEACTIVATED, so a received 2000 matches
     * both names, and the two cannot be separate case labels in the same switch.
     */
    int SDK_ERROR_USER_DISABLED = 2000;
    int SDK_ERROR_USER_NOT_REGISTERED = 2081;
    int SDK_ERROR_LOGIN_LOCKED = 2080;
    int BINDER_ERROR_LOAD_FAILED = 1001;
    int BINDER_ERROR_UPTODATE_FAILED = 1002;
    int SDK_ERROR_GROUP_SUBSCRIPTION_EXPIRED = 2010;
    int SDK_ERROR_HAS_PENDING_REQUEST = 501;
    int SDK_ERROR_UPGRADE_REQUIRE = 10;
    int SDK_ERROR_FAILED = 500;
    int SDK_ERROR_2FA_REQUIRED = 2087;
    int SDK_ERROR_USER_NOT_AUTHORIZED = 2083;
    int SDK_ERROR_NOT_EMPTY = 2084;
    int SDK_ERROR_USER_NOT_LOGIN = 2085;
    int SDK_ERROR_INVALID_USER_TYPE = 2086;

    // HTTP errors
    int SDK_ERROR_INVALID_REQUEST = 400;
    /**
     * The codes in this set follow the standard HTTP status numbers, such as 404 for not found,
     * except SDK_ERROR_USER_NOT_GROUP_MEMBER, which uses 2082.
     */
    int SDK_ERROR_INVALID_TOKEN = 401;
    int SDK_ERROR_PERMISSION = 403;
    int SDK_ERROR_NOT_FOUND = 404;
    int SDK_ERROR_INVALID_OBJECT = 406;
    int SDK_ERROR_TIMEOUT = 408;
    int SDK_ERROR_CONFLICT = 409;
    int SDK_ERROR_PRECONDITION_FAILED = 412;
    int SDK_ERROR_EXCEED_LIMIT = 413;
    int SDK_ERROR_USER_NOT_GROUP_MEMBER = 2082;
    int SDK_ERROR_TOO_MANY_REQUESTS = 429;

    // Connection and agent errors
    int CONNECTION_ERROR_DISCONNECTED = 3000;
    int CONNECTION_ERROR_NOT_CONNECTED = 10201;
    int AGENT_ERROR_INVALID_PASSCODE = 40301;
    int AGENT_ERROR_INVALID_TIMESTAMP = 40302;
    int AGENT_ERROR_INVALID_PATH = 40303;

    // QUOTAS
    int SDK_EXCEED_USER_BOARDS_MAX = 100;
    int SDK_EXCEED_BOARD_PAGES_MAX = 110;
    int SDK_EXCEED_BOARD_USERS_MAX = 120;
    int SDK_EXCEED_SESSION_USERS_MAX = 130;
    int SDK_EXCEED_MONTHLY_UPLOAD_MAX = 150;
    int SDK_EXCEED_UPLOAD_CLIENT_BODY_MAX = 160;
    int SDK_EXCEED_USER_CLOUD_MAX = 170;

    // Session Control
    int SDK_ERROR_SESSION_NOT_STARTED = 60010;
    int SDK_ERROR_SESSION_ENDED = 60020;
    int SDK_ERROR_SESSION_PASSWORD_PROTECTED = 60030;

    // Internal SDK user errors
    int MXInternalSDKUserErrorGroupExpiredInternalUser = 80000;

    int MXInternalSDKUserErrorGroupExpiredLocalUser = 80010;
}
