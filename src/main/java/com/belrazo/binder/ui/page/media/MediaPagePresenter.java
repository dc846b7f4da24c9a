/*
 * Adds two things to the page lifecycle: a video status update carrying a page, a state and a
 * timestamp, and a request to play online.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PagePresenter;

/**
 * Presenter of an audio or video page.
 */
public interface MediaPagePresenter extends PagePresenter<MediaPageView> {

    void onVideoStatusUpdate(BinderPage page, int state, long timeStamp);

    void playOnline();
}
