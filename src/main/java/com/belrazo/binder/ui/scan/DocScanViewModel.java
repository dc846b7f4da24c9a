/*
 * Owns one document scan from capture to PDF. addPage saves each shot as page_N.jpg in a
 * per-instance cache folder, cropPage overwrites a page with a straightened crop, removePage
 * deletes one, and createPdf bundles the current pages into one file. Disk work runs one task at a
 * time on a single worker thread, so a crop or PDF queued after a save finds that file. Results
 * come back through mainHandler, and the page list changes only on the main thread. Listener hears
 * cancel and PDF results; EventListener hears each page change.
 */
package com.belrazo.binder.ui.scan;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * State of one document scan, shared by the scan, review and crop screens of DocScanActivity: the
 * scanned pages (JPEG files in a scan folder of the cache), the document name, the auto-scan and
 * flash settings. Files are written on a worker thread; every callback comes on the main thread.
 */
public class DocScanViewModel extends AndroidViewModel {
    private static final String TAG = "DocScanViewModel";
    /**
     * Auto scan keeps capturing until this many pages are taken.
     */
    private static final int MAX_PAGES = 30;

    /**
     * Absolute paths of saved pages in capture order; a path is added only after its file was
     * written.
     */
    private final List<String> pages = new ArrayList<>();
    /**
     * One thread, so saves, crops and the PDF build run in submission order and never overlap on
     * the same file.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File scanDir;
    private String fileName;
    private boolean autoScan = false;
    /**
     * Stored for the screens; this class gives its values no meaning.
     */
    private int flashMode = 0;
    /**
     * Only grows, so a removed page's file name is never reused: after page_1 to page_3 and
     * removing page_2, the next shot is page_4.
     */
    private int pageSeq = 0;
    private Listener listener;
    private EventListener eventListener;

    public DocScanViewModel(@NonNull Application application) {
        super(application);
        // The creation time in the folder name gives each scan its own folder. The folder is
        // created lazily by mkdirs in each write helper.
        scanDir = new File(application.getCacheDir(), "doc_scan_" + System.currentTimeMillis());
        // Default name is Scan_ followed by the local date and time as yyyyMMdd_HHmmss. Locale.US
        // keeps the digits ASCII in any device language.
        fileName = "Scan_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public List<String> getPages() {
        // Returns the live list, so callers see later additions and removals.
        return pages;
    }

    public String getFileName() {
        return fileName;
    }

