/*
 * Describes one cell of a calendar list: its date, whether a meeting falls on it, whether it is
 * selected, and whether it is hidden.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

public class CalendarListItem {
    private Date date;
    private boolean meetExist = false;
    private boolean hide = false;
    private boolean selected;

    /**
     * Builds a cell with no date: getDate returns null and meetExist stays false, so code reading
     * such a cell cannot rely on a date.
     */
    public CalendarListItem(boolean hide) {
        this.hide = hide;
    }

    public CalendarListItem(Date date, boolean meetExist) {
        this.date = date;
        this.meetExist = meetExist;
    }

    public Date getDate() {
        return date;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isMeetExist() {
        return meetExist;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setMeetExist(boolean exist) {
        this.meetExist = exist;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
