/*
 * Glide DataFetcher that asks a BinderPage to download its thumbnail. It hands Glide a
 * FileInputStream on the finished file, or a GlideException with the download's error message.
 * Progress updates are ignored, and the stream field lets cleanup close what loadData opened.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PageThumbFetcher implements DataFetcher<InputStream> {

    private final BinderPage page;

    private InputStream stream;


    public PageThumbFetcher(BinderPage page) {
        this.page = page;
    }

    @Override
    public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
        // With a null page, or a completion without a path, the callback is never called.
        if (page != null) {
            page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String s, long l, long l1) {
                }

                @Override
                public void onError(String s, int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onLoadFailed(new GlideException(errorMessage));
                    }
                }

                @Override
                public void onComplete(String s, String path) {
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
            });
        }
    }

    @Override
    public void cleanup() {
        try {
            // Closes the stream opened by the last completed download; a close failure is only
            // printed.
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so a started download runs to the end and still reports back.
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
