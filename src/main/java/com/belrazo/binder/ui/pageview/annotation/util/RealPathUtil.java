/*
 * Resolves a content Uri to a file path by reading the MediaStore DATA column, with one method per
 * Android API range. Each method returns the value from the first matching row, or its own default
 * when nothing is found.
 */
package com.belrazo.binder.ui.pageview.annotation.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {

    /**
     * Calls CursorLoader.loadInBackground directly, so the query runs on the calling thread.
     * Returns null when there is no cursor or no row.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the DATA
            // column.
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
        }
        return result;
    }

    /**
     * Runs the same query through ContentResolver, but the default result is an empty string
     * rather than null, and the cursor is closed afterwards.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = "";
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String filePath = "";
        // A Uri whose text contains "documents" is treated as a document Uri. Any other Uri falls
        // back to the loader query, which can return null rather than this method's empty default.
        if (String.valueOf(uri).contains("documents")) {
            String wholeID = DocumentsContract.getDocumentId(uri);
            // Split at colon, use second item in the array
            String[] parts = wholeID.split(":");
            // A document id is a type, a colon and a row id, e.g. "image:42" gives id "42". An id
            // with no colon yields the empty path.
            if (parts.length < 2) {
                return filePath;
            }
            String id = parts[1];

            String[] column = { MediaStore.Images.Media.DATA };

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            // The row id is matched against _ID in the external images table, so only images in
            // that table are found.
            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{ id }, null);
            int columnIndex = cursor.getColumnIndex(column[0]);

            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        } else {
            filePath = getRealPathFromURI_API11to18(context, uri);
        }
        return filePath;
    }
}
