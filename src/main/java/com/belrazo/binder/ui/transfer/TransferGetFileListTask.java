/*
 * Fetches the file list of a folder through TransferAPI, in whichever of two modes the api
 * reports. In synchronous mode an AsyncTask calls getFileList on a background thread and reports
 * to the listener on the UI thread in onPostExecute. In asynchronous mode getFileList is called
 * directly and this class makes no listener callback. The fields fileList and errorMessage carry
 * the result from doInBackground to onPostExecute.
 */
package com.belrazo.binder.ui.transfer;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * TransferGetFileListTask
 *
 * Task to get file list for FOLDER
 */
public class TransferGetFileListTask {
	public interface OnGetFileListTaskListener {
		void onGetListCompleted(ArrayList<TransferFileEntry> entrys);
		void onGetListFailed(String errorString);
	}

	private AsyncTask<Void, Long, Boolean> task = null;

	private Object owner;
	private TransferAPI api;
	private String binderId;
	private OnGetFileListTaskListener listener;
	ArrayList<TransferFileEntry> fileList = new ArrayList<>();
	private String errorMessage;

	public TransferGetFileListTask(TransferAPI api, String binderId, Object owner, OnGetFileListTaskListener listner) {
		this.api = api;
		this.binderId = binderId;
		this.listener = listner;
		this.owner = owner;
	}

	/**
	 * This only has an effect after execute has started the synchronous path. Before that, or in
	 * asynchronous mode, task is null and the call does nothing.
	 */
	public void cancel(boolean cancel) {
		if (null != task)
			task.cancel(cancel);
	}

	public void execute() {
		// With no api, execute returns without calling the listener.
		if (null == api)
			return;

		// getFileListModel is read once for each branch test. A mode other than Synchronous or
		// Asynchronous does nothing.
		if (api.getFileListModel() == TransferAPI.TransferAPIMode.Synchronous) {
			// use system AsyncTask service
			task = new AsyncTask<Void, Long, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						fileList = api.getFileList(binderId, owner);
						return true;
					} catch (TransferGetFileListException e) {
						errorMessage = e.getMessage();
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean success) {
					if (null != listener) {
						if (isCancelled()) {
							listener.onGetListFailed("Cancel");
						}

						// A successful call that returned a null list is reported as a failure. In
						// that case errorMessage was never set, so it can be null.
						if (success && null != fileList)
							listener.onGetListCompleted(fileList);
						else
							listener.onGetListFailed(errorMessage);
					}
				}
			}.execute();
		}
		else if (api.getFileListModel() == TransferAPI.TransferAPIMode.Asynchronous) {
			// results are delivered through the api's own listeners
			try {
				api.getFileList(binderId, owner);
			} catch (TransferGetFileListException e) {
				// The message is only stored. No listener callback is made on this path.
				errorMessage = e.getMessage();
			}
		}
	}
}
