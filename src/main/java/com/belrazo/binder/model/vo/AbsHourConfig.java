/*
 * Holds one hours entry shared by the day-keyed subclasses: start and end times as plain strings
 * with no format check, plus a flag marking the period closed.
 */
package com.belrazo.binder.model.vo;

public abstract class AbsHourConfig {

    private String startTime;
    private String endTime;
    private boolean closed;

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


}
