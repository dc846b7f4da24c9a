/*
 * Receives the pager's items. setListItems replaces the whole list, the notify methods report
 * created, deleted, updated or reordered items, and OnCorePagerListener carries events out to the
 * host.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * View side of the pager over a binder's files and pages.
 */
public interface CorePagerView {

    void showProgress();

    void hideProgress();

    void setListItems(List<EntityBase> pages);

    /**
     * Brings up the given file or page.
     */
    void jumpTo(EntityBase page);

    <T> void notifyItemsCreated(List<T> dataItems);

    <T> void notifyItemsDeleted(List<T> dataItems);

    <T> void notifyItemsUpdated(List<T> dataItems);

    void notifyItemsOrderUpdated();

    /**
     * What the pager tells its host.
     */
    interface OnCorePagerListener {
        /**
         * Called when the pager has nothing left to show.
         */
        void notifyPagerEmpty();

        void notifyFileUpdated(BinderFile file);

        /**
         * Sorts the pages in place before the pager shows them.
         */
        void sortFiles(List<EntityBase> files);

        /**
         * position is the index of the page now shown.
         */
        void notifyPageSelected(int position);

        /**
         * Returns true when the host shows the dialog telling that the file is gone.
         */
        boolean showFileDeleteDialog();
    }
}
