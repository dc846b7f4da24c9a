/*
 * Builds immutable SessionError values. It also converts the co-browse (CBProvider), DSProvider
 * and video (AVProvider) engine codes into session codes. The constructor is private, so every
 * value comes from a getError factory. Each converter maps an engine enum to a code and passes it
 * to getError, which takes the message from messageOf. A null engine code maps to 1.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;
import com.belrazo.mxcb.CBProvider;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxvideo.AVProvider;

/**
 * The SessionError of the meet SDK, and the conversions of the media engines' error codes into
 * session error codes.
 */
public class SessionErrorImp implements SessionError {

    /**
     * Set only in the constructor, so every instance is immutable.
     */
    private final int errorCode;
    private final String errorMessage;

    private SessionErrorImp(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The error with the standard message of its code.
     */
    public static SessionError getError(int errorCode) {
        // getError(259) carries "Invalid session"; getError(9999) carries "Error 9999".
        return new SessionErrorImp(errorCode, messageOf(errorCode));
    }

    /**
     * The error with the given message; an empty message falls back to the standard one.
     */
    public static SessionError getError(int errorCode, String errorMessage) {
        // Both null and "" fall back; a whitespace-only message is kept as given.
        if (errorMessage == null || errorMessage.isEmpty()) {
            return getError(errorCode);
        }
        return new SessionErrorImp(errorCode, errorMessage);
    }

    public static SessionError fromCBErrorCode(CBProvider.CBErrorCode code) {
        if (code == null) {
            // 1 has no case in messageOf, so the message reads "Error 1".
            return getError(1);
        }
        // The general codes 0, 2, 4 and 5 are shared with the other converters; INVALID_STATE
        // always maps to 260.
        switch (code) {
            case NO_ERROR:
                return getError(0);
            case INVALID_PARAM:
                return getError(2);
            case INVALID_STATE:
                return getError(ERR_SESSION_COMPONENT_INVALID);
            case TIMEOUT_JOINSERVER:
                return getError(4);
            case PENDING_CALL:
                return getError(5);
            case START_CB_DENIED:
            case STOP_CB_DENIED:
                // Start and stop denials both become 2052, "Co-browse is unavailable".
                return getError(2052);
            default:
                // Keeps the engine's number in the message; a code whose getValue() is 7 gives
                // "Co-browse failed, code 7" under 2049.
                return getError(2049, "Co-browse failed, code " + code.getValue());
        }
    }

    public static SessionError fromDSErrorCode(DSProvider.DSErrorCode code) {
        if (code == null) {
            return getError(1);
        }
        // Any unlisted code becomes 522 with its standard message, and the engine's own number is
        // not kept.
        switch (code) {
            case NO_ERROR:
                return getError(0);
            case INVALID_PARAM:
                return getError(2);
            case INVALID_STATE:
                return getError(ERR_SESSION_COMPONENT_INVALID);
            case PENDING_CALL:
                return getError(5);
            default:
                return getError(522);
        }
    }

    public static SessionError fromAVErrorCode(AVProvider.AVErrorCode code) {
        if (code == null) {
            return getError(1);
        }
        // Only three codes have their own mapping; every other code becomes 1286, "Video
        // disconnected".
        switch (code) {
            case INVALID_PARAM:
                return getError(2);
            case INVALID_STATE:
                return getError(ERR_SESSION_COMPONENT_INVALID);
            case ERR_VIDEO_NO_DEVICE:
                return getError(1281);
            default:
                return getError(1286);
        }
    }

    private static String messageOf(int errorCode) {
        // A code with no case gets "Error <code>", so the message is never null.
        switch (errorCode) {
            case 0:
                return "No error";
            case 2:
                return "Invalid parameter";
            case 4:
                return "Timeout";
            case 5:
                return "Another call is pending";
            case 257:
                return "Server error";
            case 258:
                return "Another meet is in progress";
            case 259:
                return "Invalid session";
            case ERR_SESSION_COMPONENT_INVALID:
                return "Component is not started";
            case 261:
                return "Component is not ready";
            case 274:
                return "Not in session";
            case 513:
                return "No sharing page";
            case 514:
                return "Screen share is unavailable";
            case 515:
                return "No screen share in progress";
            case 516:
                return "Not the presenter";
            case 522:
                return "Screen share disconnected";
            case 769:
                return "File presenting is unavailable";
            case 770:
                return "Failed to get presenter";
            case ERR_FILE_PRESENTING_FILE_NOT_EXIST:
                return "File not exist";
            case 772:
                return "Failed to upload file";
            case 773:
                return "Failed to start file sharing";
            case 774:
                return "Failed to share file";
            case 775:
                return "File conversion failed";
            case 784:
                return "No sharing page found";
            case 1281:
                return "No video device";
            case 1282:
                return "Video is unavailable";
            case 1286:
                return "Video disconnected";
            case 1296:
                return "Video not joined";
            case 2049:
                return "Co-browse failed";
            case 2050:
                return "Co-browse is not available now";
            case 2051:
                return "Invalid URL";
            case 2052:
                return "Co-browse is unavailable";
            default:
                return "Error " + errorCode;
        }
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Quotes the message so that empty or padded text stays visible in logs.
        return "SessionError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
