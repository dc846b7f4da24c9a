/*
 * Stream helpers built on plain java.io: closeQuietly swallows close errors, toByteArray drains a
 * stream into memory, and both toString overloads decode that byte array, the URI variant opening
 * and closing its own stream around the stream variant.
 */
package com.belrazo.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;

/**
 * The stream helpers IOUtilsCompat uses below API 24, written on java.io alone.
 */
public class LegacyIOUtils {

    private LegacyIOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a RuntimeException from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
                // quietly
            }
        }
    }

    /**
     * Reads the stream to its end; the stream is not closed.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until read returns -1, so the whole content is held in memory at
        // once.
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String toString(InputStream input, Charset encoding) throws IOException {
        // A null charset falls back to the platform default charset.
        return new String(toByteArray(input), encoding != null ? encoding : Charset.defaultCharset());
    }

    public static String toString(URI uri, Charset encoding) throws IOException {
        // toURL requires an absolute URI. The stream opened here is owned by this method and is
        // closed even when reading or decoding fails.
        InputStream input = uri.toURL().openStream();
        try {
            return toString(input, encoding);
        } finally {
            closeQuietly(input);
        }
    }
}
