package com.belrazo.binder.ui.pageview;

/**
 * Calls from the action panel to the page view hosting it.
 */
public interface ActionPanelCallback {

    /**
     * Shows the recording indicator; animate makes it blink.
     */
    void showRecIndicator(boolean animate);
}
