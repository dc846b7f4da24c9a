/*
 * Builds each message in one left-to-right pass. arrayFormat first decides whether the last
 * argument is a separate Throwable by comparing the argument count with countPlaceholders, then
 * copies the pattern text between successive "{}" markers into a StringBuilder, appending each
 * argument through appendArg. The text and the detached Throwable travel together in a
 * FormattingTuple, which Log unpacks.
 */
package com.belrazo.util;

import java.util.Arrays;

/**
 * Fills "{}" placeholders with arguments in order, e.g. ("a={} b={}", 1, 2) gives "a=1 b=2".
 * A placeholder with no argument left stays "{}", extra arguments are dropped, and a Throwable
 * given as the last argument with no placeholder left for it is returned apart as the throwable.
 */
public final class MessageFormatter {

    private static final String DELIM = "{}";

    private MessageFormatter() {
    }

    public static FormattingTuple arrayFormat(String messagePattern, Object[] argArray) {
        Throwable throwable = null;
        int argCount = argArray == null ? 0 : argArray.length;
        // The Throwable is split off only when it cannot fill a placeholder. For example, ("failed
        // {}", id, ex) has 1 placeholder and 2 arguments, so ex becomes the throwable; with
        // ("failed {}", ex) the counts are equal, so ex is printed into the message instead.
        if (argCount > 0 && argArray[argCount - 1] instanceof Throwable
                && countPlaceholders(messagePattern) < argCount) {
            throwable = (Throwable) argArray[argCount - 1];
            argCount--;
        }
        // Returns the pattern untouched. For example, ("boom", ex) has 0 placeholders, fewer than
        // 1 argument, so ex is split off, argCount drops to 0, and "boom" comes back with ex.
        if (messagePattern == null || argCount == 0) {
            return new FormattingTuple(messagePattern, throwable);
        }

        StringBuilder sb = new StringBuilder(messagePattern.length() + 50);
        int start = 0;
        for (int i = 0; i < argCount; i++) {
            int j = messagePattern.indexOf(DELIM, start);
            if (j == -1) {
                break;
            }
            sb.append(messagePattern, start, j);
            appendArg(sb, argArray[i]);
            // Searching resumes after the marker just filled in the pattern, so "{}" inside an
            // argument's own text, which goes only into sb, is never replaced.
            start = j + DELIM.length();
        }
        // Adds the rest of the pattern after the last filled marker, including any markers that
        // were left unfilled.
        sb.append(messagePattern, start, messagePattern.length());
        return new FormattingTuple(sb.toString(), throwable);
    }

    private static int countPlaceholders(String messagePattern) {
        int count = 0;
        if (messagePattern != null) {
            // Counts non-overlapping matches: "{}{}" counts 2, and "{{}}" counts 1.
            int i = messagePattern.indexOf(DELIM);
            while (i != -1) {
                count++;
                i = messagePattern.indexOf(DELIM, i + DELIM.length());
            }
        }
        return count;
    }

    private static void appendArg(StringBuilder sb, Object arg) {
        // Arrays are printed by content, since an array's own toString shows only its type and
        // hash.
        if (arg != null && arg.getClass().isArray()) {
            if (arg instanceof Object[]) {
                // deepToString also expands nested arrays.
                sb.append(Arrays.deepToString((Object[]) arg));
            } else if (arg instanceof int[]) {
                sb.append(Arrays.toString((int[]) arg));
            } else if (arg instanceof long[]) {
                sb.append(Arrays.toString((long[]) arg));
            } else if (arg instanceof byte[]) {
                sb.append(Arrays.toString((byte[]) arg));
            } else if (arg instanceof boolean[]) {
                sb.append(Arrays.toString((boolean[]) arg));
            } else if (arg instanceof char[]) {
                sb.append(Arrays.toString((char[]) arg));
            } else if (arg instanceof short[]) {
                sb.append(Arrays.toString((short[]) arg));
            } else if (arg instanceof float[]) {
                sb.append(Arrays.toString((float[]) arg));
            } else {
                // Every other primitive array type was tested above, so only double[] can reach
                // this branch.
                sb.append(Arrays.toString((double[]) arg));
            }
            return;
        }
        try {
            // A null argument appends the text "null".
            sb.append(arg);
        } catch (Throwable t) {
            // A toString that throws must not break the log line.
            sb.append("[FAILED toString()]");
        }
    }

    /**
     * The formatted message, and the Throwable given as the last argument if any.
     */
    public static final class FormattingTuple {
        private final String message;
        private final Throwable throwable;

        FormattingTuple(String message, Throwable throwable) {
            this.message = message;
            this.throwable = throwable;
        }

        public String getMessage() {
            return message;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }
}
