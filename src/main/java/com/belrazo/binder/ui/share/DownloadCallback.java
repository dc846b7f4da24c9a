/*
 * One-method callback that an "Open in" task calls once its file is ready.
 */
package com.belrazo.binder.ui.share;

/**
 * Told when an "Open in" task has its local file: the flag is the task's own (open after download
 * for a page, as PDF for a resource).
 */
public interface DownloadCallback {

    void onDownLoadCompleted(boolean success);
}
