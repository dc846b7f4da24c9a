/*
 * Checks Log's formatting and level filter by installing a Logger that records each call as
 * "LEVEL/tag: message" and keeps the last Throwable, then asserting on those records. setUp
 * installs that Logger at the most verbose level before every test, and tearDown removes it and
 * restores the level. Both are needed because Log's logger and level are set through static calls
 * and would otherwise carry over between tests. Each test logs through Log's static methods and
 * reads lines back in call order.
 */
package com.belrazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belrazo.log.LogLevel;
import com.belrazo.sdk.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Log's {} formatting, its level filter and the Throwable given last.
 */
public class LogTest {

    /**
     * One entry per call that got past the level filter: the level letter, a slash, the tag, a
     * colon and the message, so index i is the i-th such call.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Holds the Throwable of the latest call only; a call that used a two-argument Logger method
     * overwrites it with null.
     */
    private Throwable lastThrowable;

    @Before
    public void setUp() {
        Log.setLogLevel(LogLevel.VERBOSE.getLevel());
        // Every overload forwards to add, so the one-letter prefix shows which Logger method Log
        // chose, and a null Throwable marks the overload without one.
        Log.setLogger(new Logger() {
            public void v(String tag, String msg) { add("V", tag, msg, null); }
            public void v(String tag, String msg, Throwable tr) { add("V", tag, msg, tr); }
            public void d(String tag, String msg) { add("D", tag, msg, null); }
            public void d(String tag, String msg, Throwable tr) { add("D", tag, msg, tr); }
            public void i(String tag, String msg) { add("I", tag, msg, null); }
            public void i(String tag, String msg, Throwable tr) { add("I", tag, msg, tr); }
            public void w(String tag, String msg) { add("W", tag, msg, null); }
            public void w(String tag, String msg, Throwable tr) { add("W", tag, msg, tr); }
            public void e(String tag, String msg) { add("E", tag, msg, null); }
            public void e(String tag, String msg, Throwable tr) { add("E", tag, msg, tr); }
        });
    }

    @After
    public void tearDown() {
        Log.setLogger(null);
        Log.setLogLevel(LogLevel.VERBOSE.getLevel());
    }

    private void add(String level, String tag, String msg, Throwable tr) {
        lines.add(level + "/" + tag + ": " + msg);
        lastThrowable = tr;
    }

    @Test
    public void placeholdersTakeTheArgumentsInOrder() {
        Log.i("Meet", "join meet={} as {}, muted={}", "m1", "Ann", true);
        // The int array fills the first placeholder as its contents. The second {} stays literal
        // because no argument is left for it.
        Log.d("Meet", "ids={} missing={}", new int[]{1, 2});
        // An argument with no placeholder to fill is dropped from the text.
        Log.v("Meet", "no placeholder", "dropped");
        // The cast passes one null argument rather than a null varargs array, so the placeholder
        // prints null.
        Log.w("Meet", "value={}", (Object) null);

        assertEquals("I/Meet: join meet=m1 as Ann, muted=true", lines.get(0));
        assertEquals("D/Meet: ids=[1, 2] missing={}", lines.get(1));
        assertEquals("V/Meet: no placeholder", lines.get(2));
        assertEquals("W/Meet: value=null", lines.get(3));
    }

    @Test
    public void lastThrowableBeyondThePlaceholdersGoesApart() {
        IllegalStateException boom = new IllegalStateException("boom");
        // There are two arguments but one placeholder, so the trailing exception is not used as
        // text and goes to the Logger overload that takes a Throwable.
        Log.e("Io", "copy {} failed", "a.txt", boom);
        assertEquals("E/Io: copy a.txt failed", lines.get(0));
        assertSame(boom, lastThrowable);

        // A Throwable that fills a placeholder is only text.
        Log.e("Io", "error={}", boom);
        // The text is the Throwable's toString, which is the class name then the message. Nothing
        // reaches the Throwable overload, so lastThrowable goes back to null.
        assertEquals("E/Io: error=java.lang.IllegalStateException: boom", lines.get(1));
        assertNull(lastThrowable);
    }

    @Test
    public void levelFiltersMoreVerboseLines() {
        // At INFO the debug call is dropped while info and error pass, which is why lines ends
        // with two entries.
        Log.setLogLevel(LogLevel.INFO.getLevel());
        Log.d("T", "debug {}", 1);
        Log.i("T", "info {}", 2);
        Log.e("T", "error {}", 3);
        // At NONE even an error is dropped, so the count stays at two.
        Log.setLogLevel(LogLevel.NONE.getLevel());
        Log.e("T", "nothing at NONE");

        assertEquals(2, lines.size());
        assertEquals("I/T: info 2", lines.get(0));
        assertEquals("E/T: error 3", lines.get(1));
    }

    @Test
    public void arrayFormatForServerLog() {
        // With one argument for two placeholders, the first becomes 1 and the second stays
        // literal. A null argument array returns the pattern unchanged.
        assertEquals("a=1 b={}", MessageFormatter.arrayFormat("a={} b={}", new Object[]{1}).getMessage());
        assertEquals("x", MessageFormatter.arrayFormat("x", null).getMessage());
    }
}
