/*
 * Copies a binder resource into the app's temp folder and offers the copy to other apps through an
 * Open in chooser. In PDF mode the task always downloads an annotated copy first; otherwise it
 * downloads only when the resource has no local path. onPreExecute starts that download and marks
 * the resource pending, the callbacks clear the mark, and doInBackground polls every half second
 * until it is gone before copying. The copy step also sets mimeType, which onPostExecute uses when
 * sharing.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class OpenResourceInTask extends AsyncTask<Void, Integer, File> {
    private static final String TAG = OpenResourceInTask.class.getSimpleName();
    private final Vector<BinderResource> pendingResources = new Vector<>();
    private final BinderResource resource;
    /**
     * When true, the task uses downloadWithAnnotation and the path that download reports, adds a
     * ".pdf" suffix to the copy and shares it as application/pdf. This same flag is what the
     * listener receives on completion.
     */
    private final boolean asPdf;
    private DownloadCallback listener;
    private ProgressDialog progressDialog;
    private final Context context;
    /**
     * Written by the onComplete callback and read on the background thread, and only in PDF mode.
     */
    private String downloadedPath;
    /**
     * Set as a side effect of saveResourceToTemp; it stays null when the copy step returns early,
     * for example on an empty path.
     */
    private String mimeType;

    public OpenResourceInTask(Context context, BinderResource resource, boolean asPdf, DownloadCallback listener) {
        this.context = context;
        this.resource = resource;
        this.asPdf = asPdf;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");
        // Without a download nothing is marked pending, so doInBackground copies straight away.
        if (needsDownload()) {
            pendingResources.add(resource);
            showProgressDialog(100);
            startDownload();
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        // In PDF mode the first call returns null because downloadedPath is still unset, so the
        // task always waits for the download.
        File localFile = getLocalFile();
        if (localFile != null) {
            Log.d(TAG, "doInBackground(), local path: " + localFile);
            return localFile;
        }
        Log.d(TAG, "doInBackground(), downloading...");
        try {
            while (!pendingResources.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "doInBackground(), downloaded");
        return getLocalFile();
    }

    @Override
    protected void onPostExecute(File file) {
        Log.d(TAG, "onPostExecute(), local path: " + file);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onDownLoadCompleted(asPdf);
        }
        shareFile(file, mimeType);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values == null || values.length <= 0)
            return;
        int progress = values[0];
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }


    /* ================= helper methods ================= */

    private boolean needsDownload() {
        if (this.resource == null) {
            return false;
        }
        // PDF mode forces an empty path so a download always happens; otherwise an empty resource
        // path is what triggers one.
        String path = asPdf ? "" : this.resource.getPath();
        return TextUtils.isEmpty(path);
    }

    private void startDownload() {
        EntityBase.OnDownloadListener downloadListener = new EntityBase.OnDownloadListener() {

            @Override
            public void onProgressUpdate(String id, long bytes, long total) {
                // Each callback acts only while the resource is still pending, so events after
                // completion or failure change nothing.
                if (resource == null) return;
                if (pendingResources.contains(resource)) {
                    onDownloadProgress(bytes, total);
                }
            }

            @Override
            public void onError(String id, int errorCode, String msg) {
                if (resource == null) return;
                if (pendingResources.contains(resource)) {
                    // On error the entry is cleared and the task moves on; the copy then finds an
                    // empty path and shareFile shows the not-ready toast.
                    removePending(resource);
                }
            }

            @Override
            public void onComplete(String id, String file_path) {
                if (resource == null) return;
                if (pendingResources.contains(resource)) {
                    finishDownload(resource);
                    downloadedPath = file_path;
                }
            }
        };

        if (asPdf) {
            this.resource.downloadWithAnnotation(downloadListener);
        } else {
            this.resource.download(downloadListener);
        }
    }

    private File getLocalFile() {
        if (this.resource == null) {
            Log.w(TAG, "process(), no this file");
            return null;
        }
        return saveResourceToTemp(this.resource);
    }


    private File saveResourceToTemp(BinderResource resource) {
        if (resource == null) {
            Log.w(TAG, "saveResource(), failed");
            return null;
        }

        // Example: in PDF mode with a downloaded path and name "Plan", the copy goes to the temp
        // folder as "Plan.pdf". Otherwise the resource's own path is copied under its plain name.
        String path = asPdf ? downloadedPath : resource.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        mimeType = getMimeType(resource);
        String fileName = resource.getName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (asPdf) {
            fileName = fileName + ".pdf";
        }
        String tmpFolder = ApplicationDelegate.getTempFolder();
        if (TextUtils.isEmpty(tmpFolder)) {
            return null;
        }
        File src = new File(path);
        File tmpDir = new File(tmpFolder);
        File dst = new File(tmpDir, fileName);
        try {
            // The destination must resolve inside the temp folder, so a name like "../x", which
            // resolves beside it, is rejected. The separator is appended so that a folder whose
            // name merely starts with the temp folder's name fails the prefix test.
            if (!dst.getCanonicalPath().startsWith(tmpDir.getCanonicalPath() + File.separator)) {
                Log.w(TAG, "saveResource(), invalid file name");
                return null;
            }
            FileUtilsCompat.copyFile(src, dst, false);
            return dst;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showProgressDialog(int fileSize) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
        progressDialog.setMax(fileSize);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void shareFile(File file, String mimeType) {
        if (this.context == null) {
            return;
        }
        if (file != null && file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The URI is built from the application context, and the MIME type is the one stored
            // by saveResourceToTemp.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriParser.fileToUri(ApplicationDelegate.getContext(), file));
            shareIntent.setType(mimeType);
            this.context.startActivity(Intent.createChooser(shareIntent, ApplicationDelegate.getString(R.string.Open_in)));
        } else {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
        }
    }

    private void removePending(BinderResource resource) {
        pendingResources.remove(resource);
    }

    private void finishDownload(BinderResource resource) {
        super.publishProgress(100);
        pendingResources.remove(resource);
    }

    /**
     * A zero total is skipped to avoid dividing by zero. Example: 300 of 1200 bytes gives 300 *
     * 1.0 / 1200 * 100 = 25. Completion is left to the onComplete callback.
     */
    private void onDownloadProgress(long bytesRead, long totalSize) {
        if (totalSize == 0) {
            return;
        }

        int progress = (int) (bytesRead * 1.0 / totalSize * 100);
        super.publishProgress(progress);
    }

    private String getMimeType(BinderResource resource) {
        if (resource == null) {
            return null;
        }
        String strMimeType = null;
        if (resource.getContentType() != null && resource.getContentType().equals("application/pdf")) {
            return resource.getContentType();
        }
        if (asPdf) {
            return "application/pdf";
        }

        BinderPage binderPage = resource.getFile().getFirstPage();
        if (binderPage != null) {
            int pageType = binderPage.getType();

            switch (pageType) {
                case 0:
                case 10:
                    strMimeType = "image/*"; //jpg // png
                    break;
                case 20:
                    strMimeType = "text/html";
                    break;
                case 30:
                    strMimeType = "video/*";//mp4 // 3gp...
                    break;
                case 40:
                    strMimeType = "audio/*";//"m4a"...
                    break;
                case 50:
                    strMimeType = "application/pdf";
                    break;
                case 60:
                    strMimeType = "text/plain";
                    break;
                case 70:
                    strMimeType = "video/*";
                    break;
                case 80:
                    strMimeType = "image/*";
                    break;
                default:
                    break;
            }
        }
        if (strMimeType != null) {
            return strMimeType;
        }
        return resource.getContentType() != null ? resource.getContentType() : "text/plain";
    }
}
