/*
 * Plain holder for a meeting's name and its integer status, with no logic beyond getters and
 * setters.
 */
package com.belrazo.binder.model.entity;

public class MeetingInfo {

    //member variables
    private String meetName;
    private int meetStatus;



    public String getMeetName() {
        return meetName;
    }

    public int getMeetStatus() {
        return meetStatus;
    }

    public void setMeetName(String meetName) {
        this.meetName = meetName;
    }

    public void setMeetStatus(int meetStatus) {
        this.meetStatus = meetStatus;
    }
}
