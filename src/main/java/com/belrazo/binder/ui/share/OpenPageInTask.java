/*
 * Gets a local file for one binder page and offers it to other apps through an Open in chooser, or
 * opens a map or browser for location and link pages. onPreExecute runs on the UI thread; when the
 * page's background or vector path is still empty, it marks the page pending, shows a progress
 * dialog and starts a download. The download callbacks report progress and clear the pending entry
 * on completion or failure. doInBackground tries to build the file, and failing that, polls every
 * half second until the page is no longer pending and tries again. onPostExecute then closes the
 * dialog, notifies the listener and shares the result.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Boolean parameter is the first argument given to execute and is kept as openAfterDownload.
 * Executing with no arguments makes doInBackground return null at once.
 */
public class OpenPageInTask extends AsyncTask<Boolean, Integer, File> {
    private static final String TAG = OpenPageInTask.class.getSimpleName();
    /**
     * The page stays here while its download runs. doInBackground polls until this is empty, and
     * only removePending, called from the download callbacks, empties it.
     */
    private final Vector<BinderPage> pendingPages = new Vector<>();
    private final BinderPage page;
    private DownloadCallback listener;
    private ProgressDialog progressDialog;
    private final Context context;
    private PageElementsDataProvider pageDataProvider;
    /**
     * Set on the background thread from the execute argument before any rendering, and read again
     * in onPostExecute for the listener.
     */
    private boolean openAfterDownload;

    public OpenPageInTask(Context context, PageElementsDataProvider pageDataProvider, BinderPage page, DownloadCallback listener) {
        this.context = context;
        this.pageDataProvider = pageDataProvider;
        this.page = page;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");
        // Pages that need no download skip both the dialog and the pending entry, so
        // doInBackground never waits for them.
        if (needsDownload()) {
            pendingPages.add(page);
            showProgressDialog(100);
            startDownload();
        }
    }

    @Override
    protected File doInBackground(Boolean... params) {
        // Example: execute() with no values, or a null array, returns null here, so shareFile
        // takes its fallback paths.
        if (params == null || params.length == 0) {
            return null;
        }
        openAfterDownload = params[0];
        // For a page already on disk this succeeds at once; while a download is pending it usually
        // returns null because the path is still empty.
        File localFile = getLocalFile();
        if (localFile != null) {
            Log.d(TAG, "doInBackground(), local path: " + localFile);
            return localFile;
        }
        Log.d(TAG, "doInBackground(), downloading...");
        try {
            // Polls every 500 ms. The loop ends only when a callback removes the page or the
            // thread is interrupted; an interrupt skips straight to the second getLocalFile
            // attempt.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "doInBackground(), downloaded");
        // After a failed download this usually returns null, and shareFile then shows its
        // not-ready toast unless the page is a location or link page.
        return getLocalFile();
    }

    @Override
    protected void onPostExecute(File file) {
        Log.d(TAG, "onPostExecute(), local path: " + file);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onDownLoadCompleted(openAfterDownload);
        }
        // The MIME type comes from the page type, not from the file's content.
        shareFile(file, getMimeType(this.page));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used; it is a percentage from 0 to 100 fed straight to the
        // dialog.
        if (values == null || values.length <= 0)
            return;
        int progress = values[0];
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }


    /* ================= helper methods ================= */

    private boolean needsDownload() {
        // Types 0 and 10 need a download when their background path is empty, and types 20, 30, 50
        // and 70 when their vector path is empty. Any other type, or no page at all, never
        // downloads.
        if (this.page == null) {
            return false;
        }
        int pageType = this.page.getType();
        // pages backed by a background image
        if (pageType == 0 || pageType == 10) {
            String imagePath = this.page.getBackgroundPath();
            return TextUtils.isEmpty(imagePath);
        }

        // pages backed by a vector file
        if (pageType == 20 || pageType == 30
                || pageType == 50 || pageType == 70) {
            String vectorPath = this.page.getVectorPath();
            return TextUtils.isEmpty(vectorPath);
        }

        return false;
    }