    public void updateFileName(String name) {
        // Takes effect at the next createPdf, which reads the name when it is called.
        fileName = name;
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The user leaves the scan; the host decides whether to ask first.
     */
    public void cancel() {
        if (listener != null) {
            listener.onCanceled();
        }
    }

    /**
     * Looks for a document's edges in one preview frame. No edge detector is built in, so every
     * frame reports state 0 (scanning) without corners and capture is left to the shutter.
     */
    public void scanPreview(byte[] data, Size imageSize, Size viewSize, int orientation, ScanCallback callback) {
        Log.d(TAG, "scanPreview: imageSize={}, viewSize={}, orientation={}", imageSize, viewSize, orientation);
        // The callback runs synchronously on the caller's thread before scanPreview returns.
        callback.onScanned(0, null, false);
    }

    /**
     * Saves the taken JPEG as a new page. The callback says whether the capture is done: always
     * for a manual shot, at MAX_PAGES in auto scan.
     */
    public void addPage(final byte[] jpeg, final Callback callback) {
        // The name is fixed and pageSeq advanced on the calling thread before the write. Two quick
        // shots therefore get distinct names even though they are saved later, and a failed write
        // still uses up its number.
        final String pageName = new File(scanDir, "page_" + (++pageSeq) + ".jpg").getAbsolutePath();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker; the bytes are written as they are, with no decoding or
                // rotation.
                final boolean saved = writeFile(pageName, jpeg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed save adds no page, yet the callback below still runs so the
                        // capture flow goes on.
                        if (saved) {
                            pages.add(pageName);
                            if (eventListener != null) {
                                eventListener.onPageAdded(pageName);
                            }
                        }
                        // Manual mode reports done after every shot. Auto scan reports done only
                        // once 30 pages are saved: the 29th page gives false and the 30th gives
                        // true.
                        callback.onSuccess(!autoScan || pages.size() >= MAX_PAGES);
                    }
                });
            }
        });
    }

    /**
     * Replaces the page with the part of bitmap inside the four corners (top-left, top-right,
     * bottom-right, bottom-left), straightened to a rectangle.
     */
    public void cropPage(final Bitmap bitmap, final Point[] corners, final String pageName, final Callback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                // A null bitmap, or anything other than exactly four corners, skips the crop and
                // leaves the file untouched.
                if (bitmap != null && corners != null && corners.length == 4) {
                    Bitmap cropped = crop(bitmap, corners);
                    // Overwrites the page file in place, so its path in pages stays valid and the
                    // list needs no change.
                    saved = writeBitmap(pageName, cropped);
                    // Only the cropped copy is recycled; the source bitmap stays with the caller.
                    cropped.recycle();
                }
                final boolean done = saved;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done && eventListener != null) {
                            eventListener.onPageCropped(pageName);
                        }
                        // Always reports done, even when the crop was skipped or failed; only
                        // onPageCropped signals success.
                        callback.onSuccess(true);
                    }
                });
            }
        });
    }

    public void removePage(String pageName) {
        // Only a path that is in the list is deleted from disk and announced. An unknown path does
        // nothing, and the result of delete is not checked.
        if (pages.remove(pageName)) {
            new File(pageName).delete();
            if (eventListener != null) {
                eventListener.onPageDeleted(pageName);
            }
        }
    }

    /**
     * Writes the pages, one a PDF page of the image's size, to "name.pdf" and hands its path to the
     * listener; an empty path when it could not be written.
     */
    public void createPdf() {
        // The snapshot is taken on the main thread, so adds and removes made later do not change
        // the pages written, and the worker never reads the live list.
        final List<String> pagesToWrite = new ArrayList<>(pages);
        // The PDF sits in the scan folder beside the page images; calling again with the same name
        // overwrites the earlier file.
        final File pdfFile = new File(scanDir, fileName + ".pdf");
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // An empty string, not null, tells onFileCreated that writing failed.
                final String path = writePdf(pagesToWrite, pdfFile) ? pdfFile.getAbsolutePath() : "";
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a listener the path is dropped, though the file stays on disk.
                        if (listener != null) {
                            listener.onFileCreated(path);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        // shutdown refuses new tasks but lets queued ones finish, so their results can still be
        // posted to the listeners after clearing.
        worker.shutdown();
        super.onCleared();
    }

    private static Bitmap crop(Bitmap src, Point[] p) {
        // The output takes the longer of each pair of opposite edges. For corners
        // (0,0),(100,0),(110,200),(0,190), the top is 100 and the bottom about 110.5, giving width
        // 110; the left is 190 and the right about 200.2, giving height 200.
        int width = (int) Math.max(distance(p[0], p[1]), distance(p[3], p[2]));
        int height = (int) Math.max(distance(p[0], p[3]), distance(p[1], p[2]));
        // Clamped to 1 because Bitmap.createBitmap rejects a zero size, as when all four corners
        // coincide.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        float[] from = {p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y};
        float[] to = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        // Maps the four corners onto the output rectangle's corners in the same order. Corners
        // given in another order come out mirrored or twisted.
        matrix.setPolyToPoly(from, 0, to, 0, 4);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the pixels resampled by the perspective transform.
        new Canvas(out).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private boolean writeFile(String path, byte[] data) {
        // The mkdirs result is ignored. If the folder is still missing, the stream constructor
        // throws and the method returns false.
        scanDir.mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeFile: failed, path={}", path, e);
            return false;
        }
    }

    private boolean writeBitmap(String path, Bitmap bitmap) {
        scanDir.mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90; compress returns false on failure, which the caller treats as
            // not saved.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "writeBitmap: failed, path={}", path, e);
            return false;
        }
    }

    private boolean writePdf(List<String> pageFiles, File pdfFile) {
        scanDir.mkdirs();
        PdfDocument document = new PdfDocument();
        try {
            int number = 1;
            for (String pageFile : pageFiles) {
                // Unreadable page files are skipped and numbering stays consecutive: with pages A,
                // B unreadable and C, the PDF has pages 1 and 2.
                Bitmap bitmap = BitmapFactory.decodeFile(pageFile);
                if (bitmap == null) {
                    continue;
                }
                // The page size equals the image's pixel size in PDF points, so a 3000 by 4000
                // image makes a 3000 by 4000 point page.
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), number++).create());
                page.getCanvas().drawBitmap(bitmap, 0, 0, null);
                document.finishPage(page);
                // Recycled right after drawing, so only one decoded page is in memory at a time.
                bitmap.recycle();
            }
            try (OutputStream out = new FileOutputStream(pdfFile)) {
                document.writeTo(out);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "createPdf: failed", e);
            return false;
        } finally {
            // Closed on every path, failure included, to release the document.
            document.close();
        }
    }

    /**
     * What the host activity hears: the user left, or the PDF is written.
     */
    public interface Listener {
        void onCanceled();

        void onFileCreated(String fileName);
    }

    /**
     * Changes of the page list, for the review screen.
     */
    public interface EventListener {
        void onPageAdded(String pageName);

        void onPageCropped(String pageName);

        void onPageDeleted(String pageName);
    }

    public interface Callback {
        /**
         * @param done whether the step ends here (capture is enough, the crop is the last)
         */
        void onSuccess(boolean done);
    }

    public interface ScanCallback {
        /**
         * @param scanState 0 scanning, 2 move closer, 3 fix perspective, 4 hold still
         * @param corners   the document's corners in view coordinates, or null
         * @param completed whether a page was captured from this frame
         */
        void onScanned(int scanState, Point[] corners, boolean completed);

        void onAutoTakePicture(boolean enough);
    }
}
