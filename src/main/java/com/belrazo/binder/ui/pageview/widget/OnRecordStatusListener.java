/*
 * Callback that receives the seconds elapsed in a clip recording at each tick.
 */
package com.belrazo.binder.ui.pageview.widget;

/**
 * Hears the elapsed time of a clip recording.
 */
public interface OnRecordStatusListener {

    void onRecordTimeTick(int seconds);
}
