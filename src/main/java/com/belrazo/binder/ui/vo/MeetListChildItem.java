/*
 * Row model for a meet list entry, pairing a day's date and formatted key with the meet's binder.
 * The binder is fixed at construction, while the date and the day key can be replaced later
 * through setters.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Date;

/**
 * One meet of the meet list under its day: the day (date and its formatted key) and the meet's
 * binder; a day without meets has a null binder.
 */
public class MeetListChildItem {
    private Date date;
    private String day;
    private final UserBinder userBinder;

    public MeetListChildItem(Date date, String day, UserBinder userBinder) {
        this.date = date;
        this.day = day;
        this.userBinder = userBinder;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }
}
