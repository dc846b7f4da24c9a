/*
 * Launches camera, video and crop activities on behalf of a fragment, with results returning to
 * that fragment under the given request code. Photo capture targets a file whose Uri comes from
 * FileUriParser. Read and write access on that Uri is granted both to every activity that can
 * handle the capture intent and through intent flags, so the external camera can write its output.
 * Cropping goes through the Crop builder into a fixed file named cropped in the cache directory,
 * square and at most 400 pixels per side.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

public class CameraUtil {

    /**
     * Fixed name, so each takePhoto call overwrites the previous capture in the temp folder.
     */
    public static final String FILENAME = "taken_picture.jpg";

    public static String APPLICATION_ID;

    private CameraUtil() {

    }

    public static void takePhoto(Fragment fragment, int requestCode) {
        Context context = ApplicationDelegate.getContext();
        File photo = new File(ApplicationDelegate.getTempFolder(), FILENAME);

        Uri photoUri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // put uri as extra in intent object
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // you have to explicitly grant the permission for intent
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Grants access to each resolvable package explicitly, in addition to the intent flags
        // below, so whichever camera app ends up handling the intent can write to photoUri.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, photoUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same Uri setup and permission grants as takePhoto, but for a caller-chosen file. The intent
     * is returned for the caller to start.
     */
    public static Intent takePhotoIntent(File photo) {
        Context context = ApplicationDelegate.getContext();
        Uri photoUri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // put uri as extra in intent object
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // you have to explicitly grant the permission for intent
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, photoUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Silently does nothing when there is no fragment or no activity handles video capture. No
     * output Uri is supplied, so the capture app decides where the video goes.
     */
    public static void takeVideo(Fragment fragment, int requestCode) {
        if (fragment == null)
            return;

        if (!isIntentAvailable(ApplicationDelegate.getContext(), MediaStore.ACTION_VIDEO_CAPTURE))
            return;

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fragment.startActivityForResult(intent, requestCode);
        ApplicationDelegate.getInstance().setUserInteractionEnabled(true);
    }

    /**
     * True when at least one activity matches the action under MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void cropImage(Context context, Fragment fragment, Uri uri) {
        // Output always goes to the same cropped file in the cache directory, replacing any
        // earlier crop.
        Crop.of(uri, Uri.fromFile(new File(context.getCacheDir(), "cropped")))
                .asSquare()
                .withMaxSize(400, 400)
                .start(context, fragment);
    }

    public static void cropImage(Context context, Fragment fragment, String path) {
        // Wraps a filesystem path as a file Uri before delegating.
        Uri uri = Uri.fromFile(new File(path));
        cropImage(context, fragment, uri);
    }
}
