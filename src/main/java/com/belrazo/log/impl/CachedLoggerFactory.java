package com.belrazo.log.impl;

import com.belrazo.log.LoggerFactory;
import com.belrazo.log.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Logger factory that caches logger instances by their abbreviated name. The cache is created per factory
 * instance, so each factory instance caches its loggers separately.
 * 
 */
public class CachedLoggerFactory implements LoggerFactory {

    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    /**
     * Only called for names longer than 23 characters. Keeps the text after the last dot when it
     * fits in 23. Otherwise returns '*' plus the last 22 characters.
     */
    private static String abbreviateTail(String name) {
        int len = name.length();
        int indexOfLastDot = name.lastIndexOf('.');
        if (indexOfLastDot != -1 && ((len - (indexOfLastDot + 1)) <= 23)) {
            return name.substring(indexOfLastDot + 1);
        } else {
            return '*' + name.substring(len - 23 + 1);
        }
    }

    /**
     * Shortens the name of the logger to the desired value (cuts off the prefix followed by the dot from all the
     * parts from the left, to make the string meet the max lenght limitation.
     *
     * @param logName String - name of the logger to be shortened.
     * @return String - shortened logger name.
     */
    @SuppressWarnings("all")
    static String abbreviate(final String logName) {
        // A null name becomes the cache key "null".
        if (logName == null)
            return "null";

        int len = logName.length();
        if (len <= 23)
            return logName;

        // Keeps each package segment's first letter, adding '*' when the segment was longer. For
        // example, "com.belrazo.meetsdk.MxSession" (28 characters) becomes "c*.m*.m*.MxSession" (18
        // characters).
        StringBuilder buf = new StringBuilder(26);
        int iStart = 0;
        int iDot = 0;
        while ((iDot = logName.indexOf('.', iStart)) != -1) {
            buf.append(logName.charAt(iStart));
            if (iDot - iStart > 1) {
                buf.append('*');
            }
            buf.append('.');
            iStart = iDot + 1;
            len = buf.length();
            // As soon as the compressed prefix passes 23 characters, falls back to the tail form.
            if (len > 23)
                return abbreviateTail(logName);
        }

        if (len == 0) {
            return abbreviateTail(logName);
        } else {
            // A dotless name never enters the loop, so len still holds its full length, which is
            // over 23, and the tail form is used.
            int tailLen = logName.length() - iStart;
            if ((len + tailLen) <= 23) {
                buf.append(logName, iStart, logName.length());
                return buf.toString();
            } else {
                return abbreviateTail(logName);
            }
        }
    }

    @Override
    public Logger getLogger(String name) {
        // The cache is keyed by the abbreviated name, not the original.
        name = abbreviate(name);

        Logger logger = loggers.get(name);
        if (logger != null) return logger;

        logger = new NamedLogger(name);
        // Under a race, putIfAbsent keeps the first stored logger and the freshly built one is
        // discarded, so every caller gets the same instance.
        Logger oldLogger = loggers.putIfAbsent(name, logger);
        return oldLogger != null ? oldLogger : logger;
    }
}