    /**
     * This must keep the same type split as needsDownload. Only these callbacks remove the page
     * from pendingPages, and doInBackground waits until they do.
     */
    private void startDownload() {
        if (this.page == null) {
            return;
        }
        int pageType = this.page.getType();
        if (pageType == 0 || pageType == 10) {
            this.page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {

                @Override
                public void onProgressUpdate(String id, long bytes, long total) {
                    // Progress is forwarded only while the page is still pending, so updates
                    // arriving after completion or failure leave the dialog alone.
                    if (isPending(OpenPageInTask.this.page)) {
                        onDownloadProgress(OpenPageInTask.this.page, bytes, total);
                    }
                }

                @Override
                public void onError(String id, int errorCode, String msg) {
                    // Failure only clears the pending entry. The task carries on, and the empty
                    // path makes getLocalFile return null.
                    onPageFailed(OpenPageInTask.this.page);
                }

                @Override
                public void onComplete(String id, String file_path) {
                    finishPage(OpenPageInTask.this.page);
                }
            });
        } else if (pageType == 20 || pageType == 30
                || pageType == 50 || pageType == 70) {
            this.page.downloadVectorPath(new EntityBase.OnDownloadListener() {

                @Override
                public void onProgressUpdate(String id, long bytes, long total) {
                    if (isPending(OpenPageInTask.this.page)) {
                        onDownloadProgress(OpenPageInTask.this.page, bytes, total);
                    }
                }

                @Override
                public void onError(String id, int errorCode, String msg) {
                    onPageFailed(OpenPageInTask.this.page);
                }

                @Override
                public void onComplete(String id, String file_path) {
                    finishPage(OpenPageInTask.this.page);
                }
            });
        }
    }

    /**
     * Types 0, 10 and 50 are rendered to a bitmap and written as a PNG into the cache directory,
     * so every call creates a new temp file. Types 20, 30 and 70 return the downloaded vector file
     * as it is. Every other type, or a missing bitmap or temp file, yields null.
     */
    private File getLocalFile() {
        if (this.page == null) {
            Log.w(TAG, "process(), no this page");
            return null;
        }
        int pageType = this.page.getType();

        // these page types are rendered and saved as a PNG
        if (pageType == 0
                || pageType == 10
                || pageType == 50) {
            // Runs on the background thread and passes the execute argument through as the last
            // renderPage parameter.
            Bitmap bitmap = BinderPageUtil.renderPage(pageDataProvider, this.page, openAfterDownload);
            if (bitmap == null) {
                return null;
            }
            FileOutputStream out = null;
            try {
                File tempFile = createTempFile(ApplicationDelegate.getContext(), this.page, ".png");
                if (tempFile == null) {
                    return null;
                }
                out = new FileOutputStream(tempFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The finally block closes the stream before the caller receives this file.
                return tempFile;
            } catch (IOException e) {
                Log.e(TAG, "Error when save bitmap.", e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        } else if (pageType == 20 || pageType == 30
                || pageType == 70) {
            String path = this.page.getVectorPath();
            if (!TextUtils.isEmpty(path)) {
                return new File(path);
            }
        }
        return null;
    }

    /**
     * Example: a type 20 page gives ".html" and type 50 gives ".pdf". Otherwise an original
     * document name "notes.txt" gives ".txt"; with no original name the page name's extension is
     * used, or "" when the name is empty.
     */
    private String getFileExtension(BinderPage page) {
        int type = page.getType();
        if (type == 20) {
            return ".html";
        } else if (type == 50) {
            return ".pdf";
        } else {
            String originalDocumentName = page.getOriginalDocumentName();
            if (!TextUtils.isEmpty(originalDocumentName)) {
                return "." + FilenameUtils.getExtension(originalDocumentName);
            } else {
                String name = page.getName(); //include the extension name.
                return !TextUtils.isEmpty(name) ? "." + FilenameUtils.getExtension(name) : "";
            }
        }
    }

    /**
     * fileSize becomes the dialog's maximum. The only caller passes 100, so the bar is measured in
     * percent rather than bytes.
     */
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
        // Without a context the task ends silently, with no toast.
        if (this.context == null) {
            return;
        }
        // Get location page
        if (this.page != null && this.page.getType() == 90) {
            String jsonTmp = this.page.getPageTags().get("geo_location");
            if (TextUtils.isEmpty(jsonTmp)) {
                Log.e(TAG, "getLocation() geoLocation null ");
                return;
            }
            Map<String, Object> objectMap = JSONUtil.parse(jsonTmp);
            if (objectMap == null) {
                Log.e(TAG, "getLocation() map null ");
                return;
            }
            // A missing title becomes "", so the query part never reads "null".
            String title = (String) objectMap.get("title");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            Object locationObject = objectMap.get("location");
            if (locationObject instanceof JSONObject) {
                // If either coordinate cannot be read, its 0.0 default stays; for example, a
                // missing lng gives "lat,0.0".
                double lat = 0.0d, lng = 0.0d;
                try {
                    lat = ((JSONObject) locationObject).getDouble("lat");
                    lng = ((JSONObject) locationObject).getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Example: lat 48.5, lng 2.25 and title "Cafe" give "geo:48.5,2.25?q=Cafe", with
                // the title appended as it is.
                Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + title);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                this.context.startActivity(mapIntent);

            } else {
                Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
            }
        } else {
            if (file != null && file.exists()) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The file goes out as a content URI built by FileUriParser, with the page-type
                // MIME type, in a chooser titled with the Open_in string.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileUriParser.fileToUri(context, file));
                shareIntent.setType(mimeType);
                this.context.startActivity(Intent.createChooser(shareIntent, ApplicationDelegate.getString(R.string.Open_in)));
            } else {
                BinderPage binderPage = this.page;
                // link page
                if (binderPage != null && binderPage.getType() == 60) {
                    String pageUrl = binderPage.getUrl();
                    Uri uri = Uri.parse(pageUrl);
                    if (TextUtils.isEmpty(uri.getScheme())) {
                        uri = Uri.parse("http://" + pageUrl);
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    this.context.startActivity(browserIntent);
                } else {
                    UIDevice.showLongToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
                }

            }
        }
    }


    /**
     * Uses equals for the comparison, so a different but equal BinderPage instance still counts as
     * pending.
     */
    private boolean isPending(BinderPage page) {
        if (pendingPages != null && !pendingPages.isEmpty()) {
            for (BinderPage curPage : pendingPages) {
                if (curPage != null && curPage.equals(page)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Publishes 100 before clearing the entry, so the dialog shows a full bar before
     * doInBackground stops waiting.
     */
    private void finishPage(BinderPage page) {
        super.publishProgress(100);
        removePending(page);
    }

    private void onPageFailed(BinderPage page) {
        removePending(page);
    }

    /**
     * Removes only the first equal entry; with the single page added in onPreExecute, this empties
     * the vector.
     */
    private void removePending(BinderPage page) {
        if (pendingPages != null) {
            Iterator<BinderPage> iterator = pendingPages.iterator();
            while (iterator.hasNext()) {
                BinderPage pendingPage = iterator.next();
                if (pendingPage != null && pendingPage.equals(page)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * A total of 0 is ignored to avoid dividing by zero. When bytes reach the total, the page is
     * finished here, before onComplete arrives; a value of -1 for either argument marks the page
     * as failed.
     */
    private void onDownloadProgress(BinderPage page, long bytesRead, long totalSize) {
        if (totalSize == 0) {
            return;
        }
        if (bytesRead == totalSize) {
            finishPage(page);
        }
        if (bytesRead == -1 || totalSize == -1) {
            onPageFailed(page);
        }
        // Multiplying by 1.0 forces floating-point division. Example: 512 of 2048 bytes gives 512
        // * 1.0 / 2048 * 100 = 25.
        int progress = (int) (bytesRead * 1.0 / totalSize * 100);
        super.publishProgress(progress);
    }

    /**
     * The base name is the page name without its extension, falling back to the page id.
     * getFileExtension is used only when thubmnailExt is empty, and this class always passes
     * ".png". File.createTempFile needs a prefix of at least three characters, which "tmp_"
     * guarantees, and it generates a new unique name on each call.
     */
    private File createTempFile(Context context, BinderPage page, String thubmnailExt) {
        try {
            String tempFileName = FilenameUtils.getBaseName(BinderPageUtil.getPageName(page));
            if (TextUtils.isEmpty(tempFileName)) {
                tempFileName = page.getId();
            }

            String extension = !TextUtils.isEmpty(thubmnailExt) ? thubmnailExt : getFileExtension(page);
            return File.createTempFile("tmp_" + tempFileName, extension, context.getCacheDir());
        } catch (IOException e) {
            Log.e(TAG, "Error when create temp file.", e);
        }
        return null;
    }


    /**
     * Type 90 and types without a case give null, which shareFile passes on unchanged. Type 50
     * maps to image/png because getLocalFile renders it as a PNG.
     */
    private String getMimeType(BinderPage page) {
        if (page == null) {
            return null;
        }
        int pageType = page.getType();
        String strMimeType = null;
        switch (pageType) {
            case 0:
            case 10:
                strMimeType = "image/*"; // image/jpg // png
                break;
            case 20:
                strMimeType = "text/html";
                break;
            case 30:
                strMimeType = "video/*";// mp4 // 3gp...
                break;
            case 40:
                strMimeType = "audio/*";// "m4a"...
                break;
            case 50:
                strMimeType = "image/png";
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
            case 90:
                break;
            default:
                break;
        }
        return strMimeType;
    }

}
