/*
 * Lists SDK error kinds, each pairing a numeric code with a default message, plus standalone
 * message strings for channel and service-request failures. Codes run from 101 to 114, each used
 * once. Declaration order differs from code order (104 comes after 106), so ordinal() is not the
 * code; use getCode instead.
 */
package com.belrazo.mepsdk;

public enum MEPSDKError {
    MEPDomainsError(101, "domains not found"),
    MEPInvalidAccountError(102, "invalid account"),
    MEPNotLinkedError(103, "account not linked"),
    MEPObjectNotFoundError(105, "object not found"),
    MEPMeetEndedError(106, "meet already ended"),
    MEPNetworkError(104, "cannot connect to server"),
    MEPUnknownError(108, "unknown error"),
    MEPAuthorizedError(109, "invalid account type"),
    MEPAccountDisabledError(110, "account not active"),
    MEPAccountLockedError(111, "account locked"),
    MEPPermissionError(107, "permission denied"),
    MEPIncorrectMeetPasswordError(112, "incorrect meet password"),
    MEPAnotherMeetInProgressError(113, "Unable to join the meeting. Another meeting is in progress."),
    MEPInvalidParamError(114, "invalid parameter");
    private int code = 0;
    private String message = "";

    MEPSDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
    /**
     * Each enum constant is a single shared instance, so this changes the message that every
     * holder of that constant sees until it is set again.
     */
    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * Plain message strings, not tied to any constant's code.
     */
    public static final String ERR_MSG_INVALID_ACD_CHANNEL = "invalid channel";
    public static final String ERR_MSG_INVALID_ACD_CHANNEL_ID = "channel ID is incorrect.";
    public static final String ERR_MSG_ACD_USER_NOT_ALLOWED = "Current user not allowed, only customer can open live chat.";
    public static final String ERR_MSG_SR_USER_NOT_ALLOWED = "Current user not allowed, only customer can open service request.";
    public static final String ERR_MSG_SR_NOT_SUPPORT = "Org not support service request.";
    public static final String ERR_MSG_NO_AVAILABLE_ACD_CHANNELS = "no available channels";
    public static final String ERR_MSG_ACD_OFFICE_CLOSED = "failed to post message, is out-of-office-hours now.";
}
