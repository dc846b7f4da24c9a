/*
 * Lifecycle contract that MvpFragment and MvpListFragment drive: onViewDestroy is called when
 * their view goes, and cleanup when they are destroyed.
 */
package com.belrazo.binder.ui.base;

/**
 * A screen's presenter. initialize takes the screen's data (T), onViewCreate/onViewDestroy follow
 * the view's lifetime, and cleanup releases what initialize set up.
 *
 * @param <V> the view it drives
 * @param <T> the data passed to initialize
 */
public interface MvpPresenter<V extends MvpView, T> {

    void initialize(T data);

    void onViewCreate(V view);

    void onViewDestroy();

    void cleanup();
}
