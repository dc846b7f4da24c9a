/*
 * An hours entry keyed by a day-of-year string instead of a weekday, with no check on its format.
 */
package com.belrazo.binder.model.vo;

public class SpecialHourConfig extends AbsHourConfig {

    private String dayOfYear;

    public String getDayOfYear() {
        return dayOfYear;
    }

    public void setDayOfYear(String dayOfYear) {
        this.dayOfYear = dayOfYear;
    }
}
