/*
 * Saves a list of binder pages to the device gallery in the background while a horizontal progress
 * dialog counts them. onPreExecute counts the pages it can handle and starts their downloads on
 * the UI thread. doInBackground then renders each page to a bitmap or copies its vector file as a
 * video, queues the pages whose file isn't local yet, and sleeps until the download callbacks have
 * drained the queue. pendingPages and finishedPages, both guarded by the pendingPages lock, let a
 * download that ends before its page is queued still be accounted for. The single Boolean argument
 * says whether annotations are drawn into rendered images.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SavePagesToAlbumTask extends AsyncTask<Boolean, Integer, Void> {
    private static final String logTag = "SavePagesToAlbumTask";

    private final Context context;
    private final List<BinderPage> pages;
    /**
     * Pages awaiting a download; doInBackground waits while this list is non-empty. It also serves
     * as the lock for both lists.
     */
    private final Vector<BinderPage> pendingPages = new Vector<BinderPage>();
    /**
     * Pages whose download ended before the background thread queued them, so they are not queued.
     */
    private final Vector<BinderPage> finishedPages = new Vector<BinderPage>();

    /**
     * Advanced on the background thread and in download callbacks, and each new value is published
     * to the progress dialog.
     */
    private int progressCount = 0;
    private int totalCount;
    private ProgressDialog progressDialog;

    private PageElementsDataProvider dataProvider;

    public SavePagesToAlbumTask(Context context, PageElementsDataProvider dataProvider, List<BinderPage> pages) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.pages = pages;
    }

    @Override
    protected void onPreExecute() {
        Log.i(logTag, "onPreExecute()");
        // With no countable pages, no dialog appears and no download starts, yet doInBackground
        // and onPostExecute still run.
        totalCount = countProcessable();
        Log.d(logTag, "onPreExecute(), total processing: " + totalCount);
        if (0 < totalCount) {
            showProgressDialog(totalCount);
            startDownloads();
        }
    }

    /**
     * Only types 0, 10, 30, 40, 50 and 70 count toward the total.
     */
    private int countProcessable() {
        // Type 20 is downloaded by startDownloads but is not counted here. For pages of types 0,
        // 20 and 30, the bar's maximum is 2.
        int count = 0;
        if (null != pages) {
            for (BinderPage page : pages) {
                int type = page.getType();
                switch (type) {
                    case 0:
                    case 10:
                    case 30:
                    case 40:
                    case 50:
                    case 70:
                        count++;
                        break;
                }
            }
        }
        return count;
    }

    @Override
    protected Void doInBackground(Boolean... flattens) {
        // The task must be executed with one Boolean. Without it nothing is saved, but
        // onPostExecute still runs and shows the toast.
        if (null == flattens || flattens.length == 0) {
            return null;
        }

        boolean bFlatten = flattens[0];
        processPages(bFlatten);

        // wait till downloading completed
        try {
            // Polls every half second until a download callback has removed each queued page. An
            // interrupt, such as cancel(true), ends the wait early.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(logTag, "doInBackground(), exit");
        // Sets the bar to its maximum, whatever progressCount reached.
        super.publishProgress(totalCount);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        Log.i(logTag, "onPostExecute()");
        if (null != progressDialog)
            progressDialog.dismiss();

        UIDevice.showLongToast(context, R.string.Saved_successfully);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread for each publishProgress call. The value is an absolute page
        // count, not an increment.
        if (values != null && values.length > 0) {
            int progress = values[0];
            if (null != progressDialog) {
                progressDialog.setProgress(progress);
            }
        }
    }

    private void startDownloads() {
        // Downloads start here, before doInBackground, so a download may finish before its page is
        // queued; removePending handles that case. Types 0, 10 and 50 fetch the background file,
        // 20, 30, 40 and 70 fetch the vector file, and other types are skipped.
        for (final BinderPage page : pages) {
            if (page == null) {
                continue;
            }

            int type = page.getType();
            switch (type) {
                case 0:
                case 10:
                case 50:
                    page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                        @Override
                        public void onComplete(String s, String s1) {
                            onPageDownloaded(page);
                        }

                        @Override
                        public void onProgressUpdate(String s, long l, long l1) {
                            // Progress counts only while the page is still queued, so events that
                            // arrive after it has been removed are ignored.
                            if (isPending(page)) {
                                onDownloadProgress(page, l, l1);
                            }
                        }

                        @Override
                        public void onError(String s, int i, String s1) {
                            onPageFailed(page);
                        }
                    });
                    break;
                case 20:
                case 30:
                case 40:
                case 70:
                    page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                        @Override
                        public void onComplete(String s, String s1) {
                            onPageDownloaded(page);
                        }

                        @Override
                        public void onProgressUpdate(String s, long l, long l1) {
                            if (isPending(page)) {
                                onDownloadProgress(page, l, l1);
                            }
                        }

                        @Override
                        public void onError(String s, int i, String s1) {
                            onPageFailed(page);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Success and failure are handled alike: one step of progress, and the page leaves the queue.
     */
    private void onPageDownloaded(BinderPage page) {
        super.publishProgress(++progressCount);
        removePending(page);
    }

    private void onPageFailed(BinderPage page) {
        super.publishProgress(++progressCount);
        removePending(page);
    }

    /**
     * Removes only the first equal entry. A page not queued yet is remembered as finished.
     */
    private void removePending(BinderPage page) {
        if (pendingPages != null) {
            // The lock is held across both the search and the add to finishedPages, so addPending
            // can't queue the page between a miss and the record.
            synchronized (pendingPages) {
                Iterator<BinderPage> it = pendingPages.iterator();
                while (it.hasNext()) {
                    BinderPage x = it.next();
                    if (x != null && x.equals(page)) {
                        it.remove();
                        return;
                    }
                }
                finishedPages.add(page);
            }
        }
    }

    private void addPending(BinderPage page) {
        synchronized (pendingPages) {
            // A page that has already finished is taken out of finishedPages instead of being
            // queued, so the wait loop does not block on a download that will not report again.
            if (!finishedPages.remove(page)) {
                pendingPages.add(page);
            }
        }
    }

    private boolean isPending(BinderPage page) {
        // The emptiness check outside the lock lets the common case of an empty queue return
        // without locking.
        if (pendingPages != null && !pendingPages.isEmpty()) {
            synchronized (pendingPages) {
                for (BinderPage binderPage : pendingPages) {
                    if (binderPage != null && binderPage.equals(page)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    private void processPages(boolean hasAnnotation) {
        // With no pages nothing is queued, and doInBackground stops waiting at once.
        if (null == pages || pages.isEmpty()) {
            Log.e(logTag, "process(), no pages");
        } else {
            for (BinderPage page : pages) {

                // Type 0 is rendered straight away. Types 10 and 50 need a local background file,
                // and types 30, 40 and 70 a local vector file. Pages without one are queued, unless
                // their download has already ended, and handled by the download callbacks.
                int type = page.getType();
                switch (type) {
                    case 10:
                    case 50:
                        if (!TextUtils.isEmpty(page.getBackgroundPath())) {
                            saveRenderedPage(page, hasAnnotation);
                            super.publishProgress(++progressCount);
                        } else {
                            Log.i(logTag, "process(), type = " + type + ", downloading...");
                            addPending(page);
                        }
                        break;
                    case 0:
                        saveRenderedPage(page, hasAnnotation);
                        super.publishProgress(++progressCount);
                        break;
                    case 30:
                    case 40:
                    case 70:
                        String path = page.getVectorPath();
                        if (!TextUtils.isEmpty(path)) {
                            saveVideoToAlbum(path);
                            super.publishProgress(++progressCount);
                        } else {
                            Log.i(logTag, "process(), type = " + type + ", downloading...");
                            addPending(page);
                        }
                        break;
                }
            }
        }

    }

    private boolean saveRenderedPage(BinderPage page, boolean flatten) {
        Bitmap bmp = null;
        // The name is IMG_, then the file base name, then the current time in milliseconds, so
        // repeated saves of the same page get distinct names.
        String fileName = String.format("IMG_%s_%s",
                BinderFileUtil.getFileBaseName(page), System.currentTimeMillis());
        // flatten carries the hasAnnotation choice. A null bitmap means nothing is saved and false
        // is returned.
        bmp = BinderPageUtil.renderPage(dataProvider, page, flatten);
        if (bmp == null) {
            return false;
        }
        saveBitmap(bmp, fileName);
        return true;
    }

    private void saveBitmap(Bitmap bmp, String fileName) {
        if (bmp != null && !bmp.isRecycled() && !TextUtils.isEmpty(fileName)) {
            GalleryUtil.saveImageToGallery(ApplicationDelegate.getContext(), bmp, fileName);
            // The bitmap is recycled right after saving, so it must not be used afterwards.
            ImageRecycler.recycle(bmp);
        }
    }

    private void saveVideoToAlbum(String path) {
        // Vector-backed pages are saved from their local vector file with the gallery's video call
        // rather than rendered.
        GalleryUtil.saveVideoToAlbum(ApplicationDelegate.getContext(), path);
    }

    private void onDownloadProgress(BinderPage page, long progress, long total) {

        // A zero total gives no usable progress, so it is ignored. Reaching the total counts as a
        // completed download, and -1 in either value as a failure. For example, 2048 of 2048
        // dequeues the page, and isPending then drops later progress events for it.
        if (0 == total)
            return;

        if (progress == total) {
            onPageDownloaded(page);
        }

        if (-1 == progress || -1 == total) {
            onPageFailed(page);
        }
    }

    private void showProgressDialog(int totalBinders) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Saving));
        // The maximum is the count from countProcessable, which matches the final
        // publishProgress(totalCount).
        progressDialog.setMax(totalBinders);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }
}
