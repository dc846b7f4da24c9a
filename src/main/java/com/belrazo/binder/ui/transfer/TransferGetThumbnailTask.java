/*
 * Gets a thumbnail for one TransferFileEntry and reports either its local path or an error to the
 * listener. In synchronous mode it builds a target path under thumbnailDir and calls getThumbnail
 * on the calling thread. On success it records that path in fileEntry.mThumbnail before notifying.
 * In asynchronous mode it passes an OnDownloadListener and forwards that listener's completion and
 * error callbacks, ignoring progress.
 */
package com.belrazo.binder.ui.transfer;

/**
 * TransferGetThumbnailTask
 *
 * Task to get thumbnail from local or remote
 */
public class TransferGetThumbnailTask {
	public interface OnGetThumbnailTaskListener {
		void onGetThumbnailSuccess(String localPath);
		void onGetThumbnailFailed(String id, int errorId, String errorString);
	}

	private TransferAPI api;
	private TransferFileEntry fileEntry;
	private String thumbnailDir;
	public TransferGetThumbnailTask(TransferAPI api, TransferFileEntry fileEntry, String thumbnailDir) {
		this.api = api;
		this.fileEntry = fileEntry;
		this.thumbnailDir = thumbnailDir;
	}

	public void execute(final OnGetThumbnailTaskListener listener) {
		// A missing api is reported with a null id and error code -1, the same shape the exception
		// paths use.
		if (null == api) {
			if (null != listener) {
				listener.onGetThumbnailFailed(null, -1, "Api is null");
			}
			return;
		}

		if (api.getThumbnailModel() == TransferAPI.TransferAPIMode.Synchronous) {
			// No separator is added between "thumb" and the file name. For example, thumbnailDir
			// "/cache" with mFileName "a.png" gives "/cache/thumba.png".
			String thumb = thumbnailDir + "/thumb" + fileEntry.mFileName;
			try {
				api.getThumbnail(fileEntry, thumb, null);
				// This is set only when getThumbnail returns without throwing. A failure leaves
				// the entry's previous thumbnail value untouched.
				fileEntry.mThumbnail = thumb;
			}
			catch (TransferGetThumbnailException e) {
				if (null != listener)
					listener.onGetThumbnailFailed(null, -1, e.getMessage());
				return;
			}

			if (null != listener)
				listener.onGetThumbnailSuccess(fileEntry.mThumbnail);
		}
		else if (api.getThumbnailModel() == TransferAPI.TransferAPIMode.Asynchronous) {
			// asynchronous depends on listener's notice (progress/success/failed)
			try {
				// No target path is passed here. The local path arrives later through onComplete,
				// and fileEntry.mThumbnail is not updated on this path. The listener must be
				// non-null, because each callback dereferences it directly.
				api.getThumbnail(fileEntry, null, new TransferAPI.OnDownloadListener() {
					@Override
					public void onError(String id, int errCode, String error) {
						listener.onGetThumbnailFailed(id, errCode, error);
					}

					@Override
					public void onProgressUpdate(String id, long bytesTransfered, long totalSize) {
						// skip the progress
					}

					@Override
					public void onComplete(String id, String localPath) {
						listener.onGetThumbnailSuccess(localPath);
					}
				});
			} catch (TransferGetThumbnailException e) {
				listener.onGetThumbnailFailed(null, -1, e.getMessage());
			}
		}
	}
}
