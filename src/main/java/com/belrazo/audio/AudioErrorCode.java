/*
 * Codes are compared by value only. Note that 1 is not listed, so valueOf(1) gives UNKNOWN_ERROR,
 * just as valueOf(1000) does.
 */
package com.belrazo.audio;

/**
 * Errors of the audio engine. The codes travel as ints and come back through valueOf(int); a code
 * not listed gives UNKNOWN_ERROR.
 */
public enum AudioErrorCode {
    PENDING_CALL(-2),
    INVALID_PARAM(-1),
    NO_ERROR(0),
    INVALID_STATE(2),
    AUDIO_DEVICE_RECORDING(3),
    UNKNOWN_ERROR(1000);

    private int mValue = 0;

    AudioErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Scans values() in declaration order and returns the first entry with an equal code.
     */
    public static AudioErrorCode valueOf(int value) {
        for (AudioErrorCode error : AudioErrorCode.values()) {
            if (error.getValue() == value) {
                return error;
            }
        }
        return UNKNOWN_ERROR;
    }
}
