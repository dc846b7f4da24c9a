/*
 * Declares one parse call taking iCal text, zone ids and a time range, returning longs.
 */
package com.belrazo.isdk.core;

public interface IcalParser {
    public abstract long[] parse(String tzid, String ical, String icaltzid, long from, long to, long base, boolean all_day);
}
