/*
 * Describes a repetition with a frequency type, an interval, an end type with an optional end
 * date, and a list of selected day strings. The int constants give the values for the two types: 0
 * to 3 for frequency and 4 and 5 for the end. Both constructors start with an empty day list, and
 * getSelectDays recreates one if null was set, so callers always receive a list.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class RepeatEntity {
    public static final String NAME = "RepeatEntity";
    private int freqType; // Frequently type: daily, weekly, monthly.
    private int endType; // End type: Never end, End on. specific day.
    /**
     * Stored as given; getInterval reports 1 in place of any value of 0 or less.
     */
    private int interval;

    private Date endDate;
    private List<String> selectDays;

    //Type defined to support the repeat mechanism
    public static final int FREQUENCY_TYPE_NEVER = 0;
    public static final int FREQUENCY_TYPE_DAILY = 1;
    public static final int FREQUENCY_TYPE_WEEKLY = 2;
    public static final int FREQUENCY_TYPE_MONTHLY = 3;
    public static final int END_TYPE_NEVER = 4;
    public static final int END_TYPE_ON_DATE = 5;

    public RepeatEntity() {
        selectDays = new ArrayList<>();
    }

    public RepeatEntity(int freqType, int endType) {
        this.freqType = freqType;
        this.endType = endType;
        selectDays = new ArrayList<>();
    }

    public int getFreqType() {
        return freqType;
    }

    public void setFreqType(int freqType) {
        this.freqType = freqType;
    }

    public int getEndType() {
        return endType;
    }

    public void setEndType(int endType) {
        this.endType = endType;
    }

    /**
     * For example, a stored interval of 0 or -2 gives 1 and a stored 3 gives 3. The field itself
     * is not changed.
     */
    public int getInterval() {
        return interval <= 0 ? 1 : interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Resets the interval to 1 and empties the current day list in place, so anyone holding that
     * list sees it empty. Frequency type, end type and end date are kept.
     */
    public void clear() {
        interval = 1;
        if (selectDays != null) {
            selectDays.clear();
        }
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Never returns null: a null set through setSelectDays is replaced by a new empty list on
     * first read. The stored list itself is returned, so changes to it change this entity.
     */
    public List<String> getSelectDays() {
        if (selectDays == null) {
            selectDays = new ArrayList<>();
        }
        return selectDays;
    }

    /**
     * Stores the given list itself, including null.
     */
    public void setSelectDays(List<String> selectDays) {
        this.selectDays = selectDays;
    }

}
