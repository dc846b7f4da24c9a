/*
 * An hours entry keyed by a day-of-week string, with no check on its format.
 */
package com.belrazo.binder.model.vo;

public class OfficeHourConfig extends AbsHourConfig{

    private String dayOfWeek;


    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
