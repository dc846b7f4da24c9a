/*
 * Runs media import work off the main thread. doInBackground reads an action code from the
 * incoming Message's arg1 and takes its inputs from obj and the data Bundle. It returns a new
 * Message whose obj carries a filled BitmapInfo, a list of them, or a VideoInfo. Image actions
 * share processBitmap, which resolves a path or content Uri, reads bounds, decodes (downscaled
 * above about one megapixel, with orientation adjustment on that path), and writes a working JPEG
 * plus a preview. Video actions use MediaMetadataRetriever to read the duration and a frame, then
 * write a background image sized by getSizeInFrameWithAspect and a thumbnail. The static copy,
 * thumbnail and sizing helpers need no instance.
 */
package com.belrazo.binder.ui.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.model.util.FileUriUtil;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ExifBitmapUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the first Message passed to execute is processed, and the result is always a fresh Message
 * from Message.obtain(), never the input one.
 */
public class ImageProcessor extends AsyncTask<Message, Integer, Message> {

    /**
     * Action codes are matched against Message.arg1 in doInBackground and copied into the result's
     * arg1, so the receiver can tell which request finished.
     */
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_PICK_PHOTOS = 2;
    public static final int ACTION_CREATE_RECORD = 3;
    public static final int ACTION_PICK_VIDEO = 4;
    public static final int ACTION_TAKE_VIDEO = 5;
    public static final int ACTION_PICK_PHOTO = 6;
    public static final int ACTION_INSERT_PICTURE = 7;
    public static final int ACTION_GEO_LOCATION = 8;
    private static final String TAG = "ImageProcessor";
    /**
     * Supplies the ContentResolver for every Uri read; when it is an Activity, ACTION_PICK_PHOTOS
     * checks isFinishing() to stop early.
     */
    private final Context context;
    /**
     * Holds the Message being handled, set at the start of doInBackground and read only there.
     */
    private Message currentMessage;

    public static final String EXTRA_SOURCE_FILE = "sourceFile";
    public static final String EXTRA_TARGET_FOLDER = "targetFolder";
    /**
     * Bundle key for a boolean read only by ACTION_PICK_PHOTOS, defaulting to false, which asks
     * processBitmap to keep the source file as the working path for small images.
     */
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";
    /**
     * Bundle key for the picked data: a Serializable List<Intent> for ACTION_PICK_PHOTOS, a single
     * Parcelable Intent for the other picking actions.
     */
    public static final String EXTRA_DATA = "data";

    public ImageProcessor(Context context) {
        this.context = context;
    }

    private String extractFilePathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String result;
        Log.i(TAG, "extractFilePathFromUri(), scheme = " + scheme);
        if (scheme != null) {
            if (scheme.equals("content")) {
                result = GalleryUtil.getFilePathFromContent(context, uri);
            } else {
                result = uri.getPath();
            }
        } else {
            result = uri.getPath();
        }

        Log.i(TAG, "extractFilePathFromUri(), path = " + result);

