/*
 * Error contract for meet callbacks; codes below 256, such as 0 to 5 in SessionErrorImp, are
 * general ones that no component owns.
 */
package com.belrazo.meetsdk;

/**
 * An error of the meet SDK: a numeric code and a readable message. Codes are grouped by
 * component: 256.. session, 512.. screen share, 768.. file presenting, 1280.. video, 2048..
 * co-browse.
 */
public interface SessionError {
    /**
     * The component was never started or has already stopped.
     */
    int ERR_SESSION_COMPONENT_INVALID = 260;

    /**
     * The file to share or upload does not exist.
     */
    int ERR_FILE_PRESENTING_FILE_NOT_EXIST = 771;

    int getErrorCode();

    String getErrorMessage();
}
