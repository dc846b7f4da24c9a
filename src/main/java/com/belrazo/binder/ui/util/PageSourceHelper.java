/*
 * Turns the results of picker, camera, file and location activities into Messages for
 * ImageProcessor, which runs them in the background and hands the result to a PageSourceCallback.
 * onActivityResult is the entry point: it drops non-OK results, maps the request code to a handler
 * and, for most codes, runs that handler only from the listener passed to the share-file warning
 * check. Each handler packs the returned Intent, or its Uris or a captured file path, into the
 * message before processInBackground starts it. The progress HUD is dismissed whenever processing
 * finishes. The class also names temp image files in the app cache directory by timestamp.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PageSourceHelper {
    /**
     * Down to milliseconds, so two names created in the same millisecond collide.
     */
    public static final String FILE_NAME_FORMAT = "yyyyMMdd_HHmmssSSS";

    private static final String logTag = PageSourceHelper.class.getSimpleName();

    private PageSourceHelper() {}

    /**
     * Creates a jpg file in the temp folder, named after the current time.
     *
     * @return The temp image file.
     */
    public static File createTempImageFile() {
        SimpleDateFormat formatter = new SimpleDateFormat(FILE_NAME_FORMAT);
        String timestamp = formatter.format(new Date());
        return createTempImageFile(timestamp);
    }

    /**
     * Returns the application's cache directory, used as temp folder.
     *
     * @return the temp folder.
     */
    public static File getTempFolder() {
        // Depends on ApplicationDelegate already holding an application context.
        Context context = ApplicationDelegate.getContext();
        return context.getCacheDir();
    }

    private static void onPickImageRequest(
            final Context context, Intent data, PageSourceCallback callback) {
        // The what code and arg1 select the processing that ImageProcessor does; the returned
        // Intent travels in the bundle under "data".
        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 6;
        msg.obj = new ImageProcessor.BitmapInfo();

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);

        processInBackground(context, msg, callback);
    }

    private static void onPickPhotosViaSAFRequest(
            Context context, Intent data, PageSourceCallback callback) {
        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 2;

        Bundle bundle = new Bundle();
        // pack an arraylist with Intents with attached Uris
        ArrayList<Intent> dataList = new ArrayList<>();
        if (data != null) {
            List<Uri> uriList = MXFileUtil.getUriListFromIntent(data);
            Log.d(logTag, "onPickPhotosViaSAFRequest(), uriList={}", uriList);
            for (Uri uri : uriList) {
                Intent intent = new Intent();
                intent.setData(uri);
                dataList.add(intent);
            }
        }
        bundle.putSerializable("data", dataList);
        // keep original size
        bundle.putBoolean("original_size", true);
        msg.setData(bundle);

        processInBackground(context, msg, callback);
    }

    private static void onInsertPictureRequest(
            Context context, Intent data, PageSourceCallback callback) {
        // Returns without invoking the callback, so the caller gets no completion for this result.
        if (data == null) return;
        if (data.getData() == null) {
            Log.e(
                    logTag,
                    "onInsertPictureRequest(), it does not work well on some devices.");
            return;
        }

        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 7;
        msg.obj = new ImageProcessor.BitmapInfo();

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);

        processInBackground(context, msg, callback);
    }

    public static void onGeoLocationRequest(
            Context context, Intent data, PageSourceCallback callback) {
        if (data == null) return;

        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 8;
        msg.obj = new ImageProcessor.BitmapInfo();

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);

        processInBackground(context, msg, callback);
    }

    private static void onTakePhotoRequest(
            Context context, Intent data, PageSourceCallback callback) {
        // The result Intent is not used: the camera output is read from a fixed temp file instead.
        Log.d(logTag, "onTakePhotoRequest()");

        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 1;
        ImageProcessor.BitmapInfo bitmapInfo = new ImageProcessor.BitmapInfo();
        File tempPic = new File(ApplicationDelegate.getTempFolder(), "taken_picture.jpg");
        SimpleDateFormat formatter = new SimpleDateFormat(FILE_NAME_FORMAT);
        String timestamp = formatter.format(new Date());
        // Renaming the fixed capture file to a timestamped name keeps the next capture from
        // overwriting it.
        String path = "IMG_" + timestamp + ".jpg";
        File dest = new File(ApplicationDelegate.getTempFolder(), path);
        try {
            FileUtilsCompat.moveFile(tempPic, dest);
            bitmapInfo.originalPath = dest.getAbsolutePath();
        } catch (IOException e) {
            // If the move fails, originalPath stays unset but the message is still processed.
            e.printStackTrace();
        }

        msg.obj = bitmapInfo;
        processInBackground(context, msg, callback);
    }

    private static void onTakeVideoRequest(
            Context context, Intent data, PageSourceCallback callback) {
        // Interaction is switched off before the data check, so it is off even when the method
        // returns early.
        ApplicationDelegate.getInstance().setUserInteractionEnabled(false);
        if (data.getData() == null) {
            Log.e(
                    logTag,
                    "onTakeVideoRequest(), it does not work well on some devices.");
            return;
        }

        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 5;

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);

        processInBackground(context, msg, callback);
    }

    private static void onPickFileRequest(
            Context context, Intent data, PageSourceCallback callback) {
        Message msg = Message.obtain(null, 1011);
        msg.arg1 = 4;

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        msg.setData(bundle);

        processInBackground(context, msg, callback);
    }

    public static void onActivityResult(
            Context context, PageSourceCallback callback,
            int requestCode, int resultCode, Intent data, boolean isPublic, UserBinder binder, BinderFolder binderFolder) {
        if (resultCode != Activity.RESULT_OK) {
            // Even a cancelled video capture switches user interaction off, as the success path
            // does in onTakeVideoRequest.
            if (requestCode == 6) {
                ApplicationDelegate.getInstance().setUserInteractionEnabled(false);
            }
            return;
        }
        // Codes not listed are ignored. Code 8 runs at once, while the others run only when the
        // warning check calls the listener it is given.
        switch (requestCode) {
            case 2: // select photo
                AndroidUtils.checkIfShowShareFileWarningDialog(context, isPublic, binder, binderFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPickImageRequest(context, data, callback);
                    }
                });
                break;
            case 3: // take photo
                AndroidUtils.checkIfShowShareFileWarningDialog(context, isPublic, binder, binderFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onTakePhotoRequest(context, data, callback);
                    }
                });
                break;
            case 8: // insert photo
                onInsertPictureRequest(context, data, callback);
                break;
            case 6: // take video
                AndroidUtils.checkIfShowShareFileWarningDialog(context, isPublic, binder, binderFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onTakeVideoRequest(context, data, callback);
                    }
                });
                break;
            case 5:
                AndroidUtils.checkIfShowShareFileWarningDialog(context, isPublic, binder, binderFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPickFileRequest(context, data, callback);
                    }
                });
                break;
            case 10:
                AndroidUtils.checkIfShowShareFileWarningDialog(context, isPublic, binder, binderFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onGeoLocationRequest(context, data, callback);
                    }
                });
                break;
            case 12:
                AndroidUtils.checkIfShowShareFileWarningDialog(context, isPublic, binder, binderFolder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only this path shows the HUD before processing; processInBackground
                        // dismisses it on completion.
                        MXProgressHUD.show(context, false);
                        onPickPhotosViaSAFRequest(context, data, callback);
                    }
                });
                break;
        }
    }

    /**
     * Treats the content as non-public, with no binder or folder, for the share warning check.
     */
    public static void onActivityResult(Context context, PageSourceCallback callback, int requestCode, int resultCode, Intent data){
        onActivityResult(context, callback, requestCode, resultCode, data, false, null, null);
    }

    private static void processInBackground(
            Context context, Message msg, final PageSourceCallback callback) {
        ImageProcessor imageProcessor =
                new ImageProcessor(context) {
                    @Override
                    protected void onPostExecute(Message msg) {
                        // Dismissed on every completion, whether or not a HUD was shown for this
                        // request.
                        MXProgressHUD.dismiss();
                        // The callback is optional; without one the result is discarded.
                        if (callback != null) {
                            callback.onPostExecute(msg);
                        }
                    }
                };
        imageProcessor.execute(msg);
    }

    /**
     * Creates a jpg file with the given base name in the temp folder.
     *
     * @return The temp image file.
     */
    public static File createTempImageFile(String basename) {
        // Rejects null as well as empty names, since TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(basename)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        String imageFileName = basename + ".jpg";
        return new File(getTempFolder(), imageFileName);
    }

    /**
     * Receives the processed message on completion.
     */
    public interface PageSourceCallback {
        public void onPostExecute(Message msg);
    }
}
