package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenterBase;

/**
 * Shows the pages of the file, in the file's order, once the view is attached.
 */
public class PageGroupPresenterImpl extends MvpPresenterBase<PageGroupView, BinderFile> implements PageGroupPresenter {
    private BinderFile file;

    @Override
    public void initialize(BinderFile file) {
        this.file = file;
    }

    @Override
    public void onViewCreate(PageGroupView view) {
        super.onViewCreate(view);
        if (file != null) {
            mView.setListItems(file.getPages());
        }
    }
}
