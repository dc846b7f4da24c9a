/*
 * Progress is reported as a value out of a maximum, between showProgress and hideProgress.
 */
package com.belrazo.binder.ui.page;

/**
 * View side of one page: the download progress and the page's background image.
 */
public interface PageView {

    void showProgress();

    void hideProgress();

    void setProgress(int progress, int max);

    void showBackground(String path);
}
