/*
 * Routes a set of file helpers to either Apache Commons IO FileUtils or LegacyFileUtils, depending
 * on the running Android API level. Each public method is a static pass-through that forwards the
 * same arguments. On API 26 (O) and above the call goes to FileUtils; below that it goes to
 * LegacyFileUtils, so on older devices the results and exceptions come only from LegacyFileUtils.
 * The version is checked on every call, and there is no shared state and no required call order.
 */
package com.belrazo.util;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class FileUtilsCompat {
    /**
     * On API 26 and above, Commons IO rounds down to a whole unit, so 1536 bytes gives "1 KB".
     */
    public static String byteCountToDisplaySize(long size) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return FileUtils.byteCountToDisplaySize(size);
        } else {
            return LegacyFileUtils.byteCountToDisplaySize(size);
        }
    }

    /**
     * Commons IO's two-argument copyFile keeps the source's last-modified date; the three-argument
     * overload below lets the caller choose whether to keep it.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.copyFile(srcFile, destFile);
        } else {
            LegacyFileUtils.copyFile(srcFile, destFile);
        }
    }

    public static void copyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.copyFile(srcFile, destFile, preserveFileDate);
        } else {
            LegacyFileUtils.copyFile(srcFile, destFile, preserveFileDate);
        }
    }

    public static void copyInputStreamToFile(InputStream source, File destination) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.copyInputStreamToFile(source, destination);
        } else {
            LegacyFileUtils.copyInputStreamToFile(source, destination);
        }
    }

    /**
     * Returns false instead of throwing when the delete fails, and Commons IO also accepts null
     * here.
     */
    public static boolean deleteQuietly(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return FileUtils.deleteQuietly(file);
        } else {
            return LegacyFileUtils.deleteQuietly(file);
        }
    }

    /**
     * Unlike deleteQuietly, this reports failures as IOException, so callers must handle a missing
     * or undeletable file.
     */
    public static void forceDelete(File file) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.forceDelete(file);
        } else {
            LegacyFileUtils.forceDelete(file);
        }
    }

    public static void moveFile(File srcFile, File destFile) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.moveFile(srcFile, destFile);
        } else {
            LegacyFileUtils.moveFile(srcFile, destFile);
        }
    }

    /**
     * Commons IO creates missing parent directories before opening the stream, and the caller must
     * close the returned stream.
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return FileUtils.openOutputStream(file);
        } else {
            return LegacyFileUtils.openOutputStream(file);
        }
    }

    public static String readFileToString(File file, String encoding) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return FileUtils.readFileToString(file, encoding);
        } else {
            return LegacyFileUtils.readFileToString(file, encoding);
        }
    }

    /**
     * Commons IO sums a directory's contents recursively and throws IllegalArgumentException for a
     * file that does not exist.
     */
    public static long sizeOf(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return FileUtils.sizeOf(file);
        } else {
            return LegacyFileUtils.sizeOf(file);
        }
    }

    public static void write(File file, CharSequence data, String encoding) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.write(file, data, encoding);
        } else {
            LegacyFileUtils.write(file, data, encoding);
        }
    }

    /**
     * When append is true, the text is added to the end of an existing file; otherwise the file's
     * contents are replaced.
     */
    public static void write(File file, CharSequence data, String encoding, boolean append)
            throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.write(file, data, encoding, append);
        } else {
            LegacyFileUtils.write(file, data, encoding, append);
        }
    }

    public static void writeByteArrayToFile(File file, byte[] data, boolean append) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FileUtils.writeByteArrayToFile(file, data, append);
        } else {
            LegacyFileUtils.writeByteArrayToFile(file, data, append);
        }
    }
}
