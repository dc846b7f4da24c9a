package com.belrazo.binder.ui.widget;

/**
 * Marks a view whose focus the hosting activity clears when the user touches outside of it.
 */
public interface ClearFocusInterface {
}
