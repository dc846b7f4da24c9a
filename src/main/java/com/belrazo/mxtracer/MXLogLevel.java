/*
 * Maps native log codes 0 to 3 to named constants through a linear scan.
 */
package com.belrazo.mxtracer;

/**
 * Level of a native log line. The native side passes it as an int; valueOf(int) maps it back, and
 * a code with no constant gives None, which MXTracer drops.
 */
public enum MXLogLevel {
    None(0),
    Error(1),
    Warn(2),
    Info(3);

    private final int mValue;

    MXLogLevel(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static MXLogLevel valueOf(int value) {
        for (MXLogLevel level : MXLogLevel.values()) {
            if (level.getValue() == value) {
                return level;
            }
        }
        // An unknown code such as 5 gives None, the same as code 0.
        return None;
    }
}
