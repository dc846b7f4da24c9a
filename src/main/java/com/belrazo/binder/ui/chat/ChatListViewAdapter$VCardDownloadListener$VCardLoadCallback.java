package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.ui.task.ContactFileLoadTask;

import ezvcard.VCard;

import java.util.HashMap;

/**
 * Receives the parsed card for one download listener. key is the file path the task was stored
 * under in the adapter's map.
 */
class ChatListViewAdapter$VCardDownloadListener$VCardLoadCallback
  implements ContactFileLoadTask.CallBack
{
  final ChatListViewAdapter$VCardDownloadListener listener;
  String key = null;
  
  ChatListViewAdapter$VCardDownloadListener$VCardLoadCallback(ChatListViewAdapter$VCardDownloadListener listener, String key)
  {
    this.listener = listener;
    this.key = key;
  }
  
  @Override
  public void onLoadSuccess(VCard vcard)
  {
    this.listener.feed.setVCardHasParse(true);
    this.listener.adapter.setVcfInfo(this.listener.holder, this.listener.feed, vcard);
    HashMap<String, AsyncTask> tasks = this.listener.adapter.asyncTasks;
    if (tasks != null) {
      // Drops the finished task from the adapter's map using the same path key. Nothing is removed
      // when the map is null.
      tasks.remove(key);
    }
  }
}
