/*
 * Lazy-fragment base holding an optional presenter, which subclasses assign. onDestroyView tells
 * it the view is gone but keeps it, while onDestroy calls cleanup and drops the reference.
 */
package com.belrazo.binder.ui.base;

public class MvpLazyFragment<P extends MvpPresenter> extends LazyFragment implements MvpView {

    protected P mPresenter;

    public MvpLazyFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
