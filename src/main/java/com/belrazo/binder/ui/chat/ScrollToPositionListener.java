/*
 * Runs once after the list view's next layout pass. It schedules a ScrollToPositionRunnable 600 ms
 * later and then unregisters itself, using removeOnGlobalLayoutListener from Jelly Bean on and the
 * older method before that.
 */
package com.belrazo.binder.ui.chat;

import android.os.Build;
import android.view.ViewTreeObserver;

class ScrollToPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatFragment fragment;
    final int position;
    ScrollToPositionListener(ChatFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        fragment.listView.postDelayed(new ScrollToPositionRunnable(this), 600);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            fragment.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            fragment.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
