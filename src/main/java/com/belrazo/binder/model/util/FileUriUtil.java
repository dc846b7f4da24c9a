/*
 * Turns Android Uris into a file name or a file extension. The Uri-based getFileName reads the
 * display name from the content resolver. When that name is empty, it falls back to the DATA path,
 * trimmed by the string-based getFileName so that only the text after the last '/' is kept.
 */
package com.belrazo.binder.model.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Uri utils
 */
public class FileUriUtil {
    public static String getFileName(Context context, Uri uri) {
        String ret = null;

        // A null context or uri yields null without touching the content resolver.
        if (context == null || uri == null) {
            return ret;
        }

        Cursor cursor = null;
        try {
            // Any exception from the query or the column reads is printed and swallowed, so the
            // method then returns whatever ret held at that point, usually null.
            cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                if(TextUtils.isEmpty(ret)) {
                    // Fallback for providers whose display name is empty: a stored path such as
                    // "/storage/pics/a.png" becomes "a.png".
                    ret = getFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the cursor is released whether
            // or not a name was found.
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    public static String getMimeType(Context context, Uri uri) {
        String extension;
        String scheme = uri.getScheme();
        // The result is a file extension, not a MIME type. For content Uris it is mapped back from
        // the resolver's MIME type, e.g. "image/jpeg" gives "jpg", and it is null when no mapping
        // exists.
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            // For other schemes the path is rebuilt as a file URL and its extension read from
            // that, e.g. "/sdcard/doc.pdf" gives "pdf".
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return extension;
    }

    // get the last index of '/'
    public static int indexOfLastSeparator(String filename) {
        if(filename == null) {
            return -1;
        } else {
            // Returns -1 when there is no '/', so the getFileName below then keeps the whole
            // string.
            int lastUnixPos = filename.lastIndexOf("/");
            return lastUnixPos;
        }
    }

    public static String getFileName(String filename) {
        // Example: "dir/sub/a.txt" has its last '/' at index 7, so substring(8) gives "a.txt". A
        // trailing '/' gives an empty string.
        return filename==null?null:filename.substring(indexOfLastSeparator(filename) + 1);
    }
}
