/*
 * Contract for a contact source on the contacts screen. initialize receives the screen's
 * presenter, onCreateView builds the source's row, and onViewCreated and onViewDestroyed follow
 * that view.
 */
package com.belrazo.binder.ui.provider;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * A source of contacts shown as a row of the contacts screen: it builds its row view and follows
 * the view's lifetime.
 */
public interface ContactServiceProvider {

    void initialize(MvpPresenter presenter);

    View onCreateView(Fragment fragment, LayoutInflater inflater);

    void onViewCreated();

    void onViewDestroyed();
}
