/*
 * Follows the same dispatch pattern as FileUtilsCompat, but the cut-over is API 24 (N): from N
 * upward calls go to Commons IO IOUtils, and below it to LegacyIOUtils, with identical arguments
 * and no shared state.
 */
package com.belrazo.util;

import android.os.Build;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

public class IOUtilsCompat {
    /**
     * Commons IO ignores null and swallows any IOException thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IOUtils.closeQuietly(closeable);
        } else {
            LegacyIOUtils.closeQuietly(closeable);
        }
    }

    /**
     * Reads to the end of the stream without closing it, so the caller still owns input.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return IOUtils.toByteArray(input);
        } else {
            return LegacyIOUtils.toByteArray(input);
        }
    }

    public static String toString(InputStream input, Charset encoding) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return IOUtils.toString(input, encoding);
        } else {
            return LegacyIOUtils.toString(input, encoding);
        }
    }

    /**
     * Commons IO opens the URI as a URL and reads the whole response using the given charset.
     */
    public static String toString(URI uri, Charset encoding) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return IOUtils.toString(uri, encoding);
        } else {
            return LegacyIOUtils.toString(uri, encoding);
        }
    }
}
