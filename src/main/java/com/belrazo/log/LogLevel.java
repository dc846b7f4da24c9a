/*
 * Pairs each level with a number: NONE is 100, and values rise from ERROR (200) to VERBOSE (600).
 */
package com.belrazo.log;

public enum LogLevel {
    NONE(100),
    VERBOSE(600),
    DEBUG(500),
    INFO(400),
    WARN(300),
    ERROR(200);

    private final int mLevel;

    private LogLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

}
