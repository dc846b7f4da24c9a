/*
 * View contract for a to-do's attachments, with separate calls to show the whole list, report
 * newly added items and report a changed set.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoAttachmentsView extends MvpView {

    void showAttachmentList(List<EntityBase> attachments);

    void notifyAttachmentsAdded(List<EntityBase> attachments);

    /**
     * The attachments split by kind: media, files and pages.
     */
    void notifyAttachmentsChanged(List<EntityBase> mediaList, List<EntityBase> fileList, List<EntityBase> pageList);
}
