/*
 * Launches system document pickers for images or videos from a fragment, and turns a content uri
 * into a file path. The two save methods only throw UnsupportedOperationException. Each picker
 * result returns to the fragment's onActivityResult under the given requestCode, and a uri from it
 * can be passed to getFilePathFromContent.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.belrazo.util.Log;

public class GalleryUtil {
    private final static String LOG_TAG = "GalleryUtil";

    private GalleryUtil() {

    }

    public static void pickPhotos(Fragment fragment, int requestCode, boolean isMultiSelection) {

        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE offers only documents that can be opened as
        // a stream. EXTRA_LOCAL_ONLY asks for items already on the device. With isMultiSelection
        // true, several picks come back in the result's ClipData instead of its data uri.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiSelection);

        fragment.startActivityForResult(intent, requestCode);
    }

    public static void pickVideos(Fragment fragment, int requestCode, boolean isMultiSelection) {
        // A null fragment makes this a silent no-op.
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiSelection);


        fragment.startActivityForResult(intent, requestCode);
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap, String locationForParentPageInfo) {
        throw new UnsupportedOperationException("<Save to Album> not supported!");
    }

    public static void saveVideoToAlbum(Context context, String locationForParentPageInfo) {
        throw new UnsupportedOperationException("<Save to Album> not supported!");
    }

    /**
     * Returns the DATA column of the first row for the uri, or null for a null uri, a null cursor,
     * no row or no DATA column. The cursor is closed before returning.
     */
    public static String getFilePathFromContent(Context ct, Uri uri) {
        if (uri == null)
            return null;

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = ct.getContentResolver().query(uri, projection, null, null, null);
        Log.d(LOG_TAG, "file path="+uri.toString());
        if (cursor == null) {
            Log.e(LOG_TAG, "Cursor is null at file path "+uri);
            return null;
        }
        String path = null;
        // getColumnIndex gives -1 when the provider has no DATA column. That is checked before
        // moveToFirst, so getString never reads a missing column.
        int index = cursor.getColumnIndex(projection[0]);
        if (index >= 0 && cursor.moveToFirst()) {
            path = cursor.getString(index);
        }
        // Reached on every path after the null-cursor check, so the cursor is always released.
        cursor.close();

        return path;
    }
}