        return result;
    }

    /**
     * Streams the Uri's bytes into targetPath in 1 KB chunks, creating or overwriting the file.
     * Errors are only printed, so callers get no signal of failure and a partly written file may
     * remain. If the resolver returns no stream, no file is created.
     */
    public static void copyFileFromUriToPath(Context context, Uri uri, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (null == in) {
                return;
            }

            out = new FileOutputStream(new File(targetPath));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whatever happened, and either may still be null at this
            // point.
            IOUtilsCompat.closeQuietly(in);
            IOUtilsCompat.closeQuietly(out);
        }
    }

    /**
     * Center-crops and scales the bitmap to width x height through ThumbnailUtils, then writes it
     * as JPEG. The returned path is null if writing fails. The source bitmap stays with the
     * caller, while the thumbnail is recycled by saveBitmapToFile.
     */
    public static String createThumbnail(Bitmap bitmap, File targetFile, int width, int height, int quality) {
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        return saveBitmapToFile(thumbnail, targetFile, quality);
    }

    /**
     * Writes the bitmap as JPEG at the given quality (0 to 100) and returns the absolute path only
     * when compress() reports success. A null or recycled bitmap or a null target returns null at
     * once. The bitmap is recycled after every write attempt, so callers must not use it
     * afterwards.
     */
    private static String saveBitmapToFile(Bitmap bitmap, File targetFile, int quality) {
        if (bitmap == null || bitmap.isRecycled() || targetFile == null) {
            return null;
        }

        String imagePath = null;
        // Parent folders are created first so that opening the stream below does not fail on a
        // missing directory. A failed createNewFile is only printed, and the open below then
        // decides.
        if (!targetFile.exists()) {
            targetFile.getParentFile().mkdirs();
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(targetFile);
            boolean resault = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.close();
            if (resault) {
                imagePath = targetFile.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            try {
                if (fOut != null)
                    fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imagePath;
    }

    /**
     * Dispatches on currentMessage.arg1. Each branch sets work.what (1012 for image and video
     * picks, 1013 for ACTION_CREATE_RECORD) before checking its inputs, so a missing obj, Bundle
     * or context still yields a Message with arg1 and what set but obj null. An unknown action
     * keeps the what that Message.obtain() gives. Null or empty params return null.
     */
    @Override
    protected Message doInBackground(Message... params) {
        if (params == null || params.length == 0) {
            return null;
        }
        currentMessage = params[0];
        if (currentMessage == null) {
            return null;
        }

        Message work;
        work = Message.obtain();
        // The request's action is echoed back so the receiver can match each result to its
        // request.
        work.arg1 = currentMessage.arg1;
        switch (currentMessage.arg1) {
            case ACTION_TAKE_PHOTO: {
                work.what = 1012;
                if (currentMessage.obj == null) {
                    break;
                }

                // The caller supplies a BitmapInfo already holding originalPath or uri. It is
                // filled in place and returned as obj.
                BitmapInfo bitmapInfo = (BitmapInfo) currentMessage.obj;
                processBitmap(bitmapInfo, false, true);

                work.obj = bitmapInfo;
            }
            break;

            case ACTION_PICK_PHOTOS: {
                work.what = 1012;

                Bundle args = currentMessage.getData();
                if (args == null) {
                    break;
                }
                boolean originalSize = args.getBoolean(ImageProcessor.EXTRA_ORIGINAL_SIZE, false);
                List<BitmapInfo> bitmapList = new ArrayList<>();
                // Each Intent carries one picked image in getData(). The list is iterated without
                // a null check, so it must be present in the Bundle.
                List<Intent> intents = (List<Intent>) args.getSerializable(ImageProcessor.EXTRA_DATA);
                if (this.context == null) {
                    break;
                }

                for (Intent intent : intents) {
                    Uri imageUri = intent.getData();
                    if (imageUri == null) {
                        continue;
                    }
                    String path = imageUri.toString();
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    BitmapInfo bitmapInfo = new BitmapInfo();
                    // A Uri string starting with '/' is a bare filesystem path, so it is used
                    // directly and uri stays null, which makes processBitmap read the file.
                    // Otherwise the Uri is kept and a path is resolved as well. With uri set,
                    // processBitmap still reads the bytes through the resolver.
                    if (path.charAt(0) == '/') {
                        bitmapInfo.originalPath = path;
                    } else {
                        bitmapInfo.uri = imageUri;
                        bitmapInfo.originalPath = FileUriParser.getPath(this.context, imageUri);
                    }
                    Log.i(TAG, "ACTION_PICK_PHOTOS - path = " + bitmapInfo.originalPath);
                    // Items with neither a path nor a Uri are skipped and never reach the result
                    // list.
                    if (bitmapInfo.originalPath == null && bitmapInfo.uri == null) {
                        Log.e(TAG, "ACTION_PICK_PHOTOS - file path is invalid");
                        continue;
                    }
                    bitmapInfo.useOriginalSize = originalSize;
                    bitmapList.add(bitmapInfo);

                    // The item is added before this check, so if the Activity is finishing, the
                    // last added entry is returned unprocessed and the remaining Intents are
                    // skipped.
                    if ((this.context instanceof Activity) && ((Activity) this.context).isFinishing()) {
                        Log.i(TAG, "context is destroy");
                        break;
                    }

                    // originalSize is passed through here, while the other image actions use the
                    // three-argument overload, which passes false.
                    processBitmap(bitmapInfo, false, true, originalSize);
                }

                work.obj = bitmapList;
            }
            break;

            case ACTION_CREATE_RECORD: {
                work.what = 1013;

                if (currentMessage.obj == null) {
                    break;
                }

                // Expects a VideoInfo whose path names an existing local file. The width and
                // height already on it size the background before being replaced.
                VideoInfo video = (VideoInfo) currentMessage.obj;
                if (TextUtils.isEmpty(video.path)) {
                    break;
                }

                File videoFile = new File(video.path);
                if (!videoFile.exists()) {
                    Log.e(TAG, "file not found");
                    break;
                }

                File videoParent = videoFile.getParentFile();
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(video.path);
                    String dutationstr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        // If the duration metadata is missing or not numeric, parseLong throws and
                        // length keeps the value the caller set (0 for a new VideoInfo).
                        video.length = Long.parseLong(dutationstr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // The search starts 3 seconds past the reported end and steps back one second
                    // per try. For a 10000 ms clip it asks for 13 s, then 12 s, 11 s and so on,
                    // stopping at the first frame returned or once seconds reaches 0 or below.
                    float seconds = (float) video.length / 1000 + 3;
                    Log.d(TAG, "doInBackground seconds =" + seconds);

                    // The float-to-int cast saturates at Integer.MAX_VALUE microseconds, about
                    // 2147 seconds, so every longer request asks for that same time.
                    int timeUS = (int) (seconds * 1000 * 1000);
                    Bitmap bitmap = mmr.getFrameAtTime(timeUS);
                    while (bitmap == null) {
                        --seconds;
                        timeUS = (int) (seconds * 1000 * 1000);
                        bitmap = mmr.getFrameAtTime(timeUS);

                        if (seconds <= 0 || bitmap != null)
                            break;
                    }

                    // If no timed frame was found, this falls back to the retriever's own default
                    // frame choice.
                    if (bitmap == null) {
                        bitmap = mmr.getFrameAtTime();
                    }
                    if (bitmap != null) {
                        // One timestamp prefixes both outputs, so the background and thumbnail of
                        // one recording share a name stem. Both are written beside the video file.
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        File background = new File(videoParent, timestamp + "background.jpg");
                        // Fits the caller's width and height inside 1024 x 1024 while keeping the
                        // aspect ratio, so 2048 x 1152 becomes 1024 x 576. Sizes already inside
                        // the frame, including 0 x 0, pass unchanged.
                        int[] backgroundSize = getSizeInFrameWithAspect(video.width, video.height, 1024, 1024);
                        video.backgroupPath = ImageUtil.createScaledBitmap(bitmap, background, backgroundSize[0], backgroundSize[1], 85);

                        File thumb = new File(videoFile.getParentFile(), timestamp + "thumbnail.jpg");
                        video.thumbnailPath = ImageUtil.createThumbnail(bitmap, thumb, 380, 336, 90);

                        // Width and height are then taken from the written background file's
                        // decoded bounds, so they describe the stored image rather than the
                        // caller's values.
                        BitmapFactory.Options opts = ImageUtil.getBitmapOptions(video.backgroupPath);
                        video.width = opts.outWidth;
                        video.height = opts.outHeight;
                    }
                } catch (Exception ex) {
                    // Any failure here still returns the VideoInfo as obj, with whatever fields
                    // were set before the exception.
                    Log.e(TAG, "ACTION_CREATE_RECORD - ", ex);
                } finally {
                    try {
                        // release() declares IOException on newer platforms.
                        mmr.release();
                    } catch (IOException e) {
                        Log.e(TAG, "mmr.release()", e);
                    }
                }

                work.obj = video;
            }
            break;

            case ACTION_TAKE_VIDEO:
            case ACTION_PICK_VIDEO: {
                work.what = 1012;

                Bundle args = currentMessage.getData();
                if (args == null) {
                    break;
                }

                // Only the first Uri from the Intent is processed, and an empty list leaves obj
                // null.
                List<Uri> mediaUris = MXFileUtil.getUriListFromIntent((Intent) args.getParcelable(ImageProcessor.EXTRA_DATA));
                if (mediaUris.size() < 1) {
                    break;
                }
                Uri uri = mediaUris.get(0);
                // fromUri fills size and name from the content resolver before the metadata is
                // read.
                VideoInfo video = VideoInfo.fromUri(context, uri);
                video.uri = uri;
                Log.d(TAG, "Process video, uri={}", uri);

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(context, uri);
                    String dutationstr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        video.length = Long.parseLong(dutationstr);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                    }

                    // Here the frame's own dimensions define width and height, unlike
                    // ACTION_CREATE_RECORD, which reads them back from the background file.
                    // Outputs go to ApplicationDelegate's pictures folder rather than beside the
                    // source.
                    Bitmap bitmap = mmr.getFrameAtTime();
                    if (bitmap != null) {
                        video.width = bitmap.getWidth();
                        video.height = bitmap.getHeight();
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        File background = new File(ApplicationDelegate.getPicturesFolder(), timestamp + "background.jpg");
                        int[] backgroundSize = getSizeInFrameWithAspect(video.width, video.height, 1024, 1024);
                        video.backgroupPath = ImageUtil.createScaledBitmap(bitmap, background, backgroundSize[0], backgroundSize[1], 85);

                        File thumb = new File(ApplicationDelegate.getPicturesFolder(), timestamp + "thumbnail.jpg");
                        video.thumbnailPath = ImageUtil.createThumbnail(bitmap, thumb, 380, 336, 90);

                    }
                } catch (Exception e) {
                    Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);

                } finally {
                    try {
                        // release() declares IOException on newer platforms.
                        mmr.release();
                    } catch (IOException e) {
                        Log.e(TAG, "mmr.release()", e);
                    }
                }

                Log.i(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO, info: {}", video);
                work.obj = video;
            }
            break;

            case ACTION_PICK_PHOTO: {
                work.what = 1012;
                if (currentMessage.obj == null) {
                    break;
                }

                Bundle args = currentMessage.getData();
                if (args == null) {
                    break;
                }

                BitmapInfo bitmapInfo = (BitmapInfo) currentMessage.obj;
                Intent intent = (Intent) args.getParcelable(EXTRA_DATA);

                if (this.context == null) {
                    break;
                }

                // The Intent's data Uri replaces any source on the BitmapInfo. originalPath is
                // cleared so that processBitmap resolves the name, path and bytes from the Uri.
                bitmapInfo.uri = intent.getData();
                bitmapInfo.originalPath = null;
                processBitmap(bitmapInfo, false, true);

                work.obj = bitmapInfo;
            }
            break;

            case ACTION_INSERT_PICTURE: {
                work.what = 1012;
                if (currentMessage.obj == null) {
                    break;
                }

                Bundle args = currentMessage.getData();
                if (args == null) {
                    break;
                }

                BitmapInfo bitmapInfo = (BitmapInfo) currentMessage.obj;
                Intent intent = args.getParcelable(ImageProcessor.EXTRA_DATA);

                if (this.context == null) {
                    break;
                }

                Uri origUri = intent.getData();
                String path = extractFilePathFromUri(origUri);
                if (TextUtils.isEmpty(path)) {
                    Log.e(TAG, "ACTION_INSERT_PICTURE - file path is invalid");
                    break;
                }
                // The path is read as a file only if the caller's BitmapInfo has no uri.
                // hasPreview is false, so no preview is made, and a small image gets no working
                // path from processBitmap.
                bitmapInfo.originalPath = path;
                processBitmap(bitmapInfo, false, false);

                work.obj = bitmapInfo;
            }
            break;

            case ACTION_GEO_LOCATION: {
                work.what = 1012;
                if (currentMessage.obj == null) {
                    break;
                }

                Bundle bundle = currentMessage.getData();
                if (bundle == null) {
                    break;
                }

                BitmapInfo bitmapInfo = (BitmapInfo) currentMessage.obj;
                Intent intent = bundle.getParcelable(EXTRA_DATA);

                if (this.context == null) {
                    break;
                }

                // The MXPlace extra supplies both the image path and the location data.
                MXPlace place = (MXPlace) intent.getSerializableExtra("place");
                String path = place.getOriginalPath();
                if (TextUtils.isEmpty(path)) {
                    Log.e(TAG, "ACTION_GEO_LOCATION - file path is invalid");
                    break;
                }
                bitmapInfo.originalPath = path;
                // Builds {"title", "address", "location": {"lat", "lng"}} with coordinates as
                // strings and attaches it under the "geo_location" tag. A JSONException leaves a
                // partly filled object that is still attached.
                JSONObject jsonGeoLocation = new JSONObject();
                JSONObject jsonGeoLocationLocation = new JSONObject();
                try {
                    jsonGeoLocationLocation.put("lat", String.valueOf(place.getLatitude()));
                    jsonGeoLocationLocation.put("lng", String.valueOf(place.getLongitude()));
                    jsonGeoLocation.put("title", place.getTitle());
                    jsonGeoLocation.put("address", place.getAddress());
                    jsonGeoLocation.put("location", jsonGeoLocationLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, String> tags = new HashMap<>();
                tags.put("geo_location", jsonGeoLocation.toString());
                bitmapInfo.tags = tags;
                processBitmap(bitmapInfo, false, true);

                work.obj = bitmapInfo;
            }

            // ACTION_GEO_LOCATION reaches here by falling through, and this break leaves its
            // work.obj as set. Unknown codes leave obj null.
            default: {
                break;
            }
        }

        return work;
    }

    /**
     * Scales an item to fit inside a frame without changing aspect ratio, and never enlarges. The
     * smaller of the two ratios wins: for 2048 x 1536 in 1024 x 1024, p = min(0.5, 0.667) = 0.5,
     * giving 1024 x 768. Results are truncated toward zero.
     */
    public static int[] getSizeInFrameWithAspect(final int itemWidth, final int itemHeight, final int frameWidth, final int frameHeight) {

        int[] result = new int[2];
        if (itemWidth <= frameWidth && itemHeight <= frameHeight) {
            result[0] = itemWidth;
            result[1] = itemHeight;
        } else {
            float p = Math.min((float) frameWidth / itemWidth, (float) frameHeight / itemHeight);
            result[0] = (int) (itemWidth * p);
            result[1] = (int) (itemHeight * p);
        }

        return result;
    }

    /**
     * Overload that passes originalSize as false, so only GIFs keep their source file as the
     * working path in the small-image branch.
     */
    private void processBitmap(BitmapInfo bitmapInfo, boolean isDeleteOriginalImage, boolean hasPreview) {
        processBitmap(bitmapInfo, isDeleteOriginalImage, hasPreview, false);
    }

    /**
     * Fills bitmapInfo in place. It resolves the name and path, reads image bounds, then chooses
     * between a downscaled decode (above 1024 x 1024 = 1,048,576 pixels) and a full decode (only
     * when hasPreview is true). It writes a working file to path and a preview to thumbnailPath,
     * reads the output size back, and recycles the decoded bitmaps. Without a non-empty
     * originalPath or a non-null uri it returns with no changes.
     */
    private void processBitmap(BitmapInfo bitmapInfo, boolean isDeleteOriginalImage,
                               boolean hasPreview, boolean originalSize) {

        Log.d(TAG, "processBitmap(), useOriginalSize = " + originalSize);

        if (bitmapInfo == null || (TextUtils.isEmpty(bitmapInfo.originalPath) && bitmapInfo.uri == null)) {
            return;
        }

        // This is decided before originalPath is filled from the uri. A file path is used for
        // reading only when no uri was given, so an item with a uri is always read through the
        // ContentResolver even if a path resolves.
        boolean isOriginalPathValid = !TextUtils.isEmpty(bitmapInfo.originalPath) && bitmapInfo.uri == null;
        ContentResolver resolver = context.getContentResolver();

        if (TextUtils.isEmpty(bitmapInfo.originalPath)) {
            bitmapInfo.originalPath = FileUriParser.getPath(context, bitmapInfo.uri);
        }

        // originalName comes from the path when one exists, otherwise from the resolver's file
        // info. It drives the GIF check and the cache copy's file name.
        if (!TextUtils.isEmpty(bitmapInfo.originalPath)) {
            bitmapInfo.originalName = StringUtils.getFileName(bitmapInfo.originalPath);
        } else if (bitmapInfo.uri != null) {
            bitmapInfo.originalName = FileInfo.fromUri(context, bitmapInfo.uri).getName();
        }

        String fileName = null;
        ExifBitmapUtils bitmapUtils = null;
        // fileName is the base name without extension and becomes the stem of the temporary output
        // file and its _Preview companion.
        if (isOriginalPathValid) {
            fileName = FilenameUtils.getBaseName(bitmapInfo.originalPath);
            bitmapUtils = ExifBitmapUtils.createExifBitmapAdjuster(bitmapInfo.originalPath);
        } else {
            fileName = FilenameUtils.getBaseName(bitmapInfo.originalName);
            // On API 24 and later the orientation data is read from the Uri stream. On older
            // releases it is read from the path resolved above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream is = null;
                try {
                    is = resolver.openInputStream(bitmapInfo.uri);
                    bitmapUtils = ExifBitmapUtils.createExifBitmapAdjuster(is);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                bitmapUtils = ExifBitmapUtils.createExifBitmapAdjuster(bitmapInfo.originalPath);
            }
        }

        final boolean isGif = AndroidUtils.isGif(bitmapInfo.originalName);

        Bitmap bmp = null;
        // orientation-adjusted copy of bmp used for large images
        Bitmap adjusted = null;
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into opts, and no pixels are decoded.
        opts.inJustDecodeBounds = true;
        if (isOriginalPathValid) {
            BitmapFactory.decodeFile(bitmapInfo.originalPath, opts);
        } else {
            InputStream is = null;
            try {
                is = resolver.openInputStream(bitmapInfo.uri);
                BitmapFactory.decodeStream(is, null, opts);

                // For original-size or GIF items read from a Uri, the bytes are copied to the
                // cache folder under the original name and originalPath is redirected there, so
                // path can later point at a real file.
                if (originalSize || isGif) {
                    bitmapInfo.originalPath = ApplicationDelegate.getContext().getCacheDir() + "/" + FilenameUtils.getName(bitmapInfo.originalName);
                    copyFileFromUriToPath(context, bitmapInfo.uri, bitmapInfo.originalPath);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // For example, 1280 x 960 = 1,228,800 pixels takes the downscaled branch, while 1000 x
        // 1000 = 1,000,000 does not. If the bounds could not be read, the product stays small and
        // this branch is skipped.
        if (opts.outWidth * opts.outHeight > 1024 * 1024) {
            try {
                if (isOriginalPathValid) {
                    // Decodes with 1024 x 1024 limits to bound memory. An OutOfMemoryError is
                    // caught below and treated as no image.
                    bmp = ImageUtil.decodeFile(bitmapInfo.originalPath, 1024, 1024);
                } else {
                    final InputStream is = resolver.openInputStream(bitmapInfo.uri);
                    bmp = ImageUtil.decodeInputStream(is, 1024, 1024, false);
                }
            } catch (OutOfMemoryError | FileNotFoundException e) {
                Log.e(TAG, "processBitmap()", e);
                bmp = null;
            }

            // This branch does not consult originalSize. Non-GIF images are re-encoded as JPEG
            // from the adjusted bitmap, while a GIF keeps originalPath as its working file, which
            // is the cache copy when read from a Uri.
            if (bmp != null) {
                if (bitmapUtils != null) {
                    adjusted = bitmapUtils.getOrientationAdjustedBitmap(bmp);
                } else {
                    adjusted = bmp;
                }

                if (isGif) {
                    bitmapInfo.path = bitmapInfo.originalPath;

                } else {
                    bitmapInfo.path = BitmapHelper.saveImage(adjusted, false, Bitmap.CompressFormat.JPEG, PageSourceHelper.createTempImageFile(fileName));
                }

                // The preview is cut from the orientation-adjusted bitmap, so it matches the saved
                // working image.
                if (hasPreview) {
                    bitmapInfo.thumbnailPath = BitmapHelper.createThumbnailImage(adjusted,
                            0, PageSourceHelper.createTempImageFile(String.format("%s_Preview", fileName)));
                }
            }
        } else if (hasPreview) {
            // Small images are decoded at full size only when a preview is wanted. With hasPreview
            // false nothing here runs and path is not assigned.
            opts.inJustDecodeBounds = false;
            if (isOriginalPathValid) {
                bmp = BitmapFactory.decodeFile(bitmapInfo.originalPath, opts);
            } else {
                InputStream is = null;
                try {
                    is = resolver.openInputStream(bitmapInfo.uri);
                    bmp = BitmapFactory.decodeStream(is, null, opts);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Original-size and GIF items keep originalPath as their working file, and others are
            // re-encoded as JPEG. Either way, the preview is made from the full decode.
            if (originalSize || isGif) {
                bitmapInfo.path = bitmapInfo.originalPath;
            } else {
                bitmapInfo.path = BitmapHelper.saveImage(bmp, false, Bitmap.CompressFormat.JPEG, PageSourceHelper.createTempImageFile(fileName));
            }

            bitmapInfo.thumbnailPath = BitmapHelper.createThumbnailImage(bmp,
                    0, PageSourceHelper.createTempImageFile(String.format("%s_Preview", fileName)));
        }

        bitmapInfo.isGif = isGif;
        // name and the output dimensions come from the working file at path, not from the decoded
        // bitmap.
        bitmapInfo.name = StringUtils.getFileName(bitmapInfo.path);
        final Pair<Integer, Integer> sizes = ImageUtil.getImageSize(bitmapInfo.path);
        if (sizes != null) {
            bitmapInfo.outWidth = sizes.first;
            bitmapInfo.outHeight = sizes.second;
        }

        // Deletes the source file after the outputs are written, and forceDelete failures are only
        // printed.
        if (isDeleteOriginalImage) {
            try {
                FileUtilsCompat.forceDelete(new File(bitmapInfo.originalPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both bitmaps are recycled after all files are written. In the large branch, adjusted may
        // be the same object as bmp.
        ImageRecycler.recycle(bmp);
        ImageRecycler.recycle(adjusted);
    }

    /**
     * Carries one image through processing: the caller sets originalPath or uri (and tags), and
     * processBitmap fills the rest. It is handed back as the result Message's obj.
     */
    public static class BitmapInfo implements Serializable {
        /**
         * The working file to use downstream. It may equal originalPath for GIFs and original-size
         * picks.
         */
        public String path;
        public String name;
        public String originalName;
        /**
         * The source file path, which may be replaced by a cache copy when the source came from a
         * Uri.
         */
        public String originalPath;
        public String thumbnailPath;
        public boolean isGif;
        public Map<String, String> tags;

        /**
         * Dimensions read from the file at path after processing, not from the source.
         */
        public int outWidth;
        public int outHeight;
        public Uri uri;
        /**
         * Set only by ACTION_PICK_PHOTOS, from EXTRA_ORIGINAL_SIZE.
         */
        public boolean useOriginalSize;
    }

    /**
     * Describes one video and the images generated from it. The video actions return it as obj.
     */
    public static class VideoInfo implements Serializable {
        public String path;
        public Uri uri;
        /**
         * The background image written from a video frame, fitted within 1024 x 1024.
         */
        public String backgroupPath;
        public String thumbnailPath;
        public int width;
        public int height;
        public long startTime;
        /**
         * Duration in milliseconds, parsed from METADATA_KEY_DURATION.
         */
        public long length;
        public String name;
        /**
         * Size in bytes, taken from the file on disk or from the resolver's _size column.
         */
        public long size;

        public VideoInfo() {
        }

        public VideoInfo(String path) {
            this.path = path;
        }

        public VideoInfo(Uri uri) {
            this.uri = uri;
        }

        /**
         * Builds a VideoInfo from a local path. Name and size are filled only for a non-empty
         * path, with size taken from the file on disk.
         */
        public static VideoInfo fromPath(String path) {
            VideoInfo info = new VideoInfo(path);
            if (!TextUtils.isEmpty(path)) {
                info.setName(FilenameUtils.getName(path));
                info.setSize(FileUtilsCompat.sizeOf(new File(path)));

            }
            return info;
        }

        /**
         * Queries the resolver for the Uri's first row and parses its _size column. Any failure is
         * printed and leaves size at 0, and the name is still looked up afterwards. With a null
         * context or Uri, only uri is set.
         */
        public static VideoInfo fromUri(Context context, Uri uri) {
            VideoInfo info = new VideoInfo(uri);
            if (context != null && uri != null) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        final int size = cursor.getColumnIndex("_size");
                        if (!cursor.isNull(size)) {
                            final String sizeString = cursor.getString(size);
                            info.setSize(Long.valueOf(sizeString));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                info.setName(FileUriUtil.getFileName(context, uri));
            }

            return info;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        /**
         * Lists every field, and the video branch logs it once processing ends.
         */
        @Override
        public String toString() {
            return "VideoInfo{" +
                    "path='" + path + '\'' +
                    ", uri=" + uri +
                    ", backgroupPath='" + backgroupPath + '\'' +
                    ", thumbnailPath='" + thumbnailPath + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", startTime=" + startTime +
                    ", length=" + length +
                    ", name='" + name + '\'' +
                    ", size=" + size +
                    '}';
        }
    }
}
