/*
 * Writes the regular files of an array into a new zip archive, naming each entry by the file's
 * name alone, with no folder path.
 */
package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive, each under its own name.
 */
public class ZipFileUtil {

    public static void compressFiles(File[] files, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            // One 8 KB buffer, reused for every file.
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Null elements, folders and missing files are skipped without any error.
                if (file == null || !file.isFile()) {
                    continue;
                }
                // Two files with the same name make this call throw a ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            // Closing the stream writes out the end of the archive. It runs even when a read
            // fails, so the stream is not left open.
            out.close();
        }
    }
}
