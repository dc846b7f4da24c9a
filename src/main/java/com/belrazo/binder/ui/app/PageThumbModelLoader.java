/*
 * Glide ModelLoader, created by its nested Factory, that pairs each BinderPage with a
 * PageThumbFetcher and a PageThumbKey; width, height and options are not used.
 */
package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.belrazo.binder.model.entity.BinderPage;

import java.io.InputStream;

/**
 * Accepts every page. The source key is the page's PageThumbKey, so it differs between pages and
 * changes with the page's thumbnail sequence.
 */
public class PageThumbModelLoader implements ModelLoader<BinderPage, InputStream> {

    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {

        /**
         * Builds a fresh loader per call without using the shared MultiModelLoaderFactory;
         * teardown releases nothing.
         */
        @Override
        public ModelLoader<BinderPage, InputStream> build(MultiModelLoaderFactory unused) {
            return new PageThumbModelLoader();
        }

        @Override public void teardown() {
        }
    }

    private PageThumbModelLoader() {
    }

    @Override
    public LoadData<InputStream> buildLoadData(BinderPage page, int width, int height,
                                               Options options) {
        // The key and the fetcher come from the same page object, so a cached entry is stored
        // under the page the fetcher downloads for.
        return new LoadData<InputStream>(PageThumbKey.obtain(page), new PageThumbFetcher(page));
    }

    @Override
    public boolean handles(BinderPage binderPage) {
        return true;
    }
}
