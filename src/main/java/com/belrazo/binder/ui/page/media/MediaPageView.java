/*
 * Audio is played from a url alone, and video from a url and a name.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageView;

/**
 * View side of an audio or video page.
 */
public interface MediaPageView extends PageView {

    void playAudio(String url);

    void playVideo(String url, String name);
}
