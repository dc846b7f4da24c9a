/*
 * Glide ModelLoader, built through its nested Factory, that turns each TransferGetThumbnailTask
 * model into an EntryThumbFetcher for that task; the requested size and options are not used.
 */
package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.InputStream;

/**
 * Accepts every task. The source key is an ObjectKey of the task, so it differs from one task
 * to another.
 */
public class EntryThumbModelLoader implements ModelLoader<TransferGetThumbnailTask, InputStream> {

    public static class Factory implements ModelLoaderFactory<TransferGetThumbnailTask, InputStream> {

        /**
         * Ignores the shared MultiModelLoaderFactory and returns a new loader on each call;
         * teardown has nothing to release.
         */
        @Override
        public ModelLoader<TransferGetThumbnailTask, InputStream> build(MultiModelLoaderFactory unused) {
            return new EntryThumbModelLoader();
        }

        @Override public void teardown() {
        }
    }

    private EntryThumbModelLoader() {
    }

    @Override
    public LoadData<InputStream> buildLoadData(TransferGetThumbnailTask task, int width, int height,
                                               Options options) {
        // ObjectKey compares through the task's own equals and hashCode, which therefore decide
        // when Glide treats two loads as the same source.
        return new LoadData<InputStream>(new ObjectKey(task), new EntryThumbFetcher(task));
    }

    @Override
    public boolean handles(TransferGetThumbnailTask task) {
        return true;
    }
}
