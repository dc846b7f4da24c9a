package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the meet's floating window.
 */
public interface MeetFloatingPresenter extends MvpPresenter<MeetFloatingView, Void> {
}
