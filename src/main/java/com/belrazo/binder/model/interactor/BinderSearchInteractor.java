/*
 * Search over any EntityBase target, with an optional fromIndex and size window that selects one
 * page of results.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * Searches one binder (or user binder) for feeds, pages, files and to-dos.
 */
public interface BinderSearchInteractor {

    interface OnSearchCallback {
        /**
         * Success returns the results split into four typed lists, together with the keywords the
         * search used.
         */
        void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages,
                                    List<BinderFile> files, List<BinderTodo> todos, String keywords);

        /**
         * Failure carries the server's numeric code and message.
         */
        void onSearchRequestFailed(int errorCode, String errorMsg);
    }

    <T extends EntityBase> void search(String searchText, T object, OnSearchCallback callback);

    <T extends EntityBase> void search(String searchText, T object, int fromIndex, int size,
                                       OnSearchCallback callback);
}
