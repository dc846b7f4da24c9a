/*
 * Starts an external viewer activity for video or audio. Both paths build one ACTION_VIEW intent
 * with a MIME type in view, and every outcome is reported as a boolean instead of an exception.
 */
package com.belrazo.binder.model.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileUriExposedException;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.belrazo.util.Log;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * Hands media to the device's players.
 */
public class CoreDeviceUtil {
    private static final String TAG = "CoreDeviceUtil";

    private CoreDeviceUtil() {
    }

    /**
     * Plays a local video file. Returns false when no player could be started.
     */
    public static boolean playVideo(Context context, String fileName) {
        return playVideo(context, Uri.fromFile(new File(fileName)), fileName, true);
    }

    /**
     * Plays the video at the uri; its type comes from the file name's extension ("video/*" when
     * unknown). newTask starts the player in a new task, as a non-activity context requires.
     */
    public static boolean playVideo(Context context, Uri uri, String fileName, boolean newTask) {
        String type = null;
        String ext = FilenameUtils.getExtension(fileName);
        if (!TextUtils.isEmpty(ext)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        return view(context, uri, TextUtils.isEmpty(type) ? "video/*" : type, newTask);
    }

    public static boolean playAudio(Context context, Uri uri) {
        return view(context, uri, "audio/*", true);
    }

    private static boolean view(Context context, Uri uri, String type, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | FileUriExposedException e) {
            Log.w(TAG, "view: no player for {} ({})", uri, type, e);
            return false;
        }
    }
}
