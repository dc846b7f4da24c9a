/*
 * Glide DataFetcher that runs a TransferGetThumbnailTask. It hands Glide a FileInputStream on the
 * path the task reports, or a GlideException carrying the task's failure message. The opened
 * stream is kept in a field so cleanup can close it after Glide has read it.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EntryThumbFetcher implements DataFetcher<InputStream> {

    private final TransferGetThumbnailTask task;

    private InputStream stream;

    public EntryThumbFetcher(TransferGetThumbnailTask task) {
        this.task = task;
    }

    /**
     * With a null task nothing is started, and a success with an empty path calls neither callback
     * method.
     */
    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        if (task != null) {
            task.execute(new TransferGetThumbnailTask.OnGetThumbnailTaskListener() {
                @Override
                public void onGetThumbnailSuccess(String path) {
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            stream = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (callback != null) {
                            callback.onDataReady(stream);
                        }
                    }
                }

                @Override
                public void onGetThumbnailFailed(String job, int error, String message) {
                    if (callback != null) {
                        callback.onLoadFailed(new GlideException(message));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        // Closes the stream from the last successful load; a close failure is only printed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so a started task is not stopped and still reports to the callback.
     */
    @Override
    public void cancel() {
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /**
     * Tells Glide the bytes come from a file on the device.
     */
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
