/*
 * List-fragment counterpart of MvpFragment, with the same two-step presenter release.
 */
package com.belrazo.binder.ui.base;

/**
 * MXListFragment with a presenter, released as in MvpFragment.
 */
public abstract class MvpListFragment<P extends MvpPresenter> extends MXListFragment {

    protected P mPresenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a subclass that never set a presenter.
        if (mPresenter != null) {
            mPresenter.cleanup();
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
