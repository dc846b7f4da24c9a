/*
 * Ties a presenter's lifetime to the fragment. onDestroyView detaches the view, and onDestroy
 * later cleans up and drops the presenter, so a view recreated in between keeps the same
 * presenter.
 */
package com.belrazo.binder.ui.base;

/**
 * MXFragment with a presenter: the presenter hears of the view's end in onDestroyView and is
 * cleaned up and dropped in onDestroy.
 */
public abstract class MvpFragment<P extends MvpPresenter> extends MXFragment {

    protected P mPresenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            // Nulled so that no later call reaches a presenter that has already been cleaned up.
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }
}
