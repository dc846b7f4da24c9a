/*
 * Null-tolerant collection helpers for checks and log lines: isEmpty treats a null collection as
 * empty, and toString prints it as "null".
 */
package com.belrazo.binder.model.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Lists the elements for a log line, e.g. "[a, b]"; "null" for a null collection.
     */
    public static String toString(Collection<?> collection) {
        if (collection == null) {
            return "null";
        }
        // Delegates to the collection's own toString, so how each element looks depends on that
        // element.
        return collection.toString();
    }
}
