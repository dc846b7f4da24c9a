/*
 * Immutable value object: both numbers are fixed in the constructor and only read back through the
 * getters, and nothing ties timeLeft to maxDuration.
 */
package com.belrazo.sdk.meet.model;

/**
 * Sent to a meet session's will-expire listener: the longest the meet may last and the time left,
 * both in minutes.
 */
public class MeetExpiredData {
    private final long maxDuration;
    private final long timeLeft;

    public MeetExpiredData(long maxDuration, long timeLeft) {
        this.maxDuration = maxDuration;
        this.timeLeft = timeLeft;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public long getTimeLeft() {
        return timeLeft;
    }
}
