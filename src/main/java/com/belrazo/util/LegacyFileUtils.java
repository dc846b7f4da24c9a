/*
 * Copies, moves, deletes, measures, reads and writes files with only java.io streams and File
 * methods. Every write path funnels through the private openOutputStream, which rejects
 * directories and creates missing parent folders, and every copy goes through
 * copyInputStreamToFile. moveFile builds on copyFile and deleteQuietly, and both delete helpers
 * empty directories through cleanDirectory, which calls forceDelete on each entry, so a tree is
 * removed depth-first. Failures surface as IOException or its subclass FileNotFoundException; only
 * deleteQuietly swallows them.
 */
package com.belrazo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file helpers FileUtilsCompat uses below API 26, written on java.io alone with the results
 * Apache Commons IO gives.
 */
public class LegacyFileUtils {

    /**
     * Binary units: 1 KB is 1024 bytes, 1 MB is 1048576 and 1 GB is 1073741824.
     */
    private static final long ONE_KB = 1024;
    private static final long ONE_MB = ONE_KB * ONE_KB;
    private static final long ONE_GB = ONE_KB * ONE_MB;

    private LegacyFileUtils() {
    }

    /**
     * Rounds down to whole units, e.g. 1536 gives "1 KB" and 1000 gives "1000 bytes".
     */
    public static String byteCountToDisplaySize(long size) {
        // Units are tried from the largest down, so the first unit with a whole count wins; for
        // example, 5*1048576+1 gives "5 MB". A negative size divides to zero at every unit and is
        // printed in bytes.
        if (size / ONE_GB > 0) {
            return size / ONE_GB + " GB";
        } else if (size / ONE_MB > 0) {
            return size / ONE_MB + " MB";
        } else if (size / ONE_KB > 0) {
            return size / ONE_KB + " KB";
        }
        return size + " bytes";
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        // Keeps the source's modification time by default.
        copyFile(srcFile, destFile, true);
    }

    public static void copyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        // Both checks run before anything is opened, so a missing or directory source leaves the
        // destination untouched.
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        InputStream in = new FileInputStream(srcFile);
        try {
            // The destination is opened without append, so an existing file is truncated and
            // missing parent folders are created.
            copyInputStreamToFile(in, destFile);
        } finally {
            LegacyIOUtils.closeQuietly(in);
        }
        if (preserveFileDate) {
            // Set only after the copy has finished writing, so the writes do not move the time
            // again.
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    /**
     * The source stream is closed afterwards.
     */
    public static void copyInputStreamToFile(InputStream source, File destination) throws IOException {
        // The outer try closes the source even when the destination cannot be opened.
        try {
            OutputStream out = openOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = source.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Unlike the source, a failure while closing the destination is thrown, not
                // ignored.
                out.close();
            }
        } finally {
            LegacyIOUtils.closeQuietly(source);
        }
    }

    /**
     * Deletes a file or a directory with its content; never throws.
     */
    public static boolean deleteQuietly(File file) {
        // Null returns false without touching the file system.
        if (file == null) {
            return false;
        }
        try {
            // File.delete removes only empty directories, so the content goes first. If emptying
            // fails the error is ignored, and the delete below then fails on what is left and
            // returns false.
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
        } catch (Exception ignored) {
            // quietly
        }
        try {
            return file.delete();
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            cleanDirectory(file);
        }
        // Read before the delete so that a failure can tell a missing file, reported as
        // FileNotFoundException, from one that could not be removed.
        boolean exists = file.exists();
        if (!file.delete()) {
            if (!exists) {
                throw new FileNotFoundException("File does not exist: " + file);
            }
            throw new IOException("Unable to delete file: " + file);
        }
    }

    /**
     * Renames when it can, otherwise copies and deletes the source. An existing destination is an
     * error.
     */
    public static void moveFile(File srcFile, File destFile) throws IOException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (destFile.exists()) {
            throw new IOException("Destination '" + destFile + "' already exists");
        }
        // renameTo can fail, for example across file systems. The fallback copy also keeps the
        // modification time.
        if (!srcFile.renameTo(destFile)) {
            copyFile(srcFile, destFile);
            if (!srcFile.delete()) {
                // Removes the copy so the file is not left in both places; the source stays as it
                // was.
                deleteQuietly(destFile);
                throw new IOException("Failed to delete original file '" + srcFile + "' after copy to '" + destFile + "'");
            }
        }
    }

    /**
     * Creates the parent folders as needed.
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        return openOutputStream(file, false);
    }

    public static String readFileToString(File file, String encoding) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // encoding is a charset name; an unknown name throws UnsupportedEncodingException,
            // which is an IOException.
            return new String(LegacyIOUtils.toByteArray(in), encoding);
        } finally {
            LegacyIOUtils.closeQuietly(in);
        }
    }

    /**
     * The length of a file, or the summed length of a directory's files.
     */
    public static long sizeOf(File file) {
        if (!file.exists()) {
            throw new IllegalArgumentException(file + " does not exist");
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be read, and such a directory counts as
        // zero bytes. Subdirectories are summed recursively.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }

    public static void write(File file, CharSequence data, String encoding) throws IOException {
        write(file, data, encoding, false);
    }

    public static void write(File file, CharSequence data, String encoding, boolean append) throws IOException {
        // Null data writes zero bytes: the file is truncated to empty, or is left unchanged when
        // appending.
        String str = data == null ? null : data.toString();
        writeByteArrayToFile(file, str == null ? new byte[0] : str.getBytes(encoding), append);
    }

    public static void writeByteArrayToFile(File file, byte[] data, boolean append) throws IOException {
        OutputStream out = openOutputStream(file, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Shared by every write path in this class; append false truncates an existing file.
     */
    private static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
        } else {
            File parent = file.getParentFile();
            // mkdirs also returns false when the folder already exists, for example if it was
            // created concurrently, so the isDirectory check separates that case from a real
            // failure.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Directory '" + parent + "' could not be created");
            }
        }
        return new FileOutputStream(file, append);
    }

    private static void cleanDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        // Unlike in sizeOf, an unreadable directory is an error here, so forceDelete never goes on
        // to delete a directory it could not empty.
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }
        for (File file : files) {
            forceDelete(file);
        }
    }
}
