/*
 * Static helpers for measuring file sizes, copying files, reading and writing text files, and
 * collecting the URIs that an Intent carries. Sizes come from FileInfo objects resolved from URIs,
 * from available() on an opened FileInputStream, or from caller-supplied arrays, and several of
 * these totals are compared against the shared 2 MB threshold. The two DecimalFormat fields are
 * created on first use and then reused by later calls. The path-based methods print I/O errors and
 * carry on, so their callers see 0, an empty string or no effect instead of an exception.
 */
package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.IOUtilsCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class MXFileUtil {

    private static final String[] sizeUnits = {"B", "KB", "MB"};
    private static DecimalFormat totalSizeFormat;
    private static DecimalFormat fileSizeFormat;
    /**
     * This is 2,097,152 bytes, and totals must be strictly above it to count as large, so exactly
     * 2 MB is not large.
     */
    public static final int THESHOLD_LARGE_FILE = 1024 * 1024 * 2; // 2MB

    public static boolean checkFileInfoValid(FileInfo fi) {
        return fi != null && fi.isValid();
    }

    /**
     * Adds up FileInfo sizes for each URI string and returns megabytes with one decimal, e.g.
     * 1,572,864 bytes gives "1.5". A null list returns "" but an empty list returns "0.0".
     */
    public static String getFileSizes(Context context, List<String> uriList) {
        long totalSize = 0L;
        if (uriList == null) {
            return "";
        }
        for (String uriString : uriList) {
            context.getContentResolver();
            Uri uri = Uri.parse(uriString);
            FileInfo fi = FileInfo.fromUri(context, uri);
            totalSize += fi.getSize();
        }
        if (totalSizeFormat == null) {
            totalSizeFormat = new DecimalFormat("0.0");
        }
        String formatedSize = totalSizeFormat.format((float)totalSize / (1024.0f * 1024.0f));
        return formatedSize;
    }

    /**
     * Sums getFileSize for each path in an int, so missing files add 0; a null list throws
     * NullPointerException in the loop.
     */
    public static boolean isFilesSizeLarger(List<String> pathList) {

        boolean isLarge = false;
        int totalSize = 0;
        for (String path : pathList) {
            int size = getFileSize(path);
            totalSize += size;
        }
        if (totalSize > THESHOLD_LARGE_FILE) {
            isLarge = true;
        }

        return isLarge;
    }

    /**
     * Chooses the unit from floor(log base 1024 of size), capped at MB so larger sizes stay in MB.
     * For example, 1536 gives 1, then 1536/1024 = 1.5, so the result is "1.5KB"; 2048 gives "2KB"
     * because the pattern drops a zero fraction. A size of 0 or less returns "0" with no unit.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= sizeUnits.length) {
            digitGroups = sizeUnits.length - 1;
        }
        if (fileSizeFormat == null) {
            fileSizeFormat = new DecimalFormat("###0.#");
        }
        String formatedSize = String.format("%s%s", fileSizeFormat.format(size / Math.pow(1024, digitGroups)),
                sizeUnits[digitGroups]);
        return formatedSize;

    }

    /**
     * A missing source makes this do nothing, and copy errors are only printed, so callers cannot
     * tell whether the copy succeeded.
     */
    public static void copyFile(String srcPath, String dstPath) {
        File srcFile = new File(srcPath);
        if (srcFile.exists()) {
            File dstFile = new File(dstPath);
            try {
                FileUtilsCompat.copyFile(srcFile, dstFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The size is taken from available() on a freshly opened stream and returned as an int. A
     * missing file, or a failure while opening, returns 0.
     */
    public static int getFileSize(String filePath) {
        int size = 0;
        File f = new File(filePath);
        if (!f.exists())
            return size;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed explicitly on success; this call also covers the case where
            // opening or available() threw.
            IOUtilsCompat.closeQuietly(fis);
        }
        return size;

    }

    /**
     * Uses the same size measurement and shows the alert only when the file exceeds the threshold;
     * a missing file raises no alert.
     */
    public static void checkLargeFileToAlert(String filePath, Context context, String alertMessage) {
        File f = new File(filePath);
        if (!f.exists()) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            int size = fis.available();
            if (size > THESHOLD_LARGE_FILE) {
                MXAlertDialog.showAlert(context, alertMessage, null);
            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtilsCompat.closeQuietly(fis);
        }
    }

    /**
     * Adds the Intent's data URI first, then each ClipData item URI that differs from it, so a
     * data URI repeated in the clip data is listed once. Repeats among the clip items themselves
     * are kept, and a null Intent gives an empty list.
     */
    public static List<Uri> getUriListFromIntent(Intent intent) {
        List<Uri> uris = new ArrayList<Uri>();
        if (intent != null) {
            Uri uri = intent.getData();
            ClipData clipData = intent.getClipData();
            if (uri != null) {
                uris.add(uri);
            }
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (item.getUri() != null && !item.getUri().equals(uri)) {
                        uris.add(item.getUri());
                    }
                }
            }
        }

        return uris;
    }

    /**
     * Reads the whole file into a buffer sized by available() and decodes it as UTF-8; any
     * exception leaves the result as "".
     */
    public static String readFileFromPath(String filePath) {
        String res = "";
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(filePath);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            IOUtilsCompat.closeQuietly(fin);
        }
        return res;
    }

    /**
     * Writes content.getBytes() in the platform default charset, replacing any existing contents
     * of the file.
     */
    public static void writeContentToFile(String filePath, String content) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            out.write(content.getBytes());
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtilsCompat.closeQuietly(out);
        }
    }

    /**
     * Example: sizes {1,000,000, 1,200,000} total 2,200,000, which exceeds 2,097,152, so this
     * returns true.
     */
    public static boolean isFileListSizeLarger(long[] dataSizes) {
        boolean isLarge = false;
        long totalSize = 0;
        for (long size : dataSizes) {
            totalSize += size;
        }
        if (totalSize > THESHOLD_LARGE_FILE) {
            isLarge = true;
        }

        return isLarge;
    }

    public static boolean isFileListSizeLarger(List<FileInfo> fileInfoList) {
        boolean isLarge = false;
        long totalSize = 0;
        for (FileInfo fi : fileInfoList) {
            totalSize += fi.getSize();
        }
        if (totalSize > THESHOLD_LARGE_FILE) {
            isLarge = true;
        }

        return isLarge;
    }
}
