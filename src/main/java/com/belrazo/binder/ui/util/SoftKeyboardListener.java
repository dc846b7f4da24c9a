/*
 * Detects the soft keyboard opening and closing by measuring the window's visible display frame on
 * each global layout pass. The first pass only records the starting height. Later passes compare
 * the new height with the recorded one and report a drop or rise above the threshold as show or
 * hide, passing the difference. setListener builds and registers the watcher in one step.
 * removeGlobalLayoutListener unregisters it and drops the callback.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change of the window's visible height.
 */
public class SoftKeyboardListener {

    public interface OnSoftKeyboardChangeListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int keyboardHeight);
    }

    /** A change of visible height smaller than this is not the keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View mRootView;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * Last height taken as settled; 0 means no layout pass has been seen yet.
     */
    private int mVisibleHeight;
    private OnSoftKeyboardChangeListener mListener;

    private SoftKeyboardListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // Baseline capture: the first pass reports nothing.
                if (mVisibleHeight == 0) {
                    mVisibleHeight = visibleHeight;
                    return;
                }
                // Example: recorded 1800, now 1000 gives 800, which is above 200, so show is
                // reported with 800 and 1000 becomes the new baseline. A change of 200 or less
                // leaves the baseline where it was.
                if (mVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    if (mListener != null) {
                        mListener.onKeyboardShow(mVisibleHeight - visibleHeight);
                    }
                    mVisibleHeight = visibleHeight;
                } else if (visibleHeight - mVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                    if (mListener != null) {
                        mListener.onKeyboardHide(visibleHeight - mVisibleHeight);
                    }
                    mVisibleHeight = visibleHeight;
                }
            }
        };
        // Registered here, so each instance stays attached to the decor view's tree observer until
        // removeGlobalLayoutListener is called.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public static SoftKeyboardListener setListener(Activity activity, OnSoftKeyboardChangeListener listener) {
        SoftKeyboardListener keyboardListener = new SoftKeyboardListener(activity);
        keyboardListener.mListener = listener;
        return keyboardListener;
    }

    public void removeGlobalLayoutListener() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        // With the callback cleared, a pass that is still delivered reports nothing.
        mListener = null;
    }
}
