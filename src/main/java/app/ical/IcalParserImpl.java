/*
 * Expands a recurrence rule from a start time into millisecond instants inside an inclusive range,
 * skipping excluded dates. The start is rebuilt in the given zone at minute precision and seeds
 * the library iterator. Each instance then gets the start's seconds and milliseconds back before
 * the range and exclusion checks. The start instance can be removed at the end.
 */
package app.ical;

import com.google.ical.compat.jodatime.DateTimeIteratorFactory;
import com.google.ical.values.DateTimeValueImpl;
import com.belrazo.isdk.core.IcalParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class IcalParserImpl implements IcalParser {

    @Override
    public long[] parse(String timezoneId, String rrule, String excludeDays, long startMs, long beginRange, long endRange, boolean includeStart) {

        // The prefix is added only when it appears nowhere in the string; a null rrule throws
        // here, outside the try.
        if (!rrule.contains("RRULE:")) {
            rrule = "RRULE:" + rrule;
        }

        List<Long> items = new ArrayList<>();

        try {

            Date date = new Date(startMs);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezoneId));
            cal.setTime(date);
            // Calendar months are zero-based while Joda's run 1 to 12, hence the +1; seconds and
            // milliseconds stay zero in the seed.
            DateTime seed = new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateTimeZone.forID(timezoneId));
            Iterable<DateTime> instances = DateTimeIteratorFactory.createDateTimeIterable(rrule, seed, DateTimeZone.forID(timezoneId), true);
            Iterator<DateTime> iter = instances.iterator();
            while (iter.hasNext()) {
                DateTime dt = iter.next();
                Date d = dt.toDate();
                long actualFrom = d.getTime();

                // correct seconds and milliseconds
                GregorianCalendar gcal = new GregorianCalendar(TimeZone.getTimeZone(timezoneId));
                // Example: a start of 09:30:15.250 gives a seed of 09:30:00.000, and an instance
                // at 09:30 is moved to 09:30:15.250.
                gcal.setTimeInMillis(actualFrom);
                gcal.set(GregorianCalendar.SECOND, cal.get(Calendar.SECOND));
                gcal.set(GregorianCalendar.MILLISECOND, cal.get(Calendar.MILLISECOND));

                actualFrom = gcal.getTimeInMillis();
                if (actualFrom >= beginRange && actualFrom <= endRange) {

                    DateTimeValueImpl value = new DateTimeValueImpl(gcal.get(Calendar.YEAR), gcal.get(Calendar.MONTH) + 1, gcal.get(Calendar.DAY_OF_MONTH), gcal.get(Calendar.HOUR_OF_DAY), gcal.get(Calendar.MINUTE), gcal.get(Calendar.SECOND));
                    String s = value.toString();
                    // Keeps the text before the T separator, which is the date part, and drops the
                    // instance when excludeDays contains it.
                    String toCompare = s.substring(0, s.indexOf("T"));
                    if (!excludeDays.contains(toCompare)) {
                        items.add(actualFrom);
                    }
                } else if (actualFrom > endRange) {
                    break;
                }


            }

            if (!includeStart) {
                // The long argument boxes to Long, so this is remove(Object): it deletes the first
                // instance equal to the rebuilt start time, not an index.
                items.remove(seed.getMillis() + cal.get(Calendar.SECOND) * 1000L + cal.get(Calendar.MILLISECOND));

            }

            long[] result = new long[items.size()];
            for (int i = 0; i < items.size(); i++) {
                result[i] = items.get(i);
            }
            return result;


        } catch (Exception e) {
            // Any failure discards the instances collected so far, and the method returns an empty
            // array.
            e.printStackTrace();
        }

        return new long[0];

    }


}
