/*
 * Converts between RRULE text and RepeatEntity in both directions. Frequency codes 1, 2 and 3 map
 * to DAILY, WEEKLY and MONTHLY, with 0 meaning no repeat; end type 5 carries an UNTIL date and end
 * type 4 carries none. Weekly days travel as names from AndroidUtils.getWeekName, and monthly days
 * as decimal strings. On read, the UNTIL conversion shifts by the default zone's raw offset one
 * way, and on write it shifts back.
 */
package app.ical;

import android.text.TextUtils;

import com.google.ical.values.DateTimeValue;
import com.google.ical.values.DateTimeValueImpl;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;
import com.belrazo.binder.ui.app.IcalProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.RepeatEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class RRuleIcalProvider implements IcalProvider {
    /**
     * Added before parsing when missing and stripped from toIcal output, so stored rules carry no
     * prefix.
     */
    private final String RRULE_PREFIX = "RRULE:";

    /**
     * Compares the name against each Calendar weekday's name in turn; anything unmatched, null
     * included, becomes Sunday.
     */
    private Weekday weekdayFromName(String name) {
        if ( AndroidUtils.getWeekName(Calendar.SUNDAY).equals(name) ) {
            return Weekday.SU;
        }

        if ( AndroidUtils.getWeekName(Calendar.MONDAY).equals(name) ) {
            return Weekday.MO;
        }

        if ( AndroidUtils.getWeekName(Calendar.TUESDAY).equals(name) ) {
            return Weekday.TU;
        }

        if ( AndroidUtils.getWeekName(Calendar.WEDNESDAY).equals(name) ) {
            return Weekday.WE;
        }

        if ( AndroidUtils.getWeekName(Calendar.THURSDAY).equals(name) ) {
            return Weekday.TH;
        }

        if ( AndroidUtils.getWeekName(Calendar.FRIDAY).equals(name) ) {
            return Weekday.FR;
        }

        if ( AndroidUtils.getWeekName(Calendar.SATURDAY).equals(name) ) {
            return Weekday.SA;
        }

        return Weekday.SU;
    }

    /**
     * Each name becomes a WeekdayNum with ordinal 0, so no position such as first or last is
     * attached.
     */
    private List<WeekdayNum> toWeekdayNums(List<String> days) {
        List<WeekdayNum> numbers = new ArrayList<WeekdayNum>();
        for ( String weekName : days ) {
            numbers.add(new WeekdayNum(0, weekdayFromName(weekName)));
        }

        return numbers;
    }

    /**
     * Ordinals are dropped, so every entry for a weekday yields the same name; null entries are
     * skipped and a null wday falls back to Sunday.
     */
    private List<String> toWeekdayNames(List<WeekdayNum> numbers) {
        List<String> names = new ArrayList<String>();
        if ( numbers == null ) {
            return names;
        }

        for ( WeekdayNum num : numbers ) {
            if ( num == null ) {
                continue;
            }

            if ( Weekday.SU == num.wday) {
                names.add(AndroidUtils.getWeekName(Calendar.SUNDAY));
            } else if ( Weekday.MO == num.wday) {
                names.add(AndroidUtils.getWeekName(Calendar.MONDAY));
            } else if ( Weekday.TU == num.wday) {
                names.add(AndroidUtils.getWeekName(Calendar.TUESDAY));
            } else if ( Weekday.WE == num.wday) {
                names.add(AndroidUtils.getWeekName(Calendar.WEDNESDAY));
            } else if ( Weekday.TH == num.wday) {
                names.add(AndroidUtils.getWeekName(Calendar.THURSDAY));
            } else if ( Weekday.FR == num.wday) {
                names.add(AndroidUtils.getWeekName(Calendar.FRIDAY));
            } else if ( Weekday.SA == num.wday) {
                names.add(AndroidUtils.getWeekName(Calendar.SATURDAY));
            } else {
                names.add(AndroidUtils.getWeekName(Calendar.SUNDAY));
            }
        }

        return names;
    }

    /**
     * RRule content to {@link RepeatEntity}
     */
    @Override
    public RepeatEntity fromRRule(final String rrule) {
        // An empty or null rule leaves the entity with frequency type 0, no repeat.
        RepeatEntity entity = new RepeatEntity(0, 4);
        if ( TextUtils.isEmpty(rrule) ) {
            entity.setFreqType(0);
        } else {
            try {
                String newRRule = rrule;
                if ( !rrule.contains(RRULE_PREFIX) ) {
                    newRRule = RRULE_PREFIX + rrule;
                }

                RRule rule = new RRule(newRRule);
                entity.setSelectDays(null);
                Frequency freq = rule.getFreq();
                if ( freq == Frequency.DAILY ) {
                    entity.setFreqType(1);
                    // Only daily and weekly rules copy INTERVAL; monthly rules never do, and any
                    // other frequency leaves the type as constructed.
                    entity.setInterval(rule.getInterval());
                } else if ( freq == Frequency.WEEKLY ) {
                    entity.setFreqType(2);
                    List<String> selectDays = toWeekdayNames(rule.getByDay());
                    entity.setSelectDays(selectDays);
                    entity.setInterval(rule.getInterval());
                } else if ( freq == Frequency.MONTHLY ) {
                    entity.setFreqType(3);
                    // Monthly days come from BYMONTHDAY as decimal strings, for example 1 and 15
                    // become "1" and "15".
                    List<String> selectDays = toStringList(rule.getByMonthDay());
                    entity.setSelectDays(selectDays);
                }

                DateTimeValue value = (DateTimeValue) rule.getUntil();
                if ( value != null ) {
                    entity.setEndType(5);
                    // The UNTIL fields are set on a default-zone calendar and the raw offset is
                    // then added, so the fields end up read as UTC. Example: at a raw offset of +2
                    // hours, fields of 10:00 give local 10:00, which is 08:00 UTC, and adding 2
                    // hours yields 10:00 UTC.
                    Calendar cal = new GregorianCalendar();
                    cal.set(Calendar.YEAR, value.year());
                    cal.set(Calendar.MONTH, value.month() - 1);
                    cal.set(Calendar.DAY_OF_MONTH, value.day());
                    cal.set(Calendar.HOUR_OF_DAY, value.hour());
                    cal.set(Calendar.MINUTE, value.minute());
                    cal.set(Calendar.SECOND, value.second());
                    cal.set(Calendar.MILLISECOND, 0);
                    Date end = new Date(cal.getTimeInMillis() + TimeZone.getDefault().getRawOffset());
                    entity.setEndDate(end);
                } else {
                    entity.setEndType(4);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return entity;
    }

    /**
     * {@link RepeatEntity} to RRule content
     */
    @Override
    public String toRRule(final RepeatEntity entity) {
        String rruleContent = "";
        // Null entities and frequency type 0 both produce an empty string.
        if ( entity == null || entity.getFreqType() == 0 ) {
            return rruleContent;
        }

        RRule rule = buildRRule(entity);
        // toIcal prefixes RRULE:, which is removed here to match the prefix-free form that
        // fromRRule accepts.
        rruleContent = rule.toIcal().replace(RRULE_PREFIX, "");

        return rruleContent;
    }

    /**
     * A null array yields an empty list rather than null.
     */
    private List<String> toStringList(int[] days) {
        List<String> list = new ArrayList<String>();
        if ( days == null ) {
            return list;
        }

        for ( int i = 0; i < days.length; i++ ) {
            list.add(String.valueOf(days[i]));
        }
        return list;
    }

    private RRule buildRRule(final RepeatEntity repeatEntity) {
        RRule rule = new RRule();
        rule.setWkSt(Weekday.SU); // Set first day is Sunday.
        if ( repeatEntity.getFreqType() == 1 ) {
            rule.setFreq(Frequency.DAILY);
            rule.setInterval(repeatEntity.getInterval());
        } else if ( repeatEntity.getFreqType() == 2 ) {
            rule.setFreq(Frequency.WEEKLY);
            rule.setInterval(repeatEntity.getInterval());
            rule.setByDay(toWeekdayNums(repeatEntity.getSelectDays()));
        } else if ( repeatEntity.getFreqType() == 3 ) {
            rule.setFreq(Frequency.MONTHLY);
            // Each selected day must be a decimal integer string, as toStringList produces.
            int[] days = toIntArray(repeatEntity.getSelectDays());
            rule.setByMonthDay(days);
        }

        if ( repeatEntity.getEndType() == 5 ) {
            Calendar cal = new GregorianCalendar();
            // Reverses the shift in fromRRule: subtracting the raw offset makes the default-zone
            // fields show the end date's UTC time. Example: 10:00 UTC at +2 hours becomes 08:00
            // UTC, which shows locally as 10:00. Under daylight saving, the local fields differ by
            // the extra hour.
            cal.setTimeInMillis(repeatEntity.getEndDate().getTime() - TimeZone.getDefault().getRawOffset());
            DateTimeValue value = new DateTimeValueImpl(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
            rule.setUntil(value);
        } else {
            // Every end type other than 5 clears UNTIL, so the rule repeats without end.
            rule.setUntil(null);
        }
        return rule;
    }

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric entry and nothing here
     * catches it; a null list throws as well.
     */
    private int[] toIntArray(List<String> days) {
        int[] result = new int[days.size()];
        int index = 0;
        for ( String val : days ) {
            result[index] = Integer.parseInt(val);
            index++;
        }

        return result;
    }
}
