package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.task.ContactFileLoadTask;

import ezvcard.VCard;

/**
 * Once a contact file has downloaded, parses it off the UI thread and fills the row holder
 * captured when the listener was created.
 */
class ChatListViewAdapter$VCardDownloadListener
  implements EntityBase.OnDownloadListener
{
  ChatListViewAdapter adapter;
  DecoratedFeed feed;
  ChatListViewAdapter.ViewHolder holder;
  BinderResource resource;
  
  ChatListViewAdapter$VCardDownloadListener(ChatListViewAdapter adapter, BinderResource resource, DecoratedFeed feed, ChatListViewAdapter.ViewHolder holder)
  {
    this.adapter = adapter;
    this.resource = resource;
    this.feed = feed;
    this.holder = holder;
  }
  
  @Override
  public void onComplete(String id, String path)
  {
    // Large contact files are parsed differently by the load task
    AsyncTask<String, Void, VCard> task = new ContactFileLoadTask(this.resource.getContentLength() > 64000L, new ChatListViewAdapter$VCardDownloadListener$VCardLoadCallback(this, path));
    // The thread-pool executor lets several cards parse at once instead of queueing on AsyncTask's
    // default serial executor.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { path });
    // The task is stored under the file path; the load callback removes it under the same path.
    this.adapter.asyncTasks.put(path, task);
  }
  
  @Override
  public void onError(String id, int code, String message) {}
  
  @Override
  public void onProgressUpdate(String id, long totalSize, long downloadedSize) {}
}
