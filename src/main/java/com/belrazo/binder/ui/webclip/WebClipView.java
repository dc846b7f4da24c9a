package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.MvpView;

/**
 * View side of the web clip presenter.
 */
public interface WebClipView extends MvpView {
}
