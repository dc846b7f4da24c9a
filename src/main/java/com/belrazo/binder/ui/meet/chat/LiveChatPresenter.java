/*
 * Lists the calls the live chat fragment makes on its presenter: sending text, checking whether
 * sending is allowed, requesting download URLs for pages or a resource, and sharing a picked file.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Initialized with a String, which the fragment supplies as the binder id.
 */
public interface LiveChatPresenter extends MvpPresenter<LiveChatView, String> {

    void sendMessage(String text);

    boolean canSendMessage();

    void requestDownloadUrl(String fileName, List<BinderPage> pages, boolean isOriginal);

    void requestDownloadUrl(String fileName, BinderResource resource, BinderFile binderFile);

    void onShareFileFromUri(FileInfo fileInfo);
}
