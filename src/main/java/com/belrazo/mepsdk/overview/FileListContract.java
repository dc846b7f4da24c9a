/*
 * Defines the view and presenter pair for a paged, filterable file list: the presenter handles
 * refresh, paging, filter selection and filter retry, while the view renders search items with a
 * more-available flag and shows load-more or filter errors.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public class FileListContract {

    public interface View extends MvpView {

        void updateList(List<GlobalSearchInteractor.Item> items, boolean hasMore);

        void showLoadMoreError();

        void showSetFilterError(int filterIndex);
    }

    public interface Presenter extends MvpPresenter<View, Void> {

        void setFilterIndex(int filterIndex);

        int getFilterIndex();

        void refresh();

        void loadMore();

        void retryFilter();
    }
}
