/*
 * Two jobs sit side by side here. The download() overloads hand a URL to DownloadManager, which
 * saves the file under Downloads and shows a notification; they return whether the request was
 * queued. The downloadBy* methods download nothing themselves: they choose between the original
 * resource and the pages and call OnDownloadCallback with a path built by pathOf. downloadCOC and
 * downloadByFeed delegate to downloadByFile and downloadByPage, so the annotation and flatten
 * rules live only in those two pairs.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Downloads into the public Downloads folder through the system download manager, and decides
 * what a download of a file, page or feed takes: the original resource when there is one and
 * nothing was drawn on the pages, the pages themselves (with their annotations) otherwise. The
 * callback then requests the download link of the path it is given.
 */
public class DownloadUtils {
    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = "DownloadUtils";

    /**
     * The first argument is the path of the download address after "/board/<board id>" (see
     * pathOf), to which the presenters append the link's token ("&t=...").
     */
    public interface OnDownloadCallback {
        /**
         * isFlatten receives whether annotations were found, not the flatten argument. A flatten
         * request on pages with no annotations arrives here as false.
         */
        void onDownloadPages(String pathSuffix, List<BinderPage> pages, boolean isFlatten);

        void onDownloadResource(String pathSuffix, BinderResource resource);
    }

    /**
     * The item's download path in its board, named: "/<item id>?d=<name>".
     */
    private static String pathOf(EntityBase item, String name) {
        // Example: id "42" with name "a b.pdf" gives "/42?d=a%20b.pdf"; Uri.encode also escapes
        // '&' and '?' in the name, so the query stays intact.
        return "/" + item.getId() + "?d=" + Uri.encode(name);
    }

    public static boolean download(Context context, Uri uri, String fileName) {
        Log.i(TAG, "download(), uri={}, fileName={}", uri, fileName);
        // Returns false without queuing anything.
        if (context == null || uri == null) {
            return false;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        // Errors are logged and reported as false; for example the Request constructor rejects a
        // uri that is not http or https.
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(fileName);
            // The notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // enqueue returns at once, so true means queued, not finished.
            manager.enqueue(request);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "download(), error={}", e.getMessage());
            return false;
        }
    }

    /**
     * The file name comes from the content disposition, or from the url.
     */
    public static boolean download(Context context, String url, String contentDisposition) {
        // With a null MIME type the name comes from the disposition, or else from the url's last
        // path segment; ".../report.pdf" with no disposition gives "report.pdf".
        String fileName = URLUtil.guessFileName(url, contentDisposition, null);
        return download(context, Uri.parse(url), fileName);
    }

    public static void downloadByFile(Activity activity, PageElementsDataProvider provider, BinderFile file,
                                      OnDownloadCallback callback) {
        // flatten false: the original resource is used when the other conditions allow it.
        downloadByFile(activity, provider, file, false, callback);
    }

    /**
     * With flatten the pages are downloaded even when the original resource could be.
     */
    public static void downloadByFile(Activity activity, PageElementsDataProvider provider, BinderFile file,
                                      boolean flatten, OnDownloadCallback callback) {
        // Null input ends the call without any callback.
        if (file == null || callback == null) {
            return;
        }
        // Annotations are checked even when flatten is set, because the result goes on to the
        // pages callback.
        boolean annotated = BinderFileUtil.hasAnnotations(provider, file);
        // Only the case of no flatten, no annotations and an original resource gives the resource.
        // Every other case gives the pages; for example an annotated file without flatten still
        // downloads as pages.
        if (!flatten && !annotated && file.hasOriginalResource()) {
            callback.onDownloadResource(pathOf(file, file.getName()), file.getOriginalResource());
        } else {
            // All pages of the file, under the file's own id and name.
            callback.onDownloadPages(pathOf(file, file.getName()), file.getPages(), annotated);
        }
    }

    public static void downloadByPage(Activity activity, PageElementsDataProvider provider, BinderPage page,
                                      OnDownloadCallback callback) {
        downloadByPage(activity, provider, page, false, callback);
    }

    public static void downloadByPage(Activity activity, PageElementsDataProvider provider, BinderPage page,
                                      boolean flatten, OnDownloadCallback callback) {
        if (page == null || callback == null) {
            return;
        }
        // The same rule as for a file, applied to one page and its own original resource.
        boolean annotated = BinderPageUtil.hasAnnotations(provider, page);
        BinderResource original = page.getOriginalResource();
        if (!flatten && !annotated && original != null) {
            callback.onDownloadResource(pathOf(page, page.getName()), original);
        } else {
            // A one-element list that cannot be changed.
            callback.onDownloadPages(pathOf(page, page.getName()), Collections.singletonList(page), annotated);
        }
    }

    /**
     * A signed file with its certificate of completion; the plain file while none was made.
     */
    public static void downloadCOC(Activity activity, PageElementsDataProvider provider, SignatureFile file,
                                   OnDownloadCallback callback) {
        if (file == null || callback == null) {
            return;
        }
        // The certificate of completion as a converted resource; null while none was made.
        BinderResource coc = file.getConvertedCOC();
        if (coc != null) {
            // The path uses the certificate's id but the signed file's name, so the download is
            // named after the file.
            callback.onDownloadResource(pathOf(coc, file.getName()), coc);
        } else {
            // Falls back to the file's own rule with flatten false.
            downloadByFile(activity, provider, file, callback);
        }
    }

    public static void downloadByFeed(Activity activity, PageElementsDataProvider provider, BinderFeed feed,
                                      OnDownloadCallback callback) {
        if (feed == null || callback == null) {
            return;
        }
        // Precedence is file, then first page, then resource. A feed with none of these gets no
        // callback at all.
        if (feed.getFile() != null) {
            downloadByFile(activity, provider, feed.getFile(), callback);
        } else if (feed.getPages() != null && !feed.getPages().isEmpty()) {
            // Only the first page is downloaded, even when the feed has more.
            downloadByPage(activity, provider, feed.getPages().get(0), callback);
        } else if (feed.getResource() != null) {
            // The name comes from the feed, not from the resource.
            callback.onDownloadResource(pathOf(feed.getResource(), feed.getResourceName()), feed.getResource());
        }
    }
}
