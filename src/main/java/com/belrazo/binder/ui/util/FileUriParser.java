/*
 * Static conversions between File and Uri. fileToUri makes a shareable Uri. getPath,
 * uriToCacheFilepath and parseFileInfo each handle a file Uri straight from its path and turn to
 * the content resolver otherwise. getPath only reads what the media store reports, while
 * uriToCacheFilepath copies the content so there is always a local path when it can be read.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.belrazo.binder.model.util.FileUriUtil;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Converts between local files and Uris: a file is shared as a content Uri of the app's file
 * provider; a Uri is turned into a local path, or copied into the cache when it has none.
 */
public class FileUriParser {
    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = "FileUriParser";

    /**
     * A content Uri of the app's file provider ("<package>.fileprovider"); a plain file Uri when
     * the app declares no such provider.
     */
    public static Uri fileToUri(Context context, File file) {
        try {
            // The authority must match a provider declared by the app, and the file must lie under
            // one of its configured paths; otherwise IllegalArgumentException is thrown.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "fileToUri: no file provider for {}", file);
            return Uri.fromFile(file);
        }
    }

    /**
     * The local path behind a file Uri, or the media store's data column of a content Uri; null
     * when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri's path is the local path itself.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks only for the data column.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // A missing column gives -1 and the method falls through to null.
                    if (index >= 0) {
                        // The column's value itself may be null.
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // Any failure, for example a refused permission, is logged and ends in null.
                Log.w(TAG, "getPath: uri={}, error={}", uri, e.getMessage());
            } finally {
                // The cursor is closed on every path, including the early return.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Other schemes, such as http, have no local path here.
        return null;
    }

    /**
     * A local path with the Uri's content: a file Uri's own path, otherwise a copy in the cache
     * folder under the Uri's file name. Null when the content cannot be read.
     */
    public static String uriToCacheFilepath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri is not copied.
            return uri.getPath();
        }
        String name = FileUriUtil.getFileName(context, uri);
        if (TextUtils.isEmpty(name)) {
            // With no name from the Uri, the copy gets a random name without an extension.
            name = UUID.randomUUID().toString();
        }
        // Each call copies into its own random subfolder, so two Uris with the same file name
        // never overwrite each other and the name stays intact.
        File dir = new File(context.getCacheDir(), UUID.randomUUID().toString());
        // If the folder cannot be made, opening the output fails with an IOException and the
        // result is null.
        dir.mkdirs();
        File target = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A provider that yields no stream gives null.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The absolute path of the finished copy.
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "uriToCacheFilepath: uri={}, error={}", uri, e.getMessage());
            // A failed read or write gives null.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The file's description: from its path for a file Uri, from the content resolver otherwise.
     */
    public static FileInfo parseFileInfo(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // For a file Uri the description is built from its path.
            return FileInfo.fromPath(uri.getPath());
        }
        // Every other scheme goes through the content resolver.
        return FileInfo.fromUri(context, uri);
    }
}
