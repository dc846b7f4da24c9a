/*
 * Callback for swipe gestures, given the swipe direction as an int.
 */
package com.belrazo.binder.sdk;

/**
 * Told of a swipe on a screen, with its direction.
 */
public interface OnSwipeActionListener {

    void onSwipe(int direction);
}
