/*
 * Maps integer call-status codes from a call log to states; codes in the 100s are in-progress
 * states and those in the 200s are the final states that isFinished accepts.
 */
package com.belrazo.sdk2.meet.model;

public enum CallState {
    INVALID(0),
    INITIALIZED(100),       // 初始化
    RINGING(110),
    CONNECTING(120),
    CONNECTED(130),
    CANCELED(200),
    NO_ANSWER(210),         // 没有接
    DECLINED(220),
    ENDED(230),             // 通话结束
    FAILED(240);

    private int value;

    CallState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares the stored codes, so the five constants from CANCELED to FAILED count as finished
     * and all others do not.
     */
    public boolean isFinished() {
        return  (value == CANCELED.value || value == NO_ANSWER.value || value == DECLINED.value ||
                value == ENDED.value || value == FAILED.value);
    }

    /**
     * Any unlisted code, 0 included, maps to INVALID.
     */
    public static CallState valueOf(int value) {
        switch (value) {
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
            default:
                return INVALID;
        }
    }
}
